package app.groups;

import androidx.annotation.NonNull;

/**
 * Finds one stored message again: its row id, with the conversation and track id it had.
 */
public class MessageLookup {

    private final long rowId;
    private final String conversationId;
    private final String trackId;

    public MessageLookup(long rowId, String conversationId, String trackId) {
        this.rowId = rowId;
        this.conversationId = conversationId;
        this.trackId = trackId;
    }

    public long getRowId() { return rowId; }

    public String getConversationId() { return conversationId; }

    public String getTrackId() { return trackId; }

    @NonNull
    @Override
    public String toString() {
        return "MessageLookup(rowId=" + rowId + ", conversationId=" + conversationId + ", trackId=" + trackId + ")";
    }
}
