/*
 * Holds one member of a group chat as seen from the local user: its extension, the contact
 * resolved for it if any, whether it is the local user, and its GroupRole. Instances are made
 * directly or through the nested builder, which collects the same four values and passes them to
 * the constructor on build. Role checks compare the role by identity, so a null role counts as
 * neither owner nor admin.
 */
package com.solvidor.timetocall.messaging.groups;

import androidx.annotation.NonNull;

import com.solvidor.messaging.GroupRole;

import contacts2.Contact;

import java.io.Serializable;

public class GroupParticipant implements Serializable {

    private final String extension;
    private Contact contact;
    /**
     * Boxed, so it is null when never set, and isYou() returns it as is.
     */
    private Boolean isYou;
    private GroupRole role;

    public GroupParticipant(String extension, Contact contact, Boolean isYou, GroupRole role) {
        this.extension = extension;
        this.contact = contact;
        this.isYou = isYou;
        this.role = role;
    }

    public static GroupParticipantBuilder builder() {
        return new GroupParticipantBuilder();
    }

    public Contact getContact() {
        return contact;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Returns a boxed Boolean that is never null, unlike isYou().
     */
    public Boolean isAdmin() {
        return GroupRole.ADMINISTRATOR == role;
    }

    public boolean isOwner() {
        return GroupRole.OWNER == role;
    }

    public Boolean isYou() {
        return isYou;
    }

    public GroupRole getRole() {
        return role;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the contact part when no contact is known, and shows the role as two flags
        // instead of the enum. For example, a member who is the owner and has no contact gives
        // "GroupParticipant(extension=123, isAdmin=false, isOwner=true, isYou=false)".
        StringBuilder buffer = new StringBuilder()
                .append("GroupParticipant(")
                .append("extension=").append(extension);
        if (contact != null) {
            buffer.append(", contact=").append(contact);
        }
        return buffer.append(", isAdmin=").append(GroupRole.ADMINISTRATOR == role)
                .append(", isOwner=").append(GroupRole.OWNER == role)
                .append(", isYou=").append(isYou)
                .append(")")
                .toString();
    }

    /**
     * Fields start as null, so build() with no setters called gives a participant whose four
     * values are all null.
     */
    public static class GroupParticipantBuilder {
        private String extension;
        private Contact contact;
        private Boolean isYou;
        private GroupRole role;

        public GroupParticipant build() {
            return new GroupParticipant(extension, contact, isYou, role);
        }

        public GroupParticipantBuilder setContact(Contact contact) {
            this.contact = contact;
            return this;
        }

        public GroupParticipantBuilder setExtension(String extension) {
            this.extension = extension;
            return this;
        }

        public GroupParticipantBuilder setIsYou(Boolean isYou) {
            this.isYou = isYou;
            return this;
        }

        public GroupParticipantBuilder setRole(GroupRole role) {
            this.role = role;
            return this;
        }
    }
}
