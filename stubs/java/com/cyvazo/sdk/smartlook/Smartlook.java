// Stand-in for the session-recording SDK's public entry point (the SDK itself is not here). It
// keeps the recording state, the session and the user the app hands it; it records and uploads
// nothing.
package com.cyvazo.sdk.smartlook;

import com.cyvazo.sdk.smartlook.analytics.identify.UserProperties;
import com.cyvazo.sdk.smartlook.analytics.video.annotations.RenderingMode;

import java.util.UUID;

public final class Smartlook {

    private static boolean recording;
    private static String sessionId = UUID.randomUUID().toString();
    private static long sessionStart = System.currentTimeMillis();
    private static String userIdentifier;
    private static UserProperties userProperties = new UserProperties();
    private static SetupOptions options;

    private Smartlook() {
    }

    public static final class SetupOptions {
        final String apiKey;
        final RenderingMode renderingMode;

        SetupOptions(String apiKey, RenderingMode renderingMode) {
            this.apiKey = apiKey;
            this.renderingMode = renderingMode;
        }
    }

    public static final class SetupOptionsBuilder {
        private final String apiKey;
        private RenderingMode renderingMode = RenderingMode.NATIVE;

        public SetupOptionsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public SetupOptionsBuilder setRenderingMode(RenderingMode renderingMode) {
            this.renderingMode = renderingMode;
            return this;
        }

        public SetupOptions build() {
            return new SetupOptions(apiKey, renderingMode);
        }
    }

    public static synchronized void setupAndStartRecording(SetupOptions setupOptions) {
        options = setupOptions;
        recording = setupOptions.renderingMode != RenderingMode.NO_RENDERING;
    }

    public static synchronized void stopRecording() {
        recording = false;
    }

    public static synchronized boolean isRecording() {
        return recording;
    }

    /** Starts a new session; with resetUser the user identifier and properties are dropped too. */
    public static synchronized void resetSession(boolean resetUser) {
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
        if (resetUser) {
            userIdentifier = null;
            userProperties = new UserProperties();
        }
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void setUserProperties(UserProperties properties) {
        userProperties = properties;
    }

    /**
     * A link naming the current session, or null while nothing is recorded; withCurrentTimestamp
     * adds the offset into the session.
     */
    public static synchronized String getDashboardSessionUrl(boolean withCurrentTimestamp) {
        if (!recording) {
            return null;
        }
        String url = "smartlook://sessions/" + sessionId;
        if (withCurrentTimestamp) {
            url += "?time=" + (System.currentTimeMillis() - sessionStart);
        }
        return url;
    }
}
