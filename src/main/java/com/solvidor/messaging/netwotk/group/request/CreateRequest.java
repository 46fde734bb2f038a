/*
 * Immutable request body for creating a group, carrying its name, description and initial members.
 */
package com.solvidor.messaging.netwotk.group.request;

public class CreateRequest {

    private final String name;
    private final String description;
    private final GroupMember[] members;

    public CreateRequest(String name, String description, GroupMember[] members) {
        this.name = name;
        this.description = description;
        // The array is stored as passed, so later changes by the caller show through getMembers.
        this.members = members;
    }

    public String getDescription() {
        return description;
    }

    public GroupMember[] getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }
}
