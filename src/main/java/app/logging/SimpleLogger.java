/*
 * Implements Logger2 by passing each message to LogglyLogger at the matching level, with the
 * category's enum name as the tag. Methods without a category use GENERAL. The formatted variants
 * run String.format first and then delegate to the plain method of the same level. The constructor
 * registers the instance on the app's Otto bus, so onApplicationLifecycleEvent receives lifecycle
 * events. A VISIBLE status leads to writeLogcatToFile, which logs the stored fields as a debug
 * line.
 */
package app.logging;

import android.os.Bundle;

import app.events.AppSingleton;
import app.util.StringUtils;

import com.solvidor.infrastructure.loggly.LogglyLogger;
import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;

import java.io.File;
import java.util.MissingFormatArgumentException;

import com.squareup.otto.Subscribe;

public class SimpleLogger implements Logger2 {

    private String appName;
    private String logFileName;

    /**
     * Package-private, so instances come from code in app.logging such as LoggerProvider.
     * Registration here means the bus delivers events to this instance from construction on.
     */
    SimpleLogger() {
        AppSingleton.getInstance().getBus().register(this);
    }

    @Override
    public void logMessage(String s) {
        logDebugMessage(LogCategory.GENERAL, s);
    }

    @Override
    public void logException(String message, Throwable throwable) {
        LogglyLogger.errorWithCause(LogCategory.GENERAL.name(), message, throwable);
    }

    /**
     * Formats the message, then logs it as an error under the given category. Only
     * MissingFormatArgumentException is caught: for "%s %s" with one argument, the fallback logs
     * the raw format under GENERAL. Other format errors, such as a bad conversion, propagate to
     * the caller.
     */
    @Override
    public void logFormattedError(LogCategory category, String format, Object... args) {
        try {
            logError(category, String.format(format, args));
        } catch (MissingFormatArgumentException missingFormatArgumentException) {
            logError(LogCategory.GENERAL, "SimpleLogger: error() - can't format string: " + format);
        }
    }

    @Override
    public void error(String string) {
        logError(LogCategory.GENERAL, string);
    }

    @Override
    public void logFormatted(String format, Object... args) {
        logFormattedError(LogCategory.GENERAL, format, args);
    }

    @Override
    public void logError(LogCategory category, String message) {
        LogglyLogger.error(category.name(), message);
    }

    @Override
    public void logWarning(LogCategory category, String message) {
        LogglyLogger.warn(category.name(), message);
    }

    @Override
    public void logErrorWithException(LogCategory category, String message, Throwable throwable) {
        LogglyLogger.errorWithCause(category.name(), message, throwable);
    }

    @Override
    public void logDebugFormatted(String s, Object... args) {
        logDebugFormattedIn(LogCategory.GENERAL, s, args);
    }

    /**
     * Same fallback as logFormattedError, but success logs at info level. A failed format is still
     * reported at error level under GENERAL.
     */
    @Override
    public void logInfoFormatted(LogCategory category, String format, Object... args) {
        try {
            logInfoMessage(category, String.format(format, args));
        } catch (MissingFormatArgumentException missingFormatArgumentException) {
            logError(LogCategory.GENERAL, "SimpleLogger: info() - can't format string: " + format);
        }
    }

    @Override
    public void logBundle(LogCategory category, String prefix, Bundle bundle) {
    }

    @Override
    public void logDebugMessage(LogCategory category, String message) {
       LogglyLogger.debug(category.name(), message);
    }

    /**
     * Debug-level counterpart with the same missing-argument fallback to an error-level GENERAL
     * log of the raw pattern.
     */
    @Override
    public void logDebugFormattedIn(LogCategory category, String s, Object... args) {
        try {
            logDebugMessage(category, String.format(s, args));
        } catch (MissingFormatArgumentException missingFormatArgumentException) {
            logError(LogCategory.GENERAL, "SimpleLogger: debug() - can't format string: " + s);
        }
    }

    @Override
    public void logInfo(String s) {
        logInfoMessage(LogCategory.GENERAL, s);
    }

    /**
     * Logs through logDebugFormatted with appName and logFileName joined by the %s%s pattern. Both
     * are null until init runs, and String.format prints a null as "null".
     */
    @Override
    public void writeLogcatToFile() {
        logDebugFormatted("SimpleLogger:writeLogcatToFile() - %s%s ", appName, logFileName);
    }

    @Override
    public File getLogFile() {
        return null;
    }

    /**
     * Otto calls this for each posted MyAppLifecycleEvent; statuses other than VISIBLE are
     * ignored.
     */
    @Subscribe
    public void onApplicationLifecycleEvent(MyAppLifecycleEvent applicationLifecycleEvent) {
        if (applicationLifecycleEvent.getMyApplicationStatusEnum() == MyAppLifecycleEvent.MyApplicationStatusEnum.VISIBLE) {
            writeLogcatToFile();
        }
    }

    /**
     * appName and logFolder must both be non-empty by StringUtils.isEmpty, or
     * IllegalArgumentException is thrown before any field changes. appVersion itself is not
     * checked.
     */
    @Override
    public void init(String appName, String appVersion, String logFolder) {
        if (StringUtils.isEmpty(appName)) {
            throw new IllegalArgumentException("SimpleLogger:init() - app name can't be null or empty");
        }
        if (StringUtils.isEmpty(logFolder)) {
            throw new IllegalArgumentException("SimpleLogger:init() - file name can't be null or empty");
        }
        this.appName = appVersion;
        logFileName = logFolder;
        logMessage("SimpleLogger:init()");
    }

    @Override
    public void logFormattedInfo(String format, Object... args) {
        logInfoFormatted(LogCategory.GENERAL, format, args);
    }

    /**
     * Warning-level counterpart; a missing argument falls back to an error-level GENERAL log of
     * the raw format.
     */
    @Override
    public void logWarnFormatted(LogCategory category, String format, Object... args) {
        try {
            logWarning(category, String.format(format, args));
        } catch (MissingFormatArgumentException missingFormatArgumentException) {
            logError(LogCategory.GENERAL, "SimpleLogger: info() - can't format string: " + format);
        }
    }

    @Override
    public void logInfoMessage(LogCategory category, String message) {
        LogglyLogger.info(category.name(), message);
    }

    @Override
    public void warn(String string) {
        logWarning(LogCategory.GENERAL, string);
    }

}
