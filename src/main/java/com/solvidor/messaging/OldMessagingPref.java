/*
 * Reads legacy messaging values from the app's default SharedPreferences, deleting each key as it
 * is read so that MessagingPref copies it only once. Missing keys yield defaults rather than
 * errors.
 */
package com.solvidor.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;

/**
 * DON'T MODIFY THIS CLASS!!!!!!
 *
 */
class OldMessagingPref {

    private final SharedPreferences sharedPreferences;


    OldMessagingPref(Context context) {
        // The default preferences are shared with the rest of the app, so they may hold keys
        // unrelated to messaging.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns 0 when the key is absent. The key is removed with apply, which updates the in-memory
     * copy at once, so later reads in this process already miss it.
     */
    private long getAndRemoveLong(String pKey) {
        long ans = sharedPreferences.getLong(pKey, 0);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "OldMessagingPref:getAndRemoveLong(). retVal = " + ans);
        removeKey(pKey);
        return ans;
    }

    private void removeKey(String pKey) {
        sharedPreferences.edit()
                .remove(pKey)
                .apply();

    }

    long getAndRemoveLastMessage() {
        return getAndRemoveLong("lastMessage");
    }

    long getAndRemoveLastMessageForInsert() {
        return getAndRemoveLong("lastMessageForInsert");
    }

    long getAndRemoveLastMigrateMessage() {
        return getAndRemoveLong("lastMigrateMessage");
    }

    String getAndRemoveLastVersionCode() {
        String val = sharedPreferences.getString("PREFKEY_MESSAGING_LAST_VERSION_CODE", null);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "OldMessagingPref:getAndRemoveLastVersionCode(). retVal = " + val);

        removeKey("PREFKEY_MESSAGING_LAST_VERSION_CODE");

        return val;
    }

    int getAndRemoveLibraryVersion() {
        // Defaults to the SmsOnly ordinal, 0, when the key is missing.
        int retVal = sharedPreferences.getInt("PREFKEY_MESSAGING_LIBRARY_VERSION", LegacyMessagingFeatures.SmsOnly.ordinal());
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "OldMessagingPref:getAndRemoveLibraryVersion(). retVal = " + retVal);

        removeKey("PREFKEY_MESSAGING_LIBRARY_VERSION");

        return retVal;
    }

    /**
     * Exposed so MessagingPref can test for keys and emptiness before reading.
     */
    public SharedPreferences getPreferences() {
        return sharedPreferences;
    }
}
