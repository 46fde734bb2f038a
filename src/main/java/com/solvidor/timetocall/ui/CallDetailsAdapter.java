/*
 * Shows the rows of a RecentCallCursor as call cells in a RecyclerView. For each position,
 * onBindViewHolder moves the shared cursor to that row and reads disposition, direction, traffic
 * type, duration and start time. Small bind helpers then fill the description with its icon, the
 * duration and the start time. A date header appears on the first row and on any row whose
 * formatted start differs from the row above; hasDateChanged finds this by stepping the cursor
 * back one row and then returning it.
 */
package com.solvidor.timetocall.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calllog.CallDirection;
import app.calllog.CallDisposition;
import app.calllog.CallTrafficType;
import app.calllog.RecentCallCursor;
import app.format.TimeFormatUtils;

import com.vocalocity.Administration.R;

public class CallDetailsAdapter extends RecyclerView.Adapter<CallDetailsViewHolder> {
    /**
     * Shared by every bind, and its position changes on each call, so each read must follow a
     * moveToPosition.
     */
    private RecentCallCursor cursor;

    public CallDetailsAdapter(RecentCallCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public void onBindViewHolder(CallDetailsViewHolder callDetailsViewHolder, int position) {
        // Every read below relies on this move. bindDate runs last because it moves the cursor
        // away and back.
        cursor.moveToPosition(position);

        CallDisposition callDisposition = cursor.getCallDisposition();
        CallDirection callDirection = cursor.getCallDirection();
        CallTrafficType callTrafficType = cursor.getTrafficType();

        long durationSeconds = cursor.getDurationSeconds();
        long startTimeMillis = cursor.getStartTime().getTimeInMillis();

        callDetailsViewHolder.description.setText(CallLogFormatter.describeCall(
                callDetailsViewHolder.description.getContext(), callDisposition, callDirection, callTrafficType));
        bindIcon(callDetailsViewHolder.description, callDisposition, callDirection);
        bindDuration(callDetailsViewHolder.duration, callDisposition, durationSeconds);
        callDetailsViewHolder.startTime.setText(TimeFormatUtils.formatTime(startTimeMillis, callDetailsViewHolder.startTime.getContext()));
        bindDate(callDetailsViewHolder.header, position, startTimeMillis);
    }

    @Override
    public CallDetailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.call_details_cell, viewGroup, false);
        return new CallDetailsViewHolder(v);
    }

    /**
     * Missed calls have their duration cleared and collapsed with GONE, so the row takes no space.
     * Any other disposition shows the formatted duration and sets the view visible again, which a
     * recycled cell may need.
     */
    private void bindDuration(TextView durationLabel, CallDisposition callDisposition, Long durationSeconds) {
        if (callDisposition == CallDisposition.Missed) {
            durationLabel.setText("");
            durationLabel.setVisibility(View.GONE);
        } else {
            durationLabel.setText(CallLogFormatter.formatDuration(durationLabel.getContext(), durationSeconds));
            durationLabel.setVisibility(View.VISIBLE);
        }
    }

    private void bindIcon(TextView descriptionLabel, CallDisposition callDisposition, CallDirection callDirection) {
        // The icon resource goes in the left compound drawable slot, and the zeros leave the other
        // three slots empty.
        descriptionLabel.setCompoundDrawablesWithIntrinsicBounds(CallLogFormatter.getCallIcon(callDisposition, callDirection), 0, 0, 0);
    }

    private void bindDate(TextView dateLabel, int position, long startTimeMillis) {
        String time = CallLogFormatter.formatTime(startTimeMillis);
        // Position 0 always gets a header, and other rows compare against the previous one. For
        // formatted strings A, A, B at rows 0 to 2, rows 0 and 2 show the header and row 1 hides
        // it.
        if (position != 0 && !hasDateChanged(time, position)) {
            dateLabel.setVisibility(View.GONE);
        } else {
            dateLabel.setText(time);
            dateLabel.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasDateChanged(String time, int position) {
        cursor.moveToPosition(position - 1);
        String previousTime = CallLogFormatter.formatTime(cursor.getStartTime().getTimeInMillis());
        cursor.moveToPosition(position);  // Restore the current position
        return !previousTime.equals(time);
    }
}
