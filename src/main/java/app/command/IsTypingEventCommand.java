/*
 * An account command holding one typing notice; execute forwards its fields, together with the
 * account data, to MessagesManager.sendIsTypingEvent.
 */
package app.command;

import androidx.annotation.NonNull;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.MessagesManager;

/**
 * Tells the other side of a conversation that I started or stopped typing.
 */
public class IsTypingEventCommand implements AccountCommand {

    private String fromDisplayName;
    private String conversationId;
    private String toUserKey;
    private boolean typing;
    private boolean group;
    private String trackId;

    @Override
    public void execute(@NonNull MessagesManager repository, @NonNull IAccountData accountData) {
        // The account data goes between typing and group in the repository's argument order.
        repository.sendIsTypingEvent(fromDisplayName, conversationId, toUserKey, typing, accountData, group, trackId);
    }

    /**
     * Lets the track id change after build(), since the builder hands back this same object.
     */
    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the display name, the user key and the track id.
        return "IsTypingEventCommand(conversationId=" + conversationId + ", typing=" + typing + ", group=" + group + ")";
    }

    public static class IsTypingEventCommandBuilder {
        /**
         * Each setter writes straight into this one instance and build() returns it, so calling
         * build() twice gives the same object and later setter calls change a command already
         * built.
         */
        private final IsTypingEventCommand c = new IsTypingEventCommand();

        public IsTypingEventCommandBuilder fromDisplayName(String v) { c.fromDisplayName = v; return this; }

        public IsTypingEventCommandBuilder conversationId(String v) { c.conversationId = v; return this; }

        public IsTypingEventCommandBuilder toUserKey(String v) { c.toUserKey = v; return this; }

        public IsTypingEventCommandBuilder typing(boolean v) { c.typing = v; return this; }

        public IsTypingEventCommandBuilder group(boolean v) { c.group = v; return this; }

        public IsTypingEventCommandBuilder trackId(String v) { c.trackId = v; return this; }

        public IsTypingEventCommand build() { return c; }
    }
}
