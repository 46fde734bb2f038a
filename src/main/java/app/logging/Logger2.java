package app.logging;

import android.os.Bundle;

import java.io.File;

/**
 * Logging facade. Methods without a LogCategory leave the category choice to the implementation.
 */
public interface Logger2 {

    void init(String appName, String appVersion, String logFolder);

    void logMessage(String s);

    void logFormattedInfo(String format, Object... args);

    /**
     * Log info messages.
     *
     * @param message Message to log
     */
    void logInfoMessage(LogCategory category, String message);

    void logDebugMessage(LogCategory category, String s);

    /**
     * Log warning messages
     *
     * @param message Message to log
     */
    void logWarning(LogCategory category, String message);

    /**
     * Log formatted error messages
     *
     * @param format The format mask
     * @param args   The format arguments
     */
    void logFormatted(String format, Object... args);

    /**
     * Log error messages.
     *
     * @param message Message to log
     */
    void logError(LogCategory category, String message);

    /**
     * Log an exception with a message.
     *
     * @param throwable Throwable of the exception to log
     */
    void logException(String message, Throwable throwable);

    void logErrorWithException(LogCategory category, String message, Throwable throwable);

    void logWarnFormatted(LogCategory category, String string, Object... args);

    void error(String string);

    void logFormattedError(LogCategory category, String string, Object... args);

    void logInfoFormatted(LogCategory category, String string, Object... args);

    void logBundle(LogCategory category, String string, Bundle bundle);

    void logDebugFormatted(String string, Object... args);

    /**
     * The format and args follow String.format rules.
     */
    void logDebugFormattedIn(LogCategory category, String string, Object... args);

    void logInfo(String s);

    void warn(String s);

    /**
     * In SimpleLogger this only emits a debug line naming the app and log target.
     */
    void writeLogcatToFile();
    File getLogFile();

    /**
     * SimpleLogger sends name() as the tag, so renaming a constant changes the logged category.
     */
    enum LogCategory {
        NETWORK, CURSOR, GENERAL,TorsaRix, BILLING, ACTIVITIES, ACCOUNT, CONTACTS, MESSAGES, GROUP_MESSAGES,
        MEMORY, LOCATION, TIMER, WEB, AUTOMATION, CALLS, VOICEMAIL, BUS, MEETINGS, AUDIO_MANAGER,
        CRASHES
    }
}
