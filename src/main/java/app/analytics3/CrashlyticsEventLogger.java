/*
 * Forwards each event name and optional parameter Bundle unchanged to the wrapped AnalyticsLogger,
 * always passing the fixed first argument "clx".
 */
package app.analytics3;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.AnalyticsLogger;

public class CrashlyticsEventLogger implements EventLogger {
    @NonNull private final AnalyticsLogger crashlytics;

    public CrashlyticsEventLogger(@NonNull AnalyticsLogger crashlytics) {
        this.crashlytics = crashlytics;
    }

    @Override
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        crashlytics.logEvent("clx", name, params);
    }
}
