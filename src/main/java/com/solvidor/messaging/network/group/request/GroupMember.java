package com.solvidor.messaging.network.group.request;

import model.GroupRole;

import lombok.Data;

/**
 * displayName - The user display name
 * role        - The group role
 */
@Data
public class GroupMember {

    private final String displayName;
    private final GroupRole role;

    public String toString() {
        return "GroupMember{" +
                "displayName='" + displayName + '\'' +
                ", role='" + role + '\'' +
                '}';
    }
}
