package com.solvidor.messaging.netwotk.bi;

/**
 * Body of a conversation update (CONVERSATION_UPDATE message or bus event): the two ends of the
 * conversation and its assignee change.
 */
@lombok.Getter
@lombok.ToString
public class ConversationUpdateDataPayload {

    private final String from;

    private final String to;

    private final Assignee assignee;

    public ConversationUpdateDataPayload(String from, String to, Assignee assignee) {
        this.from = from;
        this.to = to;
        this.assignee = assignee;
    }
}
