/*
 * Gives screens one shared instance whose methods each forward a category and text to whatever
 * logger LoggerProvider returns at the moment of the call; nothing is kept between calls.
 */
package logging;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The form {@code Logger.getInstance().log/debug/info/warn/error(category, text[, throwable])} that
 * several screens call. It forwards to the app's logger ({@link LoggerProvider#getLogger()}); the
 * category is the app's {@link Logger2.LogCategory}.
 */
public final class Logger {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    /**
     * log writes at info level, exactly like info.
     */
    public void log(Logger2.LogCategory category, String text) {
        LoggerProvider.getLogger().logInfoMessage(category, text);
    }

    public void debug(Logger2.LogCategory category, String text) {
        LoggerProvider.getLogger().logDebugMessage(category, text);
    }

    public void info(Logger2.LogCategory category, String text) {
        LoggerProvider.getLogger().logInfoMessage(category, text);
    }

    public void warn(Logger2.LogCategory category, String text) {
        LoggerProvider.getLogger().logWarning(category, text);
    }

    public void error(Logger2.LogCategory category, String text) {
        LoggerProvider.getLogger().logError(category, text);
    }

    public void error(Logger2.LogCategory category, String text, Throwable throwable) {
        LoggerProvider.getLogger().logErrorWithException(category, text, throwable);
    }

    /**
     * With no category, the text and throwable go to the logger's exception call instead of its
     * categorised error call.
     */
    public void error(String text, Throwable throwable) {
        LoggerProvider.getLogger().logException(text, throwable);
    }
}
