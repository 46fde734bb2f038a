/*
 * Enum of two sync states, each with a fixed integer value, plus a reverse lookup from that value
 * built once in a static block after the constants exist.
 */
package contacts2;

import androidx.collection.ArrayMap;

import java.util.Map;

public enum SyncState {
    SYNCED(1),
    NOT_SYNCED(2);

    private int intValue;
    private static final Map<Integer, SyncState> map = new ArrayMap<>(SyncState.values().length);

    static {
        for (SyncState pt : SyncState.values()) {
            map.put(pt.getIntValue(), pt);
        }
    }

    SyncState(int value) {
        this.intValue = value;
    }

    public static SyncState fromInt(int value) {
        SyncState pt = map.get(value);
        if (pt == null) {
            // For example fromInt(2) returns NOT_SYNCED, while fromInt(0) throws.
            throw new RuntimeException("No corresponding value for: " + value);
        }
        return pt;
    }

    public int getIntValue() {
        return this.intValue;
    }

    public String getStringifiedIntValue() {
        return String.valueOf(this.intValue);
    }
}
