/*
 * Logs timing checkpoints under the TIMER category, tagged with a class name and a tag. The start
 * time is fixed at construction, so each logElapsed or logElapsedWithLabel call reports the total
 * time since then, not since the previous call.
 */
package app.util;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.util.Date;

public class Timer {
    private final String className;
    private final String tag;
    private final Date startTime;

    public Timer(Object clazz, String tag) {
        // Uses the simple name of the object's runtime class.
        this(clazz.getClass(), tag);
    }

    public Timer(Class<?> clazz, String tag) {
        this.tag = tag;
        className = clazz.getSimpleName();
        startTime = new Date();
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.TIMER,
                "%1$s:%2$s - Starting Timer",
                className, tag);
    }

    public void logElapsed() {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.TIMER,
                "%1$s:%2$s - Elapsed Time %3$s",
                className, tag, DateUtils2.formatElapsed(startTime, new Date()));
    }

    public void logElapsedWithLabel(String label) {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.TIMER,
                "%1$s:%2$s - %3$s - Elapsed Time %4$s",
                className, tag, label,DateUtils2.formatElapsed(startTime, new Date()));
    }
}
