/*
 * Per-message user states, used as UpdateMessagePayload's userStatus, with lookup by name or by
 * position.
 */
package com.solvidor.messaging.netwotk;

import androidx.annotation.NonNull;

public enum eRequestType {
    UNREAD,
    DELIVERED,
    READ,
    DELETE;

    private static final java.util.Hashtable<String, eRequestType> map = new java.util.Hashtable<>();

    static {
        for (eRequestType tmpType : java.util.EnumSet.allOf(eRequestType.class)) {
            map.put(tmpType.name(), tmpType);
        }
    }

    /**
     * Positions 0 to 3 map to UNREAD through DELETE; anything else gives defaultValue, which the
     * one-argument form sets to UNREAD.
     */
    public static eRequestType getByOrdinal(int index, eRequestType defaultValue) {
        eRequestType[] values = eRequestType.values();
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return defaultValue;
    }

    /**
     * An unknown name returns null, and a null name makes the Hashtable throw
     * NullPointerException.
     */
    public static eRequestType getType(@NonNull String type) {
        return map.get(type);
    }
    public static eRequestType getByOrdinal(int index) {
        return eRequestType.getByOrdinal(index, eRequestType.UNREAD);
    }
}
