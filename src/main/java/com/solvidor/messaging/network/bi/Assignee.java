/*
 * Records one change of assignee: the old assignee, the new one and an assigner key. Each is
 * stored as a string and mapped to a snake_case JSON key. The values are fixed at construction and
 * are read only through getters.
 */
package com.solvidor.messaging.network.bi;

import serialization.JsonName;

public class Assignee {

    @JsonName("old_assignee")
    private final String oldAssignee;
    @JsonName("new_assignee")
    private final String newAssignee;
    @JsonName("assigner_key")
    private final String assignerKey;

    public Assignee(String oldAssignee, String newAssignee, String assignerKey) {
        this.oldAssignee = oldAssignee;
        this.newAssignee = newAssignee;
        this.assignerKey = assignerKey;
    }

    public String getAssignerKey() {
        return this.assignerKey;
    }

    public String getNewAssignee() {
        return this.newAssignee;
    }

    public String getOldAssignee() {
        return this.oldAssignee;
    }

    @Override
    public String toString() {
        return "Assignee(oldAssignee=" + this.getOldAssignee() + ", newAssignee=" + this.getNewAssignee() + ", assignerKey=" + this.getAssignerKey() + ")";
    }
}
