/*
 * Immutable holder of a single display name, set once in the constructor.
 */
package com.solvidor.messaging.netwotk.group.response;

public class CreateRequestMember {

    private final String displayName;

    public CreateRequestMember(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

}
