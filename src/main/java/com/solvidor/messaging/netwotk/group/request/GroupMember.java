/*
 * Member to add with a role; @Data generates constructor, getters, equals and hashCode, while
 * toString is custom.
 */
package com.solvidor.messaging.netwotk.group.request;

import com.solvidor.messaging.GroupRole;

import lombok.Data;

@Data
public class GroupMember {

    private final String displayName;
    private final GroupRole role;

    @Override
    public String toString() {
        return "GroupMember{displayName='" + displayName + "', role='" + role + "'}";
    }
}
