/*
 * Shows one call note in a CallNoteEditFragment, with a toolbar menu to save, share or delete it
 * or open call details. Callers start it with a note id (fetching parameter 1) or a row id (0).
 * With no id the default 2 applies, and the screen opens on an empty new note.
 * readIntentAndLoadNote runs in onCreate and sets noteFragment, which onCreateOptionsMenu later
 * reads for the call id. The fragment calls back through LanvoRixListener: onSubmit on every text
 * change to switch the menu items, and onCancel after a new note is created.
 */
package com.solvidor.timetocall.apps_center.call_notes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.snackbar.Snackbar;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.ValnoRiaAnalyticsHelper;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity;

import app.util.StringUtils;

import app.calllog.GroupedRecentCallCursor;
import app.calllog.RecentCallsManager;

import app.databinding2.ToolbarBinding;

import lanvorix.LanvoRixListener;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class NoteEditActivity extends AppCompatActivity implements LanvoRixListener, GeneralDialogFragment.DialogClickListener {

    private CallNoteEditFragment noteFragment;
    private Menu menu;
    private ToolbarBinding binding;

    /**
     * Passing allowInfo as false stops the call-details item from ever being enabled.
     */
    public static void startWithNoteId(Context context, @Nullable String callNoteId, boolean allowInfo) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NoteEditActivity:startWithNoteId() " + callNoteId);

        startActivityWithParams(context, callNoteId, 1, allowInfo);
    }

    public static void startWithRowId(Context context, @Nullable String callNoteRowId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NoteEditActivity:startWithRowId() " + callNoteRowId);

        startActivityWithParams(context, callNoteRowId, 0, true);
    }

    /**
     * Extras are added only when an id is given; without one the activity falls back to fetching
     * parameter 2.
     */
    private static void startActivityWithParams(Context context, @Nullable String callNoteId, int fetchingParameter, boolean allowInfo) {
        Intent intent = new Intent(context, NoteEditActivity.class);

        if (callNoteId != null) {
            intent.putExtra("EXTRA_ID", callNoteId);
            intent.putExtra("EXTRA_FETCHING_PARAMETER", fetchingParameter);
            intent.putExtra("EXTRA_ALLOW_INFO", allowInfo);
        }

        context.startActivity(intent);
    }

    @Override
    public void onPositiveClicked(String result, String tag, Bundle extras) {
        // Confirming the delete dialog deletes the note, reports the event and closes the screen.
        noteFragment.deleteNote();
        ValnoRiaAnalyticsHelper.reportEvent("Note action", "Type", "Delete");
        finish();
    }

    @Override
    public void onNegativeClicked(String result, String tag, Bundle extras) {
    }

    @Override
    public void onCancel() {
        // Called by the fragment after it creates a note, so the new note can now be deleted and
        // shared.
        menu.findItem(R.id.action_note_delete).setEnabled(true);
        menu.findItem(R.id.action_note_share).setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_note_edit);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        readIntentAndLoadNote();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_edit_menu, menu);
        this.menu = menu;

        // Fetching parameter 2 (the default) means no existing note was passed in
        if (getIntent().getIntExtra("EXTRA_FETCHING_PARAMETER",
                2) == 2) {
            menu.findItem(R.id.action_note_delete).setEnabled(false);
            menu.findItem(R.id.action_note_share).setEnabled(false);
        } else if (getIntent().getBooleanExtra("EXTRA_ALLOW_INFO", true) &&
                !StringUtils.isEmpty(noteFragment.getCallId())) {
            // The recent-call lookup runs off the main thread, and the info item is enabled only
            // when a recent call matches the note's call id.
            new AsyncTask<String, Void, GroupedRecentCallCursor>() {
                @Override
                protected GroupedRecentCallCursor doInBackground(String... recentCacheIds) {
                    return RecentCallsManager.getInstance().getGroupedRecentsByCallId(noteFragment.getCallId());
                }

                @Override
                protected void onPostExecute(GroupedRecentCallCursor cursor) {
                    if (cursor.moveToFirst()) {
                        menu.findItem(R.id.action_note_info).setEnabled(true);
                    }

                    cursor.close();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void setNoteMenuEnabled(boolean enabled) {
        menu.findItem(R.id.action_note_delete).setEnabled(enabled);
        menu.findItem(R.id.action_note_share).setEnabled(enabled);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_note_delete:
                // Deletion waits for the dialog; its positive button leads to onPositiveClicked.
                GeneralDialogFragment.newInstance(
                        null,
                        getString(R.string.call_notes_delete_dialog_text),
                        getString(R.string.call_notes_delete_dialog_delete),
                        getString(R.string.call_notes_delete_dialog_cancel),
                        null).
                        show(getSupportFragmentManager(), "DELETE_NOTE_IN_EDIT_ACTIVITY");
                break;
            case R.id.action_note_share:
                shareNote();
                ValnoRiaAnalyticsHelper.reportEvent("Note action", "Type", "Share");
                break;
            case R.id.action_note_info:
                new AsyncTask<String, Void, GroupedRecentCallCursor>() {
                    @Override
                    protected GroupedRecentCallCursor doInBackground(String... recentCacheIds) {
                        return RecentCallsManager.getInstance().getGroupedRecentsByCallId(noteFragment.getCallId());
                    }

                    @Override
                    protected void onPostExecute(GroupedRecentCallCursor cursor) {
                        // Opens contact details for the first matching recent call; this item is
                        // only enabled after such a call was found.
                        cursor.moveToFirst();
                        ContactDetailsActivity.startWithPhoneDetails(NoteEditActivity.this, cursor.getPhoneNumber(), cursor.getDisplayName(), cursor.getStartTimeGroup());
                        cursor.close();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.action_note_save:
                noteFragment.saveNote();
                // The snackbar shows even when saveNote skipped a note that had not changed.
                Snackbar.make(binding.getRoot(), R.string.apps_center_notes_note_saved, Snackbar.LENGTH_LONG).show();
                break;
            case android.R.id.home:
                finish();
                // Returns here so the home press does not also reach the superclass.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSubmit(String text, String originalText) {
        // Text changes can arrive before the menu exists, for example when a loaded note is first
        // displayed.
        if (menu == null) return;

        MenuItem item = menu.findItem(R.id.action_note_save);

        if (item == null) return;

        // Example: with loaded text "Hi", typing "Hi!" enables save with the active icon, typing
        // back to "Hi" disables it, and clearing all text also disables delete and share.
        boolean enable_changed = ! text.equals(originalText);

        setNoteMenuEnabled(!text.equals(""));
        item.setEnabled(enable_changed);
        item.setIcon(enable_changed ? R.drawable.ic_note_check : R.drawable.ic_note_check_disabled);
    }

    private void readIntentAndLoadNote() {
        int fetching_parameter = getIntent().getIntExtra("EXTRA_FETCHING_PARAMETER", 2);
        String fetching_id = getIntent().getStringExtra("EXTRA_ID");
        noteFragment = (CallNoteEditFragment) getSupportFragmentManager().findFragmentById(R.id.call_note_edit_fragment);

        // Any other value, including the default 2, loads nothing and leaves an empty note.
        switch (fetching_parameter) {
            case 1:
                noteFragment.setNoteId(fetching_id);
                break;
            case 0:
                noteFragment.setNoteRowId(fetching_id);
                break;
        }
    }

    private void shareNote() {
        String note_text = noteFragment.getNoteText();

        // An empty note is not shared.
        if (note_text == null || note_text.equals("")) return;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, note_text);
        sendIntent.setType("text/plain");

        // A chooser asks the user to pick the target app each time.
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }
}
