/*
 * Static log sink: init() on a Builder sets the input endpoint and the logcat threshold, and log()
 * then builds a JSON event from the shared session values plus the call's pairs. The event goes to
 * logcat when its priority reaches the threshold, and is queued as an HTTP POST on the one-thread
 * executor when sending is enabled and an endpoint is set. Until init() runs, nothing is sent and
 * nothing reaches logcat. Send failures are only written to logcat as warnings; events are not
 * retried.
 */
package com.solvidor.infrastructure.loggly;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends log events to the Loggly input of the given key, one JSON object per event, from a single
 * background thread. Each event carries the session values and the given key/value pairs. The
 * input's base URL is the system property "loggly.url" (default: Loggly's public inputs).
 * Events at or above the priority given to init() are also written to logcat under its tag.
 */
public final class Loggly {

    private static final String DEFAULT_URL = "https://logs-01.loggly.com/inputs/";
    /**
     * With one worker thread, POSTs go out one at a time, in the order log() queued them.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Every event copies these values. Access is synchronized on the map itself because log() and
     * setSessionValue() may run on different threads; insertion order keeps the JSON property
     * order stable.
     */
    private static final Map<String, String> sessionValues = new LinkedHashMap<>();

    private static volatile boolean enabled = true;
    private static volatile String endpoint;
    /**
     * Above ASSERT, so no priority passes the test in log() until init() lowers it.
     */
    private static volatile int logcatPriority = Log.ASSERT + 1;
    private static volatile String logcatTag = "Loggly";

    private Loggly() {
    }

    public static Builder with(Context context, String inputKey) {
        return new Builder(inputKey);
    }

    public static final class Builder {
        private final String inputKey;
        private String tag;

        private Builder(String inputKey) {
            this.inputKey = inputKey;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public void init(int loggingPriority, String loggingLogsTag) {
            String base = System.getProperty("loggly.url", DEFAULT_URL);
            if (!base.endsWith("/")) {
                base += "/";
            }
            // For a base "B" (a slash is added if missing), key "K" and tag "T", this gives
            // "B/K/tag/T/"; with no tag it gives "B/K/".
            endpoint = base + inputKey + (tag == null ? "" : "/tag/" + tag) + "/";
            logcatPriority = loggingPriority;
            // a new log session (the app's start) sends until the app switches sending off
            enabled = true;
            if (loggingLogsTag != null) {
                logcatTag = loggingLogsTag;
            }
        }
    }

    public static void setEnabled(boolean loggingEnabled) {
        enabled = loggingEnabled;
    }

    public static void setSessionValue(String key, String value) {
        synchronized (sessionValues) {
            sessionValues.put(key, value);
        }
    }

    /**
     * @param keysAndValues alternating keys and values, then the Android log priority.
     */
    public static void log(Object... keysAndValues) {
        // The last argument must be an Integer priority; it is cast before anything else is read.
        int priority = (Integer) keysAndValues[keysAndValues.length - 1];
        JsonObject event = new JsonObject();
        synchronized (sessionValues) {
            for (Map.Entry<String, String> entry : sessionValues.entrySet()) {
                event.addProperty(entry.getKey(), entry.getValue());
            }
        }
        // Stops before the priority. For ("a", 1, "b", 2, INFO) the pairs a=1 and b=2 are added.
        // For ("a", 1, "b", INFO) the unpaired "b" is dropped, because i=2 fails 3 < 3. Keys and
        // values become strings via String.valueOf, so a null prints as "null".
        for (int i = 0; i + 1 < keysAndValues.length - 1; i += 2) {
            event.addProperty(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
        // Priorities outside VERBOSE..ERROR are labelled ASSERT by levelName().
        event.addProperty("level", levelName(priority));
        event.addProperty("timestamp", System.currentTimeMillis());
        if (priority >= logcatPriority) {
            Log.println(priority, logcatTag, event.toString());
        }
        // Read once into a local, so a later init() can't change the target between the check and
        // the queued send.
        String target = endpoint;
        if (!enabled || target == null) {
            return;
        }
        // Serialized on the calling thread, so the worker gets a fixed byte array and never
        // touches the JsonObject.
        byte[] body = event.toString().getBytes(StandardCharsets.UTF_8);
        sender.execute(() -> send(target, body));
    }

    private static void send(String target, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Reading the response code makes the request complete before the connection is
            // dropped; the code itself is not checked.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            Log.w("Loggly", "send failed: " + e);
        }
    }

    private static String levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            default:
                return "ASSERT";
        }
    }
}
