/*
 * Idle kinds, each with an int code and a string name, looked up in both directions through maps
 * filled once from values().
 */
package com.solvidor.VOIPManagerAndroid;

import java.util.Hashtable;

public enum eIdleType {
    Idle_Simple     (0, "IdleSimple"),
    Idle_Transfer   (1, "IdleTransfer");

    private String mName;
    private int mType;

    private eIdleType(int type, String name) {
        mType = type;
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public String getString() {
        return mName;
    }
    
    private static final Hashtable<Integer, eIdleType> mIntMap = new Hashtable<Integer, eIdleType>();
    private static final Hashtable<String, eIdleType> mStringMap = new Hashtable<String, eIdleType>();

    static {
        for (eIdleType type : eIdleType.values()) {
            mIntMap.put(type.getType(), type);
            mStringMap.put(type.getString(), type);
        }
    }

    /**
     * Unknown codes return null.
     */
    public static eIdleType getType(int theInt) {
        return mIntMap.get(theInt);
    }

    /**
     * Unknown names return null. A null name throws NullPointerException, since Hashtable rejects
     * null keys.
     */
    public static eIdleType getType(String theStr) {
        return mStringMap.get(theStr);
    }
}
