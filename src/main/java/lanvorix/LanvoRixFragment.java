/*
 * Shows the call notes list and handles actions on it. The base class runs the loader:
 * createLoader and getLoaderId supply it, and bindCursor receives each result cursor. onResume
 * restarts the loader. Tapping a cell or the add button opens the note editor. Long-press options
 * arrive in onOptionSelected as copy, share or delete. Delete opens a confirmation dialog, and its
 * positive button marks the note for deletion and reloads the list. A static flag records whether
 * any interaction happened; onDestroy reports it and then resets it.
 */
package lanvorix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.vocalocity.Administration.R;
import com.solvidor.calls.notes.LanvoRixManager;
import com.solvidor.calls.notes.database.LanvoRixCursor;
import com.solvidor.timetocall.apps_center.ValnoRiaAnalyticsHelper;
import com.solvidor.timetocall.apps_center.call_notes.NoteEditActivity;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.GeneralDialogFragment2;

import app.databinding2.ListFabBinding;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.observers.LanvoRixLoader;
import app.observers.LanvoRixObserver;
import app.ui.RecyclerViewFragment;

import menu.ContactLongClickListener;

public class LanvoRixFragment extends RecyclerViewFragment
        implements ContactLongClickListener.OptionSelectedListener, GeneralDialogFragment.DialogClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Static, so every instance shares it. It is set by a cell tap, a long-press option or a
     * vertical scroll, and cleared in onDestroy.
     */
    private static boolean noteActionTaken = false;

    /**
     * Shared by the cells and the add button.
     */
    private final View.OnClickListener cellClickListener = view -> {
        onNoteClick(view);
    };

    /**
     * The clip label is the title, and the clip text is the title and content joined by a newline.
     * For example, "Call" and "hi" give "Call\nhi". Snackbar needs a non-null getView().
     */
    private void copyNoteToClipboard(String title, String noteContent) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(title, String.format("%s\n%s", title, noteContent));
        clipboard.setPrimaryClip(clip);
        Snackbar.make(getView(), R.string.apps_center_notes_copied_to_clipboard_toast, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The note id travels in the bundle and comes back in onPositiveClicked's dataBundle.
     */
    private void confirmDeleteNote(String noteId) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("ID_KEY", noteId);

        GeneralDialogFragment2.getInstance(
                null,
                getString(R.string.call_notes_delete_dialog_text), getString(R.string.call_notes_delete_dialog_delete),
                getString(R.string.call_notes_delete_dialog_cancel), dataBundle, this)
                .show(getFragmentManager(), "DELETE_NOTE_IN_CALL_NOTES_FRAGMENT");
    }

    /**
     * Uses the same title-newline-content text as copy, sent through a chooser with no title.
     */
    private void shareNote(String title, String noteContent) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", title, noteContent));
        getContext().startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * setCursor closes the previous cursor, and notifyDataSetChanged then redraws every row.
     */
    @Override
    protected void bindCursor(Cursor cursor) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaLanvoRixFragment:setCursor() invoked.");
        LanvoRixAdapter adapter = (LanvoRixAdapter) recyclerView.getAdapter();
        adapter.setCursor((LanvoRixCursor) cursor);
        adapter.notifyDataSetChanged();
    }

    /**
     * The method is static, so it takes its context from the view.
     */
    private static void onNoteClick(View view) {
        // The tag is set by LanvoRixAdapter.onBindViewHolder. It is null for views that were
        // never bound.
        CallNoteViewHolder.NoteData noteData = (CallNoteViewHolder.NoteData) view.getTag(R.id.apps_center_call_note_recycler_view);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaLanvoRixFragment:onClick() with note data " + noteData);
        // A null row id is passed when there is no tag, as with the add button.
        NoteEditActivity.startWithRowId(view.getContext(), noteData == null ? null : noteData.rowId);
        noteActionTaken = true;
    }

    /**
     * Reads the ID_KEY put by confirmDeleteNote. It marks the note for deletion before restarting
     * the loader, so that the reload sees the mark.
     */
    @Override
    public void onPositiveClicked(String tag, String userData, Bundle dataBundle) {
        String noteIdForDelete = dataBundle.getString("ID_KEY");
        LanvoRixManager.getInstance().setNoteForDelete(noteIdForDelete);
        Snackbar.make(getView(), R.string.apps_center_notes_note_deleted, Snackbar.LENGTH_LONG).show();
        restartLoader();
    }

    /**
     * Cancel leaves the note and the list unchanged.
     */
    @Override
    public void onNegativeClicked(String tag, String userData, Bundle dataBundle) {
    }

    @Override
    public void onOptionSelected(int itemId, Bundle dataBundle) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaLanvoRixFragment:onCellLongClicked() requestCode = " + itemId);
        // Set before the switch, so an unsupported id still marks an action before it throws.
        LanvoRixFragment.noteActionTaken = true;

        // The ids match the ActionItem codes 0, 1 and 2 in LanvoRixAdapter.onLongClick. Any other
        // id throws. Copy sends no analytics event.
        switch (itemId) {
            case 0:
                copyNoteToClipboard(dataBundle.getString("TITLE_KEY"),
                        dataBundle.getString("TEXT_KEY"));
                break;
            case 1:
                shareNote(dataBundle.getString("TITLE_KEY"),
                        dataBundle.getString("TEXT_KEY"));
                ValnoRiaAnalyticsHelper.reportEvent("Note action", "Type", "Share");
                break;
            case 2:
                confirmDeleteNote(dataBundle.getString("ID_KEY"));
                ValnoRiaAnalyticsHelper.reportEvent("Note action", "Type", "Delete");
                break;
            default:
                throw new IllegalStateException("The request code: " + itemId + " isn't supported.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        ListFabBinding binding = DataBindingUtil.inflate(inflater, R.layout.apps_center_call_notes_fragment, container, false);
        emptyView = binding.emptyMessage;
        LanvoRixAdapter adapter = new LanvoRixAdapter(this, cellClickListener);
        recyclerView = binding.itemList;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The fragment handles context menu creation for the list.
        recyclerView.setOnCreateContextMenuListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Only vertical movement counts, so horizontal scrolls and zero-delta
                        // callbacks leave the flag alone.
                        if (dy != 0) {
                            LanvoRixFragment.setNoteActionTaken(true);
                        }
                    }
                }
        );
        // The add button has no NoteData tag, so onNoteClick opens the editor with a null row id.
        binding.addButton.setOnClickListener(cellClickListener);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Reports "App Notes Open" with "Yes" or "No" and then clears the flag, so the next
        // fragment starts at false.
        ValnoRiaAnalyticsHelper.reportEngagedEvent(String.format("App %s Open", "Notes"), noteActionTaken ? "Yes" : "No");
        noteActionTaken = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the fragment resumes.
        restartLoader();
    }

    @Override
    protected AsyncTaskLoader<Cursor> createLoader(Bundle args) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaLanvoRixFragment:getLoader() invoked.");
        // A new observer is created for each loader.
        return new LanvoRixLoader(getContext(), new LanvoRixObserver(), LanvoRixManager.getInstance());
    }

    @Override
    protected int getLoaderId() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ValnoRiaLanvoRixFragment:getLoaderId() ");
        // Loader ids must stay distinct from those of other loaders in the same loader manager.
        return 3539;
    }

    @Override
    protected View getPlaceholderView() {
        return emptyView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Used by the scroll listener in onCreateView.
     */
    static void setNoteActionTaken(boolean noteActionTaken) {
        LanvoRixFragment.noteActionTaken = noteActionTaken;
    }
}
