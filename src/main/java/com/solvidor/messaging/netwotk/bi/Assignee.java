package com.solvidor.messaging.netwotk.bi;

import ac.c_2;

/**
 * Immutable holder; any of the three values may be null, as nothing is checked.
 */
@lombok.Getter
@lombok.ToString
public class Assignee {

    @c_2("old_assignee")
    private final String oldAssignee;

    @c_2("new_assignee")
    private final String newAssignee;

    @c_2("assigner_key")
    private final String assignerKey;

    public Assignee(String oldAssignee, String newAssignee, String assignerKey) {
        this.oldAssignee = oldAssignee;
        this.newAssignee = newAssignee;
        this.assignerKey = assignerKey;
    }
}
