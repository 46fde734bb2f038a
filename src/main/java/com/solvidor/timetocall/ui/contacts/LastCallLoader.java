/*
 * Loads recent-call records for a list of phone numbers on a background thread and delivers them
 * as a cursor already placed on its first row.
 */
package com.solvidor.timetocall.ui.contacts;

import android.content.Context;
import android.database.CursorWrapper;

import androidx.loader.content.AsyncTaskLoader;

import app.calllog.RecentCallCursor;
import app.calllog.RecentCallsManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import java.util.ArrayList;

class LastCallLoader extends AsyncTaskLoader<CursorWrapper> {
    private ArrayList<String> phoneNumbers;
    private int rowCount;

    LastCallLoader(Context context
            , ArrayList<String> phoneNumbers
            , int rowCount) {
        super(context);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LastCallLoader:LastCallLoader() invoked with numbers = " + phoneNumbers + " numOfRows = " + rowCount);

        this.phoneNumbers = phoneNumbers;
        this.rowCount = rowCount;
    }

    @Override
    public RecentCallCursor loadInBackground() {
        RecentCallCursor recentCursor = RecentCallsManager.getInstance()
            .getRecentsForNumbers(phoneNumbers
                , rowCount);
        // A null cursor is returned as it is; a non-null one is moved to its first row so callers
        // can read the first record straight away.
        if (recentCursor != null) {
            recentCursor.moveToFirst();
        }

        return recentCursor;
    }

    @Override
    protected void onStartLoading() {
        // Starts a fresh query every time the loader is started, without reusing an earlier
        // result.
        forceLoad();
    }
}
