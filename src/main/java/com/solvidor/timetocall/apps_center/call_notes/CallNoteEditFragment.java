/*
 * Edits one call note as plain text in a single field, where the first line is the title and the
 * rest is the body. Notes are loaded through LanvoRixViewModel by note id, row id or call id, and
 * the observer writes the view model's display text into the field. saveNote compares the field
 * with that display text and, when they differ, splits the text and deletes, updates or creates
 * the note. Links in the text can be tapped while the note is only shown; once editing starts the
 * URL spans are removed and the caret moves normally.
 */
package com.solvidor.timetocall.apps_center.call_notes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.vocalocity.Administration.R;
import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.timetocall.apps_center.ValnoRiaAnalyticsHelper;

import app.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.databinding2.NoteEditBinding;

import lanvorix.LanvoRixListener;
import lanvorix.LanvoRixViewModel;

/**
 * Edits one call note. A host activity that implements LanvoRixListener gets text-change and
 * create callbacks, and is closed after a delete.
 */
public class CallNoteEditFragment extends Fragment {

    /**
     * determineNoteAction picks one of these from the split text and from whether the loaded note
     * has a row id.
     */
    enum NoteAction {
        DELETE,
        UPDATE,
        CREATE
    }

    private LanvoRixViewModel viewModel;
    private NoteEditBinding binding;
    /**
     * Call id set by updateCallNote; it is only used when a new note is built.
     */
    private String callId;

    public void deleteNote() {
        // Nothing happens when no note is loaded, so the toast appears only after an actual delete
        // request.
        if (viewModel.getNoteData() == null) return;

        viewModel.deleteCurrentNote();
        Toast.makeText(getContext(), R.string.apps_center_notes_note_deleted, Toast.LENGTH_SHORT).show();
    }

    public String getCallId() {
        // Precondition: a note must be loaded, because getNoteData() is used here without a null
        // check.
        return viewModel.getNoteData().getCallId();
    }

    public String getNoteText() {
        return binding.noteText.getText().toString();
    }

    public void saveNote() {
        hideKeyboard();

        // Unchanged text skips saving, so repeated calls from onPause, a drawer close or the save
        // button cause no extra writes.
        if (binding.noteText.getText().toString().equals(viewModel.getDisplayText())) return;

        // If the trimmed text is empty, the split returns null, which determineNoteAction turns
        // into DELETE.
        String[] title_text = splitNoteText(binding.noteText.getText().toString().trim());
        performNoteAction(determineNoteAction(title_text), title_text);
    }

    public boolean hasNoNote() {
        return viewModel.getNoteData() == null;
    }

    public void updateCallNote(@Nullable String callId, String presentedName, boolean saveCurrentNote) {
        CallNoteData note_data = viewModel.getNoteData();

        String note_text = null;

        if (note_data != null) {
            // A loaded note that has no call id keeps its typed text, and that text becomes the
            // starting text for the new call. A note that already belongs to a call is saved first
            // when saveCurrentNote is true.
            if (TextUtils.isEmpty(note_data.getCallId())) {
                note_text = getNoteText();
            }
            else if (saveCurrentNote) {
                saveNote();
            }
        }

        // Otherwise the note starts from the in-call template, filled with the caller name, date
        // and time.
        if (note_text == null) note_text = buildInCallNoteText(presentedName);

        this.callId = callId;
        viewModel.loadByCallId(callId, note_text);
    }

    public void setNoteId(String noteId) {
        if (noteId == null) return;

        viewModel.loadByNoteId(noteId);
    }

    public void setNoteRowId(String noteRowId) {
        if (noteRowId == null) return;

        viewModel.loadByRowId(noteRowId);
    }

    public void focusNoteEditor() {
        if (!isAdded()) return;

        binding.noteText.post(() -> moveCursorToEnd());

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(binding.noteText, 0);

        // Links are stripped while editing, so taps place the cursor instead of following URLs.
        disableLinks();
    }

    public void hideKeyboardIfAdded() {
        if (isAdded()) hideKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_call_note_edit, container, false);

        setupTouchListeners();
        addTextWatcher();
        setupViewModel();

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen saves pending edits; saveNote returns early when nothing changed.
        saveNote();
    }

    private void performNoteAction(NoteAction action, String[] title_text) {
        String action_name;

        switch (action) {
            case DELETE:
                deleteNote();
                // When the host implements LanvoRixListener, a delete also finishes that host
                // activity.
                if (isInCallHost()) getActivity().finish();
                action_name = "Delete";
                break;
            case UPDATE:
                viewModel.updateNote(title_text[0], title_text[1]);
                action_name = "Edit";
                break;
            default:
                // A new note takes its title and body from the split and its call id from
                // updateCallNote; the call id is null if none was set.
                CallNoteData note_data = new CallNoteData.CallNoteDataBuilder()
                        .text(title_text[1])
                        .title(title_text[0])
                        .callId(callId)
                        .build();

                viewModel.saveNewNote(note_data);

                // Tells the host that a note now exists; NoteEditActivity uses this to re-enable
                // delete and share.
                if (isInCallHost()) ((LanvoRixListener) getActivity()).onCancel();
                action_name = "Create";
                break;
        }

        ValnoRiaAnalyticsHelper.reportEvent("Note action", "Type", action_name);
    }

    private NoteAction determineNoteAction(String[] title_text) {
        if (title_text == null) return NoteAction.DELETE;

        // Example: any text with no loaded note, or with a loaded note whose row id is empty,
        // gives CREATE; a note with a row id gives UPDATE.
        return (viewModel.getNoteData() == null || StringUtils.isEmpty(viewModel.getNoteData().getRowId())) ? NoteAction.CREATE : NoteAction.UPDATE;
    }

    private void hideKeyboard() {
        // Always-hidden soft input keeps the keyboard from coming back when the window regains
        // focus. The hidden cursor also tells onNoteTouch that editing has stopped.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.noteText.getWindowToken(), 0);

        binding.noteText.setCursorVisible(false);
    }

    private boolean isInCallHost() {
        return getActivity() instanceof LanvoRixListener;
    }

    private boolean hasTextSelection() {
        // Negative indices mean no selection and count as 0. Example: a cursor at 5 gives 5 and 5
        // and returns true, while -1 and -1, or 0 and 0, return false.
        int start = Math.max(binding.noteText.getSelectionStart(), 0);
        int end = Math.max(binding.noteText.getSelectionEnd(), 0);
        return start != 0 || end != 0;
    }

    private boolean onNoteTouch(View v, MotionEvent event) {
        // A non-down touch while the cursor is hidden counts as the start of editing: the cursor
        // is shown again, and links are stripped only when the selection is at position 0.
        if (event.getAction() != MotionEvent.ACTION_DOWN && !binding.noteText.isCursorVisible()) {
            binding.noteText.setCursorVisible(true);
            if (!hasTextSelection()) disableLinks();
        }

        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    private boolean onNoteLongClick(View v) {
        disableLinks();
        // Returning false keeps the default long-press handling, such as text selection.
        return false;
    }

    private void onNoteLoaded(CallNoteData data) {
        displayNote(data);
    }

    private void moveCursorToEnd() {
        binding.noteText.setSelection(binding.noteText.getText().length());
        binding.noteText.setCursorVisible(true);
    }

    private void enableLinkMovement() {
        binding.noteText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addTextWatcher() {
        binding.noteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change is sent with both the current text and the loaded display text, so
                // the host can compare them.
                if (isInCallHost()) ((LanvoRixListener) getActivity()).onSubmit(s.toString(), viewModel.getDisplayText());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        binding.noteText.setOnTouchListener((view, motionEvent) -> onNoteTouch(view, motionEvent));
        binding.noteText.setOnLongClickListener(view -> onNoteLongClick(view));
    }

    private void setupViewModel() {
        // The view model is scoped to this fragment, so each fragment instance has its own loaded
        // note.
        viewModel = new ViewModelProvider(this).get(LanvoRixViewModel.class);
        viewModel.observeNote(this, data -> onNoteLoaded(data));
    }

    // Splits the note into title (first line) and text (the rest); null when the note is empty.
    private static String[] splitNoteText(String text) {
        String[] text_ret = null;

        text = text.trim();
        if (text.length() != 0) {
            // Example: "Lunch\nBring notes" splits at index 5 into "Lunch" and "Bring notes",
            // while "Lunch" alone gives "Lunch" and an empty body.
            int index = text.indexOf('\n');
            if (index == -1) {
                text_ret = new String[] {text, ""};
            }
            else {
                text_ret = new String[] {text.substring(0, index), text.substring(index + 1)};
            }
        }

        return text_ret;
    }

    private void displayNote(CallNoteData data) {
        // A null update, meaning no note, leaves the field unchanged.
        if (data == null) return;

        binding.noteText.setText((viewModel.getDisplayText()));
        // Loaded text appears with tappable links and no keyboard until the user starts to edit.
        enableLinkMovement();
        hideKeyboard();
    }

    private String buildInCallNoteText(String presentedName) {
        long current_time = System.currentTimeMillis();
        String current_date = SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(current_time);
        String current_time_string = SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(current_time);
        // Locale.ENGLISH applies only to the format call; the date and time pieces use the default
        // locale's short styles.
        return String.format(Locale.ENGLISH, getString(R.string.apps_center_notes_in_call_template), presentedName, current_date, current_time_string);
    }

    private void disableLinks() {
        Spannable text = binding.noteText.getText();
        URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);

        for (URLSpan urlSpan : urlSpans) {
            text.removeSpan(urlSpan);
        }

        // ArrowKeyMovementMethod replaces link handling with normal caret movement.
        binding.noteText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
    }
}
