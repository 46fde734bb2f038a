/*
 * Describes one group member, Serializable and readable by Gson, with a user id, display name,
 * role, mute setting and an active flag fixed at construction. Equality and hashing both use only
 * the display name, so two entries with different user ids but the same name count as equal in
 * sets and maps.
 */
package com.solvidor.messaging.proxies.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import com.solvidor.messaging.GroupRole;

import app.util.StringUtils;

import java.io.Serializable;

public class ContactDetailsGroup implements Serializable {

    @Expose
    private String userId;

    @Expose
    private String displayName;

    @Expose
    private GroupRole role;

    /**
     * Not set by the constructor, so it stays null until setMuteNotify is called.
     */
    @Expose
    private String muteNotify;
    private final boolean mIsActive;

    @Override
    public boolean equals(Object o) {
        if(o instanceof ContactDetailsGroup) {
            return StringUtils.equalsNullSafe(((ContactDetailsGroup) o).displayName, this.displayName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.displayName.hashCode();
    }

    public ContactDetailsGroup(@NonNull String pUserId, @NonNull final String pDN, final boolean pIsOwner, final boolean pIsActive, @NonNull GroupRole pRole) {
        userId = pUserId;
        displayName = pDN;
        role = pRole;
        mIsActive = pIsActive;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setRole(GroupRole role) {
        this.role = role;
    }

    public GroupRole getRole() {
        return role;
    }

    public String getMuteNotify() {
        return muteNotify;
    }

    public void setMuteNotify(final String muteNotify) {
        this.muteNotify = muteNotify;
    }
}
