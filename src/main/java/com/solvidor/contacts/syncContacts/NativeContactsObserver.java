/*
 * Reacts to changes reported for the content it is registered on by starting a contact sync
 * through the SyncContactsManager singleton. Both onChange overloads only log and call sync(), so
 * every reported change starts a sync, with no batching.
 */
package com.solvidor.contacts.syncContacts;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.contacts.SyncContactsManager;

public class NativeContactsObserver extends ContentObserver {
    public NativeContactsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsObserver:onChange() selfChange: " + selfChange);
        SyncContactsManager.getInstance().sync();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Uses the one-argument super call; the uri is only logged.
        super.onChange(selfChange);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsObserver:onChange() selfChange: " + selfChange + ", Uri: " + uri);
        SyncContactsManager.getInstance().sync();
    }
}
