/*
 * Disables every route to the text menu in an edit field. The selection and insertion action modes
 * never start, long press is off, and context-menu commands are refused.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that opens no cut/copy/paste menu (the password confirmation is typed, not pasted).
 */
public class NoMenuEditText extends AppCompatEditText {

    /**
     * Returning false from onCreateActionMode cancels the action mode, so no cut/copy/paste bar
     * appears.
     */
    private static final ActionMode.Callback NO_MENU = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    public NoMenuEditText(Context context) {
        this(context, null);
    }

    public NoMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomSelectionActionModeCallback(NO_MENU);
        setCustomInsertionActionModeCallback(NO_MENU);
        // With long press off, there is no long-press selection or paste popup.
        setLongClickable(false);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Every menu command id is refused, including clipboard keyboard shortcuts that TextView
        // routes through this method.
        return false;
    }
}
