/*
 * Sliding drawer on the call screen that hosts a CallNoteEditFragment. setupNoteFragment must run
 * before the other methods, because it wires the open and close listeners, finds the fragment and
 * hooks up the done button and the surrounding container. Opening hides the handle and focuses the
 * editor. The done button, or a tap on the container, closes the drawer, and closing hides the
 * keyboard and saves the note. When the current participant changes, the previous call's note is
 * saved and a note for the new call id is loaded.
 */
package com.solvidor.timetocall.apps_center.call_notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.vocalocity.Administration.R;
import com.solvidor.calls.Participant;
import android.widget.SlidingDrawer;

import java.util.Objects;

import app.calls.dispatch.CallsViewHelper;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class InCallCallNoteSlidingDrawer extends SlidingDrawer {

    private CallNoteEditFragment noteFragment;

    /**
     * Done only closes the drawer; saving happens in onDrawerClosed.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            animateClose();
        }
    };

    public InCallCallNoteSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InCallCallNoteSlidingDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupNoteFragment(FragmentManager fragment_manager){
        this.setOnDrawerOpenListener(() -> onDrawerOpened());
        this.setOnDrawerCloseListener(() -> onDrawerClosed());

        noteFragment = (CallNoteEditFragment) fragment_manager.findFragmentById(R.id.in_call_call_note_edit_fragment);
        findViewById(R.id.in_call_call_note_done_button).setOnClickListener(doneClickListener);
        getRootView().findViewById(R.id.in_call_container_layout).setOnClickListener(view -> onContainerClicked(view));
    }

    public void setCurrentParticipant(Participant participant) {
        // The participant's trace id serves as the call id that notes are kept under.
        String call_id = participant.getHdapTraceId();

        // The note is not reloaded when it already belongs to this call. hasNoNote() is checked
        // first because getCallId() needs a loaded note.
        if (!noteFragment.hasNoNote() && Objects.equals(noteFragment.getCallId(), call_id)) return;

        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACTIVITIES,
                "InCallCallNoteSlidingDrawer:setCurrentCallId() updated %s",
                call_id
        );

        String presented_name = CallsViewHelper.displayNameForParticipant(getContext(), participant);

        // Passing true saves the previous call's note before the fragment switches to this call.
        noteFragment.updateCallNote(call_id, presented_name, true);
    }

    /**
     * The call is ending: the note typed so far is saved before the call screen goes.
     */
    public void onCallEnded() {
        noteFragment.saveNote();
    }

    private void onDrawerOpened() {
        // The handle stays hidden while the drawer is open and shows again on close.
        getHandle().setVisibility(View.GONE);
        noteFragment.focusNoteEditor();
    }

    private void onDrawerClosed() {
        getHandle().setVisibility(View.VISIBLE);
        noteFragment.hideKeyboardIfAdded();

        noteFragment.saveNote();
    }

    private void onContainerClicked(View v) {
        noteFragment.hideKeyboardIfAdded();
        if (isOpened()) animateClose();
    }
}
