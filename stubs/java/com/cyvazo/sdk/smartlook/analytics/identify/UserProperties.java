// Stand-in for the session-recording SDK's user properties (the SDK itself is not here).
package com.cyvazo.sdk.smartlook.analytics.identify;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserProperties {
    private final Map<String, String> values = new LinkedHashMap<>();

    public UserProperties putName(String name) {
        return put("name", name, false);
    }

    /** A value put with immutable true keeps its first value. */
    public UserProperties put(String key, String value, boolean immutable) {
        if (!immutable || !values.containsKey(key)) {
            values.put(key, value);
        }
        return this;
    }

    public String get(String key) {
        return values.get(key);
    }
}
