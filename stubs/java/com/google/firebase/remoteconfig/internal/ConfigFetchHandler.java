// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here):
// the default fetch timeout the app's FetchSettings starts from.
package com.google.firebase.remoteconfig.internal;

public final class ConfigFetchHandler {
    /** Default time a fetch may take, in seconds. */
    public static final long DEFAULT_FETCH_TIMEOUT_IN_SECONDS = 60L;

    private ConfigFetchHandler() {
    }
}
