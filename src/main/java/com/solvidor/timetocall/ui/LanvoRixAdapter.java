/*
 * Lists the rows of a LanvoRixCursor as note cells and shows each row's title. Tapping a cell
 * opens NoteEditActivity for that row's note id.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.calls.notes.database.LanvoRixCursor;
import com.solvidor.timetocall.apps_center.call_notes.NoteEditActivity;

public class LanvoRixAdapter extends RecyclerView.Adapter<NoteViewHolder> {
    private LanvoRixCursor cursor;

    public LanvoRixAdapter(@NonNull LanvoRixCursor cursor) {
        this.cursor = cursor;
    }

    private static void openNote(View view) {
        NoteEditActivity.startWithNoteId(view.getContext(), view.getTag().toString(), false);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        cursor.moveToPosition(position);
        // The label shows only above the first row, as one heading, and the last row hides its
        // separator. With three rows, row 0 shows the label and rows 0 and 1 show separators.
        holder.labelView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.separatorView.setVisibility(position == (cursor.getCount() - 1) ? View.GONE : View.VISIBLE);

        holder.valueView.setText(cursor.getTitle());

        // The note id rides on the view tag so the static openNote can read it at click time; the
        // listener is set again on each bind.
        holder.itemView.setTag(cursor.getNoteId());
        holder.itemView.setOnClickListener(v -> openNote(v));
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.call_details_note_cell, parent, false);

        return new NoteViewHolder(contactView);
    }
}
