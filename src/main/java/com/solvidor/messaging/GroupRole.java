/*
 * Defines the three group roles and maps role names to them.
 */
package com.solvidor.messaging;

import com.google.gson.annotations.SerializedName;

public enum GroupRole {

    /**
     * The group owner.
     */
    @SerializedName("OWNER")
    OWNER,

    /**
     * A user having administration rights.
     */
    @SerializedName("ADMINISTRATOR")
    ADMINISTRATOR,

    /**
     * A regular user.
     */
    @SerializedName("MEMBER")
    MEMBER;


    /**
     * Matches case-insensitively, so "owner" gives OWNER; any other text, including empty, gives
     * MEMBER, and a null role throws NullPointerException.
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
