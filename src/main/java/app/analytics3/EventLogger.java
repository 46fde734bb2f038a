package app.analytics3;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Allows logging of Crashlytics events
 */
public interface EventLogger {
    /**
     * Log a named event with parameters
     *
     * @param name Name of event
     * @param params Event parameters - may be null
     */
    void logEvent(@NonNull String name, @Nullable Bundle params);
}
