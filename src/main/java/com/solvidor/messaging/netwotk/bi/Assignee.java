/*
 * Immutable Gson model of a reassignment: the previous assignee, the new assignee and the
 * assigner's key, read and written under snake_case JSON keys.
 */
package com.solvidor.messaging.netwotk.bi;

import com.google.gson.annotations.SerializedName;

@lombok.Getter
@lombok.ToString
public class Assignee {

    @SerializedName("old_assignee")
    private final String oldAssignee;

    @SerializedName("new_assignee")
    private final String newAssignee;

    @SerializedName("assigner_key")
    private final String assignerKey;

    public Assignee(String oldAssignee, String newAssignee, String assignerKey) {
        this.oldAssignee = oldAssignee;
        this.newAssignee = newAssignee;
        this.assignerKey = assignerKey;
    }
}
