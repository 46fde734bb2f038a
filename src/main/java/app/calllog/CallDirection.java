/*
 * Maps call directions to stored integer codes and back; the codes 0 and 1 equal the constants'
 * ordinals.
 */
package app.calllog;

import java.util.EnumSet;
import java.util.Hashtable;

public enum CallDirection {
    Incoming(0),
    Outgoing(1);

    private int type;
    private static final Hashtable<Integer, CallDirection> mMap = new Hashtable<>();
    static {
        for (CallDirection directionType : EnumSet.allOf(CallDirection.class)) {
            mMap.put(directionType.getType(), directionType);
        }
    }

    CallDirection(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null for any code with no constant, such as 5.
     */
    public static CallDirection getType(int type) {
        return mMap.get(type);
    }
}
