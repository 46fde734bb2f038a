/*
 * Fills a last-call card view from the current row of a RecentCallCursor. bind copies the
 * disposition, direction, traffic type, duration and start time into fields, then each bind step
 * writes one text view using CallLogFormatter. setShown and isShown toggle the whole card, and
 * hiding uses GONE so the card takes no space.
 */
package com.solvidor.timetocall.ui;

import android.view.View;
import android.widget.TextView;

import com.vocalocity.Administration.R;

import app.calllog.CallDirection;
import app.calllog.CallDisposition;
import app.calllog.CallTrafficType;
import app.calllog.RecentCallCursor;

public class LastCallCard {
    private View view;
    private CallDisposition callStatus;
    private CallDirection callDirection;
    private CallTrafficType callMedium;
    private long durationSeconds;
    private long callTimeMillis;

    public LastCallCard(View view) {
        this.view = view;
    }

    private void bindDescription() {
        // The description view is made visible on each bind, whatever its layout default is.
        TextView textView = (TextView) view.findViewById(R.id.last_call_cell_description);
        textView.setVisibility(View.VISIBLE);
        textView.setText(CallLogFormatter.describeCall(
                textView.getContext(), callStatus, callDirection, callMedium));
    }

    private void bindDuration() {
        TextView textView = (TextView) view.findViewById(R.id.last_call_cell_duration);
        textView.setText(CallLogFormatter.formatDuration(textView.getContext(), durationSeconds));
    }

    private void bindCallTime() {
        TextView textView = (TextView) view.findViewById(R.id.last_call_cell_call_time);
        String date = CallLogFormatter.formatTime(callTimeMillis);
        String time = CallLogFormatter.formatRelativeDate(textView.getContext(), callTimeMillis);
        // The card template takes the formatTime result as its first argument and the
        // formatRelativeDate result as its second.
        textView.setText(String.format(view.getContext().getString(R.string.contact_details_last_call_card_date), date, time));
    }

    private void bindTitle() {
        TextView textView = (TextView) view.findViewById(R.id.last_call_cell_title);
        textView.setText(R.string.contact_details_last_communication);
    }

    public boolean isShown() {
        // An INVISIBLE card also counts as not shown.
        return view.getVisibility() == View.VISIBLE;
    }

    public void bind(RecentCallCursor recentCallCursor) {
        // Reads only the cursor's current row, so the caller positions the cursor first. All
        // fields are set before any view is written, because the bind steps read them.
        this.callStatus = recentCallCursor.getCallDisposition();
        this.callDirection = recentCallCursor.getCallDirection();
        this.callMedium = recentCallCursor.getTrafficType();
        this.durationSeconds = recentCallCursor.getDurationSeconds();
        this.callTimeMillis = recentCallCursor.getStartTime().getTimeInMillis();

        bindDescription();
        bindDuration();
        bindCallTime();
        bindTitle();
    }

    public void setShown(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
