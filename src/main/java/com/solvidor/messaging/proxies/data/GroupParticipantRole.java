/*
 * Mutable pairing of a user id with that user's role within a group; both fields can be replaced
 * after construction.
 */
package com.solvidor.messaging.proxies.data;

import com.solvidor.messaging.GroupRole;

public class GroupParticipantRole {
    private String userId;
    private GroupRole role;

    public GroupParticipantRole(String userId, GroupRole role) {
        this.userId = userId;
        this.role = role;
    }

    public GroupRole getRole() {
        return role;
    }

    public String getUserId() {
        return userId;
    }

    public void setRole(GroupRole role) {
        this.role = role;
    }

    public void setUserId(String id) {
        this.userId = id;
    }
}
