/*
 * Lists send and delivery states, with lookup by name or by position; the nested eErrorCode holds
 * the one error code that SendMessageResponse recognizes.
 */
package com.solvidor.messaging.netwotk;

import androidx.annotation.NonNull;

public enum eProcessStatus {
    NOT_PROCESS_STATUS,
    NO_UPDATES_NEEDED,
    SEND,
    SENT,
    RECEIVED,
    PENDING,
    SUCCESS,
    FAILED,
    SEND_FAILED,
    CREDIT_FAILED,
    CHARGE_FAILED,
    DELIVERED,
    UNDELIVERABLE,
    QUEUED,
    OUTSIDE_OF_THE_ALLOWED_WINDOW;

    /**
     * Filled once in the static block with every constant's name. A Hashtable rejects null keys,
     * so getType(null) throws NullPointerException, and an unknown name returns null.
     */
    private static final java.util.Hashtable<String, eProcessStatus> map = new java.util.Hashtable<>();

    static {
        for (eProcessStatus tmpType : java.util.EnumSet.allOf(eProcessStatus.class)) {
            map.put(tmpType.name(), tmpType);
        }
    }

    /**
     * Out-of-range positions such as -1 or 15 give defaultValue; the one-argument form uses FAILED
     * as the default.
     */
    public static eProcessStatus getByOrdinal(int index, eProcessStatus defaultValue) {
        eProcessStatus[] values = eProcessStatus.values();
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return defaultValue;
    }

    public static eProcessStatus getType(@NonNull String type) {
        return map.get(type);
    }
    public static eProcessStatus getByOrdinal(int index) {
        return eProcessStatus.getByOrdinal(index, eProcessStatus.FAILED);
    }

    public enum eErrorCode {
        OUTSIDE_OF_THE_ALLOWED_WINDOW
    }
}
