package app.analytics3;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Unlike EventLogger.logEvent, parameters here are declared non-null.
 */
public interface EventListener {
    /**
     * Receives a named event with its parameters.
     *
     * @param eventId The name of the event.
     * @param parameters The parameters for the event.
     */
    void onEvent(@NonNull String eventId, @NonNull Bundle parameters);
}
