// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here).
// fetch() reads a flat JSON object {"key": value, ...} by HTTP GET from the URL in the system
// property "remoteconfig.url" (fails when it is not set); activate() makes the fetched values the
// ones getValue() answers from.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.config2.FetchSettings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Map<String, String> active = new HashMap<>();
    private volatile Map<String, String> fetched;
    private volatile long fetchTimeoutSeconds = 60L;
    private long lastFetchMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FetchSettings settings) {
        fetchTimeoutSeconds = settings.getFetchTimeout();
        return Tasks.forResult(null);
    }

    /** Fetches unless the last successful fetch is younger than the given number of seconds. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.call(executor, () -> {
            synchronized (this) {
                if (fetched != null || !active.isEmpty()) {
                    if (System.currentTimeMillis() - lastFetchMillis < minimumFetchIntervalInSeconds * 1000L) {
                        return null;
                    }
                }
            }
            Map<String, String> values = download();
            synchronized (this) {
                fetched = values;
                lastFetchMillis = System.currentTimeMillis();
            }
            return null;
        });
    }

    /** True when fetched values were waiting and are now active. */
    public Task<Boolean> activate() {
        // Completes at once with an already finished task, where the library's activate task
        // completes asynchronously.
        synchronized (this) {
            if (fetched == null) {
                return Tasks.forResult(false);
            }
            active = fetched;
            fetched = null;
            return Tasks.forResult(true);
        }
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = active.get(key);
        return value == null
                ? new FirebaseRemoteConfigValue("", FirebaseRemoteConfigValue.VALUE_SOURCE_STATIC)
                : new FirebaseRemoteConfigValue(value, FirebaseRemoteConfigValue.VALUE_SOURCE_REMOTE);
    }

    private Map<String, String> download() throws IOException {
        String url = System.getProperty("remoteconfig.url");
        if (url == null || url.isEmpty()) {
            throw new IOException("No remote config server set (system property remoteconfig.url)");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int timeout = (int) Math.min(Integer.MAX_VALUE, fetchTimeoutSeconds * 1000L);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("Remote config fetch failed: HTTP " + connection.getResponseCode());
            }
            Map<String, String> values = new HashMap<>();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    JsonElement v = entry.getValue();
                    values.put(entry.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
