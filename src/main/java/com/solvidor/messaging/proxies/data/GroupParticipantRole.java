package com.solvidor.messaging.proxies.data;

import com.solvidor.messaging.GroupMemberRole;

/**
 * Mutable pairing of a user id with a group role; neither field is checked for null.
 */
public class GroupParticipantRole {
    private String userId;
    private GroupMemberRole role;

    public GroupParticipantRole(String userId, GroupMemberRole role) {
        this.userId = userId;
        this.role = role;
    }

    public GroupMemberRole getRole() {
        return role;
    }

    public String getUserId() {
        return userId;
    }

    public void setRole(GroupMemberRole role) {
        this.role = role;
    }

    public void setUserId(String id) {
        this.userId = id;
    }
}
