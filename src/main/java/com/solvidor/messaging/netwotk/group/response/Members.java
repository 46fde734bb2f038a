/*
 * Mutable bean describing one member of a returned group, with every field kept as a string,
 * including role and mute setting, exposed through plain getters and setters.
 */
package com.solvidor.messaging.netwotk.group.response;

public class Members {

    private String displayName;
    /**
     * Held as text, not a boolean, so any parsing of its value is left to callers.
     */
    private String muteNotify;
    private String role;
    private String userId;

    public Members() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMuteNotify() {
        return muteNotify;
    }

    public String getRole() {
        return role;
    }

    public String getUserId() {
        return userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMuteNotify(String muteNotify) {
        this.muteNotify = muteNotify;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ClassPojo [userId = " + userId + ", muteNotify = " + muteNotify + ", role = " + role + ", displayName = " + displayName + "]";
    }
}
