/*
 * Maps each availability state to a fixed integer code and back: the static block fills a lookup
 * map from every constant's code once the constants exist, and fromInt reads that map.
 */
package contacts2;

import androidx.collection.ArrayMap;

import java.util.Map;

public enum Availability {
    AVAILABLE(1),
    NOT_AVAILABLE(2);

    private int _value;

    private static final Map<Integer, Availability> map = new ArrayMap<>(values().length);

    Availability(int value) {
        this._value = value;
    }

    static {
        for (Availability availability : Availability.values()) {
            map.put(availability.getIntValue(), availability);
        }
    }

    /**
     * Only 1 and 2 resolve; any other code, such as 3, throws RuntimeException.
     */
    public static Availability fromInt(int i) {
        Availability availability = map.get(i);
        if (availability == null)
            throw new RuntimeException("No corresponding value for: " + i);
        return availability;
    }

    public int getIntValue() {
        return _value;
    }

    public String getStringifiedIntValue() {
        return String.valueOf(_value);
    }
}
