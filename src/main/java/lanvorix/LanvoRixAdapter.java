/*
 * Shows one row per cursor position. onBindViewHolder moves the cursor, copies the row into a
 * NoteData, binds it and tags the cell view with it. onLongClick and the fragment's click handler
 * read that tag back. A long press builds three action items with their bundles and hands them to
 * ContactLongClickListener, which reports the chosen code to the fragment through
 * OptionSelectedListener.
 */
package lanvorix;

import android.database.CursorWrapper;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.calls.notes.database.LanvoRixCursor;
import com.solvidor.timetocall.SolvidorMobile;

import java.util.ArrayList;
import java.util.List;

import app.format.TimeFormatUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import menu.ActionItem;
import menu.ContactLongClickListener;

/**
 * Binds a LanvoRixCursor to note rows. The adapter owns its cursor and closes it when the cursor
 * is replaced.
 */
public class LanvoRixAdapter extends RecyclerView.Adapter implements View.OnLongClickListener {

    private LanvoRixCursor cursor;
    private final ContactLongClickListener.OptionSelectedListener actionListener;
    private View.OnClickListener clickListener;

    LanvoRixAdapter(ContactLongClickListener.OptionSelectedListener actionListener, View.OnClickListener clickListener) {
        this.actionListener = actionListener;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null cursor means zero rows, so the list is empty before the first load.
        CursorWrapper current = cursor;
        if (current == null) {
            return 0;
        }
        return current.getCount();
    }

    /**
     * Passing the current cursor again does nothing, so that cursor is not closed. This method
     * does not notify the view, so the caller must call notifyDataSetChanged, as the fragment's
     * bindCursor does. Passing null closes the old cursor and empties the list.
     */
    public void setCursor(LanvoRixCursor newCursor) {
        if (cursor != newCursor) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = newCursor;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CallsAdapter:onBindViewHolder() invoked. Position: " + position);
        // The cursor getters read the current row, so the move has to come first. position ranges
        // from 0 to getCount() - 1.
        cursor.moveToPosition(position);
        CallNoteViewHolder noteViewHolder = (CallNoteViewHolder) holder;
        CallNoteViewHolder.NoteData noteData = new CallNoteViewHolder.NoteData(
                cursor.getTitle(),
                cursor.getText(),
                TimeFormatUtils.formatRelative(cursor.getUpdateTime(), true, SolvidorMobile.getInstance().getApplicationContext()),
                cursor.getNoteId(),
                cursor.getCallId(),
                cursor.getRowId()
        );
        noteViewHolder.bind(noteData);
        // The recycler view's id serves only as the tag key. The fragment's onNoteClick and this
        // class's onLongClick read the tag with the same key.
        noteViewHolder.itemView.setTag(R.id.apps_center_call_note_recycler_view, noteData);
        noteViewHolder.itemView.setOnLongClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_center_call_notes_cell, parent, false);
        // The click listener is attached once per created view, not on every bind. This works
        // because recycled views get a fresh tag on every bind.
        v.setOnClickListener(clickListener);
        return new CallNoteViewHolder(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // The keys 0, 1 and 2 must match the ActionItem codes below and the switch in
        // LanvoRixFragment.onCellLongClicked.
        CallNoteViewHolder.NoteData noteData = (CallNoteViewHolder.NoteData) v.getTag(R.id.apps_center_call_note_recycler_view);
        // Copy and share both point to the same Bundle instance.
        SparseArray<Bundle> dataBundles = new SparseArray<>();
        Bundle copyNoteBundle = new Bundle();
        copyNoteBundle.putString("TITLE_KEY", noteData.title);
        copyNoteBundle.putString("TEXT_KEY", noteData.content);
        Bundle dataBundle = new Bundle();
        dataBundle.putString("ID_KEY", noteData.noteId);
        dataBundles.put(0, copyNoteBundle);
        dataBundles.put(1, copyNoteBundle); // share dialog shares the same data as copy
        dataBundles.put(2, dataBundle);
        List<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(R.drawable.ic_copy, R.string.general_Copy, 0));
        actionItems.add(new ActionItem(R.drawable.ic_share, R.string.general_Share, 1));
        actionItems.add(new ActionItem(R.drawable.ic_icn_delete_dark, R.string.general_Delete, 2));
        // A new listener is built on each long press from the current tag's data.
        ContactLongClickListener longClickListener = new ContactLongClickListener(actionItems, dataBundles, actionListener);
        longClickListener.onLongClick(v);
        // Returning true consumes the long press.
        return true;
    }
}
