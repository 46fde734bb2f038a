/*
 * Turns call-log fields into display text and icon resource ids for call rows. A status, direction
 * and medium triple becomes a localized description or a drawable id, and a count of seconds
 * becomes a plural string in a single unit. All methods are static and keep no state, reading
 * resources from the Context they are given.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.content.res.Resources;

import com.vocalocity.Administration.R;

import app.calllog.CallDirection;
import app.calllog.CallDisposition;
import app.calllog.CallTrafficType;
import app.format.TimeFormatUtils;

class CallLogFormatter {
    static String formatTime(long timeInMs) {
        return TimeFormatUtils.formatDate(timeInMs);
    }

    /**
     * Builds the call description from the call's status, direction and medium.
     */
    static String describeCall(Context context, CallDisposition callStatus,
        CallDirection callType, CallTrafficType callMedium) {

        // Stays empty for non-video calls, so the %s slot in each template gets either nothing or
        // the video addition. Direction is tested before status, so an outgoing call is described
        // as outgoing whatever its disposition. Only incoming calls are split into answered and
        // missed.
        String descBegin = "";

        if (callMedium == CallTrafficType.Video) {
            descBegin = context.getString(R.string.contact_details_video_call_addition_to_description);
        }

        if (callType == CallDirection.Outgoing) {
            return String.format(context.getString(R.string.contact_details_outgoing_call), descBegin);
        } else if (callStatus == CallDisposition.Answered) {
            return String.format(context.getString(R.string.contact_details_incoming_call), descBegin);
        } else {
            return String.format(context.getString(R.string.contact_details_missed_call), descBegin);
        }
    }

    static String formatDuration(Context context, Long secs) {

        // Only the largest nonzero unit is shown, and the division truncates. 59 gives 59 seconds,
        // 125 gives 2 minutes, and 3725 gives 62 minutes and 1 hour, so the result is 1 hour. secs
        // must not be null, because unboxing a null throws a NullPointerException.
        int minutes = (int) (secs / 60);
        int hours = (int) (minutes / 60);

        String strTime;
        Resources res = context.getResources();

        if (minutes == 0) {
            int seconds = (int) (secs % 60);
            strTime = res.getQuantityString(R.plurals.contact_details_call_duration_seconds, seconds, seconds);
        } else if (hours == 0) {
            strTime = res.getQuantityString(R.plurals.contact_details_call_duration_minutes, minutes, minutes);
        } else {
            strTime = res.getQuantityString(R.plurals.contact_details_call_duration_hours, hours, hours);
        }

        return strTime;
    }

    static String formatRelativeDate(Context context, long timeInMs) {

        return TimeFormatUtils.formatTime(timeInMs, context);
    }

    /**
     * Returns the drawable resource id for the call's status and direction.
     */
    static int getCallIcon(CallDisposition callStatus, CallDirection callType) {

        // Status is tested first here, so a missed outgoing call gets the missed icon even though
        // describeCall calls it outgoing.
        if (callStatus == CallDisposition.Missed) {
            return R.drawable.ic_calls_missed;
        } else if (callType == CallDirection.Outgoing) {
            return R.drawable.ic_calls_outgoing;
        } else {
            return R.drawable.ic_calls_incoming;
        }
    }
}
