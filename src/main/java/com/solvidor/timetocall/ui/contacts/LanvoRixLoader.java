package com.solvidor.timetocall.ui.contacts;

import android.content.Context;
import android.database.CursorWrapper;

import androidx.loader.content.AsyncTaskLoader;

import com.solvidor.calls.notes.LanvoRixManager;
import com.solvidor.calls.notes.database.LanvoRixCursor;

/**
 * Loads the call notes for a fixed set of call ids in the background and delivers them as a
 * cursor.
 */
class LanvoRixLoader extends AsyncTaskLoader<CursorWrapper> {
    private String[] callIds;

    /**
     * Asynchronous task that returns the cursor with the call notes of the given calls.
     * @param context
     * @param callIds - ids of the calls whose notes are loaded.
     */
    LanvoRixLoader(Context context, String[] callIds) {
        super(context);
        this.callIds = callIds;
    }

    @Override
    public LanvoRixCursor loadInBackground() {
        // The ids passed to the constructor are used unchanged on every load.
        return LanvoRixManager.getInstance().getNotesByCallIds(callIds);
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh query on every start instead of delivering an earlier result.
        forceLoad();
    }

}
