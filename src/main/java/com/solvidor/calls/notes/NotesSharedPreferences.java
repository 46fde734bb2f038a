/*
 * Stores two note-sync timestamps in a private preferences file, reached through a lazily created
 * singleton that opens the file through CallsSdk's context on each call.
 */
package com.solvidor.calls.notes;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvidor.calls.CallsSdk;

public class NotesSharedPreferences {
    private static final String NOTES_PREFERENCES = "NOTES_PREFERENCES";
    private static final String NOTES_SYNC_TIME_FOR_NEW_DATA_PREFERENCE = "NotesSyncTimeForNewDataPreference";
    private static final String NOTES_SYNC_TIME_FOR_OLD_DATA_PREFERENCE = "NotesSyncTimeForOLDDataPreference";

    private static final Object lock = new Object();
    private static NotesSharedPreferences instance;

    public static NotesSharedPreferences get() {

        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new NotesSharedPreferences();
            }
        }

        return instance;
    }

    private NotesSharedPreferences() {}

    private SharedPreferences getSharedPreferences() {
        return CallsSdk.getContext().getSharedPreferences(NOTES_PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean clearSyncTimes(){
        // commit writes synchronously and returns whether the write succeeded; after clearing,
        // both getters return their defaults.
        return getSharedPreferences().edit()
                .remove(NOTES_SYNC_TIME_FOR_NEW_DATA_PREFERENCE)
                .remove(NOTES_SYNC_TIME_FOR_OLD_DATA_PREFERENCE)
                .commit();
    }

    public long getSyncTimeForNewData() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Gives 0 when no value has been stored.
        return sharedPreferences.getLong(NOTES_SYNC_TIME_FOR_NEW_DATA_PREFERENCE, 0);
    }
    public long getSyncTimeForOldData() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Gives Long.MAX_VALUE when unset, the opposite end of the long range from the new-data
        // default of 0.
        return sharedPreferences.getLong(NOTES_SYNC_TIME_FOR_OLD_DATA_PREFERENCE, Long.MAX_VALUE);
    }

    /**
     * Returns commit's result, so false means the value was not written.
     */
    public boolean setSyncTimeForNewData(long syncTime) {
        return getSharedPreferences().edit().putLong(NOTES_SYNC_TIME_FOR_NEW_DATA_PREFERENCE, syncTime).commit();
    }
    public boolean setSyncTimeForOldData(long syncTime) {
        return getSharedPreferences().edit().putLong(NOTES_SYNC_TIME_FOR_OLD_DATA_PREFERENCE, syncTime).commit();
    }

}
