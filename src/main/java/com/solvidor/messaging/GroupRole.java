package com.solvidor.messaging;

import app.serialization.EnumValue;

public enum GroupRole {

    /**
     * The group owner.
     */
    @EnumValue("OWNER")
    OWNER,

    /**
     * A user having administration rights.
     */
    @EnumValue("ADMINISTRATOR")
    ADMINISTRATOR,

    /**
     * A regular user.
     */
    @EnumValue("MEMBER")
    MEMBER;


    /**
     * Matching ignores case, and any other string maps to MEMBER. A null role throws
     * NullPointerException.
     */
    public static GroupRole getType(String role) {
        if (role.equalsIgnoreCase("OWNER")) {
            return OWNER;
        } else if (role.equalsIgnoreCase("ADMINISTRATOR")) {
            return ADMINISTRATOR;
        }
        return MEMBER;
    }
}
