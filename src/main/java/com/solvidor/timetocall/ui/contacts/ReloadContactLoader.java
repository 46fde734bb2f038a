/*
 * Reads one contact by its hash through the given reader on a loader's background thread.
 */
package com.solvidor.timetocall.ui.contacts;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.solvidor.contacts.Reader;

import contacts2.Contact;

/**
 * This loader does not override onStartLoading, and AsyncTaskLoader does not begin loading by
 * itself, so a load starts only when something calls forceLoad.
 */
public class ReloadContactLoader extends AsyncTaskLoader<Contact> {
    private String contactHash;
    private Reader contactReader;

    ReloadContactLoader(Context context, Reader contactReader, String contactHash) {
        super(context);
        this.contactReader = contactReader;
        this.contactHash = contactHash;
    }

    @Override
    public Contact loadInBackground() {
        // Names the worker thread while this read runs.
        Thread.currentThread().setName("ReloadContactTask");

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ReloadContactLoader:doInBackground() invoked");
        // The reader's result is returned as it is, with no check or fallback.
        return contactReader.getContactByContactHash(contactHash);
    }
}
