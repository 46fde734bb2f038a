// Stand-in for the OpenTok video SDK (com.opentok.android), whose only served build lacks its native part:
// the HTTP link to the stand-in server's /opentok routes (no media; JSON requests and polled events).
package com.opentok.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class StandInLink {
    static final ScheduledExecutorService IO = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "opentok-standin");
        t.setDaemon(true);
        return t;
    });
    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private StandInLink() {
    }

    /** A token is "T1==" + base64 of a query string that names the server ("server=http://host:port/opentok&..."). */
    static String serverOf(String token) {
        if (token == null || !token.startsWith("T1==")) {
            return null;
        }
        try {
            String decoded = new String(Base64.decode(token.substring(4), Base64.NO_WRAP), StandardCharsets.UTF_8);
            for (String pair : decoded.split("&")) {
                if (pair.startsWith("server=")) {
                    return URLDecoder.decode(pair.substring(7), "UTF-8");
                }
            }
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
        return null;
    }

    /** Sends a JSON request and returns the parsed reply (object or array); throws on a non-2xx status. */
    static Object call(String method, String url, JSONObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String text = "";
        if (in != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            text = buf.toString("UTF-8").trim();
        }
        c.disconnect();
        if (status >= 300) {
            throw new IOException("HTTP " + status + " " + text);
        }
        try {
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
