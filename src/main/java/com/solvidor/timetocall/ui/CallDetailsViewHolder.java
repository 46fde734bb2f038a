/*
 * Holds the four text views of one call cell, found once when the cell is inflated so each bind
 * can set them directly. The adapter also puts the call icon on the description view.
 */
package com.solvidor.timetocall.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;

class CallDetailsViewHolder extends RecyclerView.ViewHolder {

    final TextView startTime;
    final TextView description;
    final TextView duration;
    final TextView header;

    CallDetailsViewHolder(View view) {
        super(view);
        startTime = view.findViewById(R.id.call_details_cell_start_time);
        description = view.findViewById(R.id.call_details_cell_description);
        duration = view.findViewById(R.id.call_details_cell_duration);
        header = view.findViewById(R.id.call_details_cell_header);
    }

}
