/*
 * Lazily created singleton that reads and writes call settings in the private vbs_calls
 * SharedPreferences file. The file is fetched again from the context held by CallsSdk on every
 * access, so CallsSdk.initialize must run first; otherwise getPrefs throws NullPointerException on
 * a null context. Getters supply defaults for keys that were never set. Five setters write in the
 * background with apply, while setDevMode writes synchronously with commit.
 */
package com.solvidor.calls;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.logging.LoggerProvider;
import app.logging.Logger2;

public class CallsPreferences {

    private static CallsPreferences instance;
    private final static Object instanceLock = new Object();

    private CallsPreferences() {
    }

    /**
     * The lock and the second null check stop two racing threads from each creating an instance;
     * later calls skip the lock.
     */
    public static CallsPreferences getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new CallsPreferences();
                }
            }
        }

        return instance;
    }

    private SharedPreferences getPrefs() {
        return CallsSdk.getContext().getSharedPreferences("vbs_calls", MODE_PRIVATE);
    }

    /**
     * The longest a call rings before it goes to voicemail, in seconds (never-miss-a-call rules
     * take 1 to 60 seconds).
     */
    public int getMaxVoicemailSeconds() {
        // Fixed value, not read from preferences.
        return 60;
    }

    public String getApplicationName() {
        // Returns an empty string when no name has been stored.
        return getPrefs().getString("PREFKEY_APPLICATION_NAME", "");
    }

    public boolean isAudioQualityDevMode() {
        return getPrefs().getBoolean("PREFKEY_AUDIO_QUALITY_DEV_MODE", false);
    }

    public int getCallRejectDelayTime() {
        // Returns 60 when the key is unset. No setter in this class writes CALL_REJECT_DELAY_TIME.
        return getPrefs().getInt("CALL_REJECT_DELAY_TIME", 60);
    }

    public boolean isTcpEnabled() {
        // Reads the key twice, once for the log line and once for the return value. It defaults to
        // true, and no setter in this class writes it.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsSharedPreferences:getIsTCPEnabled() " + getPrefs().getBoolean("IS_TCP_ENABLED", true));
        return getPrefs().getBoolean("IS_TCP_ENABLED", true);
    }

    public boolean isMuteIncomingCalls() {
        return getPrefs().getBoolean("PREFKEY_MUTE_INCOMING_CALLS", false);
    }

    public String getPackageName() {
        return getPrefs().getString("PREFKEY_PACKAGE_NAME", "");
    }

    public boolean isAudioSrtpMode() {
        return getPrefs().getBoolean("PREFKEY_AUDIO_SRTP_MODE", false);
    }

    // Setters

    public void setApplicationName(String appName) {
        getPrefs().edit().putString("PREFKEY_APPLICATION_NAME", appName).apply();
    }

    public void setAudioQualityDevMode(boolean bEnabled) {
        getPrefs().edit().putBoolean("PREFKEY_AUDIO_QUALITY_DEV_MODE", bEnabled).apply();
    }

    public void setMuteIncomingCalls(boolean bEnabled) {
        getPrefs().edit().putBoolean("PREFKEY_MUTE_INCOMING_CALLS", bEnabled).apply();
    }

    public void setPackageName(String packageName) {
        getPrefs().edit().putString("PREFKEY_PACKAGE_NAME", packageName).apply();
    }

    public void setAudioSrtpMode(boolean bEnabled) {
        getPrefs().edit().putBoolean("PREFKEY_AUDIO_SRTP_MODE", bEnabled).apply();
    }


    /**
     * commit blocks until the value is written, and its boolean result is dropped; the lint
     * suppression covers this synchronous write. No getter in this class reads
     * TORSARIX_IS_DEV_MODE.
     */
    @SuppressLint("ApplySharedPref")
    public void setDevMode(boolean bEnabled) {
        getPrefs().edit().putBoolean("TORSARIX_IS_DEV_MODE", bEnabled).commit();
    }
}
