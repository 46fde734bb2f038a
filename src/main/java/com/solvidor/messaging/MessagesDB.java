package com.solvidor.messaging;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The messaging store in the shared SQLite database. Also holds the ContentValues helpers the other
 * messaging tables use: a null value leaves its column out, so an insert keeps the column default.
 */
public class MessagesDB {

    private static final MessagesDB instance = new MessagesDB();

    public static MessagesDB getInstance() {
        return instance;
    }

    public static void putStringIfNotNull(@NonNull ContentValues values, @NonNull String key, @Nullable String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public static void putIfNotNull(@NonNull ContentValues values, @NonNull String key, @Nullable Integer value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public static void putLongIfNotNull(@NonNull ContentValues values, @NonNull String key, @Nullable Long value) {
        if (value != null) {
            values.put(key, value);
        }
    }
}
