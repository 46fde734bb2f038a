// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here):
// one value, with where it came from.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    /** No value is set for the key: the typed getters return the type's zero value. */
    public static final int VALUE_SOURCE_STATIC = 0;
    /** The value came from the last activated fetch. */
    public static final int VALUE_SOURCE_REMOTE = 2;

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public String asString() {
        return value == null ? "" : value;
    }

    public boolean asBoolean() {
        String s = asString().trim().toLowerCase();
        return s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("on");
    }

    public long asLong() {
        try {
            return Long.parseLong(asString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double asDouble() {
        try {
            return Double.parseDouble(asString().trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
