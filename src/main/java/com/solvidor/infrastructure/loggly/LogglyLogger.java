/*
 * Static front end that forwards tagged messages to Loggly when their priority reaches a minimum
 * threshold. The threshold comes from a locally stored level name or, when none is stored, from
 * remote config. It is reloaded on initialize, setLevel, reset and every remote config fetch
 * broadcast. initialize must be called before any message is sent; before that, messages only
 * reach the local logger. Session values such as the session id and account fields are attached
 * through addSessionData.
 */
package com.solvidor.infrastructure.loggly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.InfrastructureManager;
import app.logging.LoggerProvider;

import remoteconfig.RemoteConfigManager;

import com.solvidor.api.account.IAccountData;

import java.util.Map;
import java.util.UUID;

@SuppressWarnings({"UnusedDeclaration", "unchecked"})
/**
 * This class handles all loggly logs.
 */
public class LogglyLogger {
    // Created once when the class loads, so every message in one process shares the same session
    // id.
    private static final String sessionId = UUID.randomUUID().toString();
    // The value 8 is above Log.ASSERT (7), so with this value no priority passes the check in log.
    private static int minimumPriority = 8;
    private static boolean initialized = false;

    public static void reset() {
        Context context = InfrastructureManager.getInstance().getContext();
        // Clearing the whole preference file removes the stored level, so the reload falls back to
        // the remote config value.
        context.getSharedPreferences("change_log_shared_pref", Context.MODE_PRIVATE).edit().clear().apply();
        loadMinimumPriority(context);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg, Log.DEBUG);
    }

    public static void error(String tag, Object msg) {
        log(tag, msg, Log.ERROR);
    }

    @SuppressWarnings("GrazieInspection")
    public static void errorWithCause(String tag, String msg, Throwable cause) {
        // A null cause falls back to a plain error message with no suffix.
        if (cause == null) {
            error(tag, msg);
        }
        else {
            log(tag, String.format("%s: %s", msg, cause.toString()), Log.ERROR);
        }
    }

    private static int priorityFromLevel(String level) {
        switch (level) {
            case "VERBOSE":
                return Log.VERBOSE;
            case "DEBUG":
                return Log.DEBUG;
            case "WARN":
                return Log.WARN;
            case "ERROR":
                return Log.ERROR;
            case "ASSERT":
                return Log.ASSERT;
            default:
                // Any unrecognized name, including "INFO", maps to Log.INFO.
                return Log.INFO;
        }
    }

    public static void info(String tag, String msg) {
        log(tag, msg, Log.INFO);
    }

    /**
     * Must be initialized before logging.
     *
     * @param logglyInputKey Loggly token - available on Loggly settings.
     */
    public static void initialize(@NonNull Context context, @NonNull String logglyInputKey, int loggingPriority, String loggingLogsTag) {
        // The threshold is loaded first, and initialized is set before addSessionData, because
        // addSessionData skips the account fields while initialized is false.
        loadMinimumPriority(context);
        Loggly.with(context.getApplicationContext(), logglyInputKey).tag("VBC-Mobile-Android").init(loggingPriority,
                loggingLogsTag);
        initialized = true;
        // A null map adds only the session id and the built-in account fields.
        addSessionData(null);

        // Reloading on every remote config fetch lets a changed remote threshold take effect
        // without calling initialize again.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                onRemoteConfigFetched(context);
            }

        }, new IntentFilter("ACTION_REMOTE_CONFIG_ON_FETCH_COMPLETE"));
    }

    private static void loadMinimumPriority(@NonNull Context context) {
        String level = context.getSharedPreferences("change_log_shared_pref", Context.MODE_PRIVATE).getString("level", "");

        int loggingPriority;
        // A stored level takes priority over remote config; for example, "WARN" gives 5, so DEBUG
        // (3) and INFO (4) messages are dropped.
        if (!level.isEmpty()) {
            loggingPriority = priorityFromLevel(level);
        } else {
            long value = RemoteConfigManager.getInstance().getLong("remote_logging_minimum_log_level", 8L, true);
            // The remote long is cast to int; when remote config has no value, the default of 8
            // filters out every message.
            loggingPriority = (int) value;
        }

        LoggerProvider.getLogger().logDebugFormatted("Loggly.setMinimumRemoteLoggingPriority() loggingPriority=%d", loggingPriority);
        minimumPriority = loggingPriority;
    }

    private static void log(Object tag, Object msg, int priority) {
        if (initialized) {
            // Example: with a threshold of 6 (ERROR), warn at 5 is dropped and error at 6 is sent.
            if (priority >= minimumPriority) {
                Loggly.log("logcat_tag", tag, "message", msg, priority);
            }
        }
        else {
            // Before initialization, messages are not queued: debug ones are dropped silently and
            // the others are only written to the local logger.
            if (priority != Log.DEBUG) {
                LoggerProvider.getLogger().logDebugFormatted("Loggly.log() Loggly not initialized. msg=%s", msg);
            }
        }
    }

    /**
     * Enables or disables sending Loggly messages.
     *
     * @param loggingEnabled - if true, Loggly is enabled.
     */
    public static void setLoggingEnabled(boolean loggingEnabled) {
        // This switch works separately from the priority threshold; both must allow a message for
        // it to be sent.
        Loggly.setEnabled(loggingEnabled);

    }

    /**
     * Sets the level of logging actuality sent to Loggly.
     *
     * @param level Change Log Level String Equivalent to (Log.ERROR, Log.WARN, etc).
     */
    public static void setLevel(String level) {
        Context context = InfrastructureManager.getInstance().getContext();
        // apply writes to disk asynchronously, but the reload below reads the same preferences in
        // memory, so it sees the new level at once.
        context.getSharedPreferences("change_log_shared_pref", Context.MODE_PRIVATE).edit().putString("level", level).apply();

        loadMinimumPriority(context);
    }

    public static void addSessionData(Map<String, String> map) {
        // The session id is set even before initialization or when there is no account data.
        Loggly.setSessionValue("sessionId", sessionId);

        IAccountData data = InfrastructureManager.getInstance().getAccountData();
        // Account fields are added only after initialize and when account data exists.
        if (!initialized || data == null) {
            return;
        }
        Loggly.setSessionValue("userId", data.getUserId());
        Loggly.setSessionValue("userName", data.getUsername());
        Loggly.setSessionValue("isDND", Boolean.toString(data.isExtensionDnd()));
        Loggly.setSessionValue("extension", data.getExtension());
        Loggly.setSessionValue("accountId", data.getAccountId());
        Loggly.setSessionValue("extensionExternalId", data.getExternalId());

        //Additional data if required
        if (map != null) {
            // Extra entries are applied after the built-in account fields.
            for (String key : map.keySet()) {
                Loggly.setSessionValue(key, map.get(key));
            }

        }

    }

    public static void warn(String tag, String msg) {
        log(tag, msg, Log.WARN);
    }

    // Package-private hook called by the broadcast receiver registered in initialize.
    static void onRemoteConfigFetched(Context context) {
        loadMinimumPriority(context);
    }
}
