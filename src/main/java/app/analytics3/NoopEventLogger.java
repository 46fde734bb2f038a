package app.analytics3;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.crashlytics.CrashlyticsLogger;

/**
 * EventLogger that drops events and only logs that Firebase Analytics is not available.
 */
public class NoopEventLogger implements EventLogger {
    /**
     * Ignores name and params; every call only writes the same fixed log line.
     */
    @Override
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        CrashlyticsLogger.getLogger().log("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
