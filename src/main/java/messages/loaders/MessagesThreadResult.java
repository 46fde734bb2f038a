package messages.loaders;

import app.messages.diff.MessagesDiffsContainer;

import com.solvidor.messaging.GroupData;

/**
 * Carries MessagesThreadLoader output to the UI: the diff container with its cursor, group data or
 * null for one-to-one conversations, and the focus position, which is -1 when none was found. The
 * constructor is package-private, so only the loaders package creates it.
 */
public class MessagesThreadResult {

    private final MessagesDiffsContainer  messages;
    private final GroupData               group;
    private final int                     focusPosition;

    MessagesThreadResult( MessagesDiffsContainer messages, GroupData group, String conversationId, int position ) {

        this.messages    = messages;
        this.group      = group;
        this.focusPosition = position;
    }

    public MessagesDiffsContainer getMessages() {

        return this.messages;
    }

    public GroupData getGroup() {

        return this.group;
    }

    public int getFocusPosition() {
        return focusPosition;
    }
}
