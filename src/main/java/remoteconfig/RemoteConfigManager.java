/*
 * Wraps FirebaseRemoteConfig as an app-wide singleton that starts a fetch at init and serves typed
 * values with caller defaults. When a fetch task completes, the fetched values are activated. On
 * activation success, a local broadcast ACTION_REMOTE_CONFIG_ON_FETCH_COMPLETE goes out. Getters
 * look up a key, optionally prefixed with the environment name, and fall back to the caller's
 * default when the value's source is 0.
 */
package remoteconfig;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import app.config2.FetchSettings;
import app.logging.LoggerProvider;
import app.util.Timer;

import java.util.concurrent.TimeUnit;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;

    private FirebaseRemoteConfig remoteConfig;
    private final Context appContext;
    private final String environment;

    /**
     * The fetch starts before init returns, and its listeners run later, when the Firebase task
     * completes.
     */
    private RemoteConfigManager(@NonNull Context context,  @NonNull String environment) {

        this.appContext = context.getApplicationContext();
        this.environment = environment;
        // Create Remote Config Setting
        FetchSettings settings = new FetchSettings.SettingsBuilder()
                .build();

        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(settings);
        fetch();
    }

    /**
     * Synchronized so that concurrent first calls create one instance. A later call keeps the
     * first context and environment and only logs a warning.
     */
    public static synchronized void init(@NonNull Context context, @NonNull String environment) {

        Timer timer = new Timer(RemoteConfigManager.class, "init()");

        LoggerProvider.getLogger().logMessage("RemoteConfig.init()");

        if (null == instance) {
            instance = new RemoteConfigManager(context, environment);
        } else {
            LoggerProvider.getLogger().warn("RemoteConfig already initialized");
        }

        timer.logElapsedWithLabel("Finished");
    }

    /**
     * Returns null until init has run.
     */
    public static RemoteConfigManager getInstance() {
        return instance;
    }

    // Prefixes the key with the environment name
    public String prefixKey(@NonNull String key) {
        // For environment debug and key timeout, this yields debug_timeout.
        return String.format("%s_%s", environment, key);
    }

    private FirebaseRemoteConfigValue getRemoteValue(@NonNull String key, boolean useEnvironmentAsPrefix) {

        String prefixedKey = useEnvironmentAsPrefix ? prefixKey(key) : key;
        FirebaseRemoteConfigValue configValue = remoteConfig.getValue(prefixedKey);
        LoggerProvider.getLogger().logDebugFormatted("RemoteConfig.getValue() param=%s value.getSource()=%d", prefixedKey, configValue.getSource());
        return configValue;
    }

    public void fetch() {
        LoggerProvider.getLogger().logMessage("RemoteConfig.fetch()");

        // The cache expiration is in seconds: 60 when the environment equals debug ignoring case,
        // otherwise 3600. Cached values younger than that are reused instead of fetched again.
        long cacheExpiration = "debug".equalsIgnoreCase(environment) ? TimeUnit.MINUTES.toSeconds(1) : TimeUnit.HOURS.toSeconds(1);
        // The complete listener runs on success and failure alike, so activate is attempted even
        // after a failed fetch, alongside the failure log.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(RemoteConfigManager.this::handleFetchComplete)
                .addOnFailureListener((Exception e) -> logFetchFailure(e));
    }

    private void handleFetchComplete(Task<Void> task) {
        LoggerProvider.getLogger().logMessage("RemoteConfig.fetch.OnComplete()");
        remoteConfig.activate()
                .addOnSuccessListener((Boolean activated) -> broadcastFetchComplete(activated));
    }

    private static void logFetchFailure(Exception e) {
        LoggerProvider.getLogger().logException("RemoteConfig.fetch.onFailure()", e);
    }

    /**
     * The broadcast goes out whether activate reported true or false, and it carries no extras.
     */
    private void broadcastFetchComplete(Boolean activated) {
        LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(new Intent("ACTION_REMOTE_CONFIG_ON_FETCH_COMPLETE"));
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue, boolean useEnvironmentAsPrefix) {
        FirebaseRemoteConfigValue configValue = getRemoteValue(key, useEnvironmentAsPrefix);
        // Source 0 returns the caller's default, and any other source converts the stored value.
        // All four typed getters use the same rule.
        return configValue.getSource() == 0 ? defaultValue : configValue.asBoolean();
    }


    public double getDouble(@NonNull String key, double defaultValue, boolean useEnvironmentAsPrefix) {
        FirebaseRemoteConfigValue configValue = getRemoteValue(key, useEnvironmentAsPrefix);
        return configValue.getSource() == 0 ? defaultValue : configValue.asDouble();
    }

    public long getLong(@NonNull String key, long defaultValue, boolean useEnvironmentAsPrefix) {
        FirebaseRemoteConfigValue configValue = getRemoteValue(key, useEnvironmentAsPrefix);
        return configValue.getSource() == 0 ? defaultValue : configValue.asLong();
    }

    public String getString(@NonNull String key, String defaultValue, boolean useEnvironmentAsPrefix) {
        FirebaseRemoteConfigValue configValue = getRemoteValue(key, useEnvironmentAsPrefix);
        return configValue.getSource() == 0 ? defaultValue : configValue.asString();
    }
}
