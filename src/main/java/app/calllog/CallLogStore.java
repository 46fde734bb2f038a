/*
 * Stores the time of the last call-log server sync in a private SharedPreferences file that it
 * reaches through the SDK context, behind a lazily created singleton. Reads return epoch
 * milliseconds, with 0 when nothing is stored. An older stored form, a UTC timestamp string, is
 * parsed into milliseconds on first read and written back as a long. A value that cannot be
 * converted is removed, so later reads return 0. Writes and clears use commit, so they block and
 * report success.
 */
package app.calllog;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvidor.calls.CallsSdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class CallLogStore {
    private static CallLogStore instance = null;
    private static final Object lock = new Object();

    private CallLogStore(){

    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static CallLogStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CallLogStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Looked up on every call rather than cached, so CallsSdk.getContext() must already be
        // usable before any method here runs.
        return CallsSdk.getContext().getSharedPreferences("CALLLOG_PREFERENCES", Context.MODE_PRIVATE);
    }

    public boolean clearPreferences() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // commit writes synchronously and returns whether the write succeeded, unlike apply.
        return editor.clear().commit();
    }

    public long getLastServerSyncTime() {
        try {
            // getLong throws ClassCastException when the key holds a value of another type, which
            // is how the older string form is detected.
            return getPreferences().getLong("CallLogLastServerSyncDatePreference", 0);
        } catch (ClassCastException castException) {
            //it's the instance of String
            try {
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallLogSyncManager:getLastServerSyncTime() start migration");
                String savedDate = getPreferences().getString("CallLogLastServerSyncDatePreference", null);
                // The trailing Z is matched as a literal, so the zone has to be set to UTC
                // explicitly or the text would be read in the device's zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(format.parse(savedDate));
                long date = cal.getTimeInMillis();
                // Replacing the string with a long under the same key means later reads take the
                // fast path above; apply writes in the background.
                getPreferences().edit().putLong("CallLogLastServerSyncDatePreference", date).apply();
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallLogSyncManager:getLastServerSyncTime() " + "migration ended - converted " + savedDate + " to " + date);
                return date;
            } catch (Exception exception) {
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallLogSyncManager:getLastServerSyncTime() " + "migration failed - delete the data");
                // With the key gone, this call and later reads fall through to 0.
                getPreferences().edit().remove("CallLogLastServerSyncDatePreference").apply();
            }
        }
        return 0;
    }

    public boolean setLastServerSyncTime(long date) {
        SharedPreferences.Editor editor = getPreferences().edit();
        return editor.putLong("CallLogLastServerSyncDatePreference", date).commit();
    }
}
