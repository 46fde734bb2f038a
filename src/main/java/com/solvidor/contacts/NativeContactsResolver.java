/*
 * Runs ContentResolver queries against the device's contacts only when READ_CONTACTS is granted at
 * the moment of the call. queryWithPermission checks the permission and either delegates to
 * queryResolver or returns null. Callers must therefore handle a null cursor both from a denied
 * permission and from the resolver itself.
 */
package com.solvidor.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class NativeContactsResolver {

    private final Context context;

    private final ContentResolver contentResolver;

    public NativeContactsResolver(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * A subclass can override this to change how the query runs, while queryWithPermission still
     * applies the permission check first.
     */
    @Nullable
    protected Cursor queryResolver(
        Uri uri,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder
    ) {
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor queryWithPermission(
        Uri uri,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder
    ) {
        // The check runs on every call because the user can grant or revoke the permission while
        // the app runs.
        if (
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
        ) {
            LoggerProvider.getLogger()
                .logDebugMessage(
                    Logger2.LogCategory.CONTACTS,
                    "NativeContactsContentResolver:query() READ_CONTACTS permission is granted, querying..."
                );
            return queryResolver(uri, projection, selection, selectionArgs, sortOrder);
        } else {
            LoggerProvider.getLogger()
                .logDebugMessage(
                    Logger2.LogCategory.CONTACTS,
                    "NativeContactsContentResolver:query() READ_CONTACTS permission is denied, returning a null cursor."
                );
            // A denied permission is reported only by this null and a debug log, never by an
            // exception.
            return null;
        }
    }
}
