/*
 * Records a finished call in the recent-calls list, running on the dispatcher's handler thread. It
 * skips call-flip and meeting-audio numbers, then takes the name from the first matching contact
 * and the direction from the participant. It appends any DTMF digits to the number and derives the
 * missed or answered disposition and end time before inserting the row through RecentCallsManager.
 * The reader and notification are fixed at construction.
 */
package app.calls.dispatch;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.Participant;
import com.solvidor.contacts.Reader;

import app.calllog.CallDirection;
import app.calllog.CallDisposition;
import app.calllog.CallTrafficType;
import app.calllog.RecentCallsManager;
import app.contacts.SpecialPhoneNumbers;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;

@SuppressWarnings( "rawtypes" )
class RecentsWorker implements Runnable {

    private final Reader contactsReader;
    private final CallStateChangeNotification notification;

    public RecentsWorker (Reader reader, CallStateChangeNotification notification) {
        contactsReader = reader;
        this.notification = notification;
    }

    @Override
    public void run () {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcherRecentsWorker:run() invoked. "+this);

        String phoneNumber = notification.getParticipant().getFarEndCallerID();

        // Special numbers return before any contact query, so no cursor is opened for them.
        if (SpecialPhoneNumbers.isCallFlipNumber(phoneNumber))
            return;
        if (SpecialPhoneNumbers.isMeetingAudioNumber(phoneNumber))
            return;

        final Cursor cursor = contactsReader.getContactsByPhoneNumber(phoneNumber);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcherRecentsWorker:run() Cursor: "+cursor);

        final Participant participant = notification.getParticipant();

        final String call_uuid = participant.getServerID();

        CallDirection direction = participant.isIncoming() ?
                CallDirection.Incoming :
                CallDirection.Outgoing;
        String number = CallsViewHelper.getFarEndCallerIdOf(participant, false);
        final String dtmf = participant.getDtmf();
        // Digits are joined with a semicolon, so number "100" with DTMF "22" is stored as
        // "100;22".
        if (!StringUtils.isEmpty(dtmf))
            number += ";" + dtmf;

        String name = participant.getFarEndDispalyName();

        // Name precedence: a matching contact's display name wins, otherwise an outgoing call gets
        // an empty name and an incoming one keeps the far-end display name.
        if (cursor != null && cursor.moveToFirst()) {

            name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

        } else if (direction == CallDirection.Outgoing) {
            name = "";
        }
        if (cursor != null)
            cursor.close();

        // The start time must be non-null here, since getTime is called on it directly.
        final long startTime = participant.getCallStartTime().getTime();
        final boolean showAsMissedCall = isShowAsMissedCall(participant);
        final CallDisposition disposition = showAsMissedCall ? CallDisposition.Missed : CallDisposition.Answered;
        // A missed call is stored with a null end time; otherwise the participant's end time is
        // used and must be non-null.
        final Long endTime = getEndTime(participant, showAsMissedCall);
        final CallTrafficType trafficType = CallTrafficType.Audio;

        RecentCallsManager
            .getInstance()
            .insertCall(call_uuid, direction, disposition, number, name, startTime, endTime, trafficType);

    }

    @SuppressWarnings( "SameParameterValue" )
    private  Long getEndTime (Participant participant, boolean isShowAsMissedCall) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcherRecentsWorker:getEndTime() isShowAsMissedCall: "+isShowAsMissedCall+", participant: "+participant);

        if (isShowAsMissedCall)
            return null;
        return participant.getCallEndTime().getTime();
    }

    /**
     * For example, an incoming call whose start equals its end and that ended busy counts as
     * missed, but the same call ended answeredElsewhere counts as answered, and an outgoing
     * zero-length call is never missed.
     */
    private boolean isShowAsMissedCall (Participant participant) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcherRecentsWorker:isShowAsMissedCall() invoked. Participant: "+participant);

        // An incoming call with zero duration that was not answered elsewhere counts as missed.
        final boolean answeredElsewhere = this.notification.getCallEndParam() == CallStateChangeNotification.CallEndedParam.answeredElsewhere;
        final boolean isZeroTimeDuration = participant.getCallStartTime().equals(participant.getCallEndTime());
        return isZeroTimeDuration && participant.isIncoming() && !answeredElsewhere;

    }

    @Override
    public String toString () {
        return "CallsDispatcherRecentsWorker{" +
                "reader=" + contactsReader +
                ", notification=" + notification +
                '}';
    }
}
