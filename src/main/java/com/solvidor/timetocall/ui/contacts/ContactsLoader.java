package com.solvidor.timetocall.ui.contacts;

import android.content.Context;
import android.database.CursorWrapper;

import androidx.loader.content.AsyncTaskLoader;

import app.calllog.RecentCallCursor;
import app.calllog.RecentCallsManager;

/**
 * Loads recent-call groups that match the query.
 */
class ContactsLoader extends AsyncTaskLoader<CursorWrapper> {
    private String query;

    ContactsLoader(Context context, String queryText) {
        super(context);
        this.query = queryText;
    }

    @Override
    public RecentCallCursor loadInBackground() {
        return RecentCallsManager.getInstance().getRecentsGroup(query);
    }

    @Override
    protected void onStartLoading() {
        // Nothing is cached, so every start runs the query again.
        forceLoad();
    }

}
