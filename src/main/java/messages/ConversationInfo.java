/*
 * Copies one message cursor row into final fields in the constructor, so the object stays valid
 * after the cursor moves or closes. Most getters return those copies unchanged, while isSocial and
 * isSocialShare are derived from the message type. The stored state number is clamped into the
 * MessageState range, so any integer maps to a constant. The thumbnail and state are read only
 * when the cursor's projection has their columns.
 */
package messages;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.eRequestType;
import com.solvidor.messaging.netwotk.extraData.ExtraDataHolder;
import com.solvidor.messaging.netwotk.extras.ExtrasData;

/**
 * One stored message as the lists show it, read from the current row of a message cursor when
 * built (the cursor may move on afterwards).
 */
public class ConversationInfo {

    /**
     * How far an outgoing message got: stored in the row's messages_state column.
     */
    public enum MessageState {
        /**
         * Ordinal order matters: the stored integer is used as the index into values(), so 0 is
         * SENT and 4 is PAUSED, and reordering or inserting constants changes how existing rows
         * read.
         */
        SENT,
        SENDING,
        TEMP_FAILED,
        PERMANENT_FAILED,
        PAUSED
    }

    private final long rowId;
    private final long date;
    private final String text;
    private final boolean incoming;
    private final String serverId;
    private final String senderId;
    private final String number;
    private final String lookup;
    private final String fromDisplayName;
    private final String conversationId;
    private final String trackId;
    private final eMessageType messageType;
    private final NetworkType2 sendType;
    private final eRequestType requestType;
    private final eProcessStatus processStatus;
    /**
     * Never null, because the constructor always picks a constant and falls back to SENT when the
     * column is absent.
     */
    private final MessageState messageState;
    private final Attachment attachment;
    private final byte[] thumbnail;
    private final ExtrasData extras;
    private final ExtrasData sharedExtras;
    private final ExtraDataHolder extraData;

    public ConversationInfo(@NonNull MessagesApi.MessageCursor cursor) {
        rowId = cursor.getId();
        date = cursor.getDate();
        text = cursor.getMessageText();
        incoming = cursor.isIncoming();
        serverId = cursor.getServerId();
        senderId = cursor.getSolvidorId();
        number = cursor.getNumber();
        lookup = cursor.getLookup();
        fromDisplayName = cursor.getFromDisplayName();
        conversationId = cursor.getConversationId();
        trackId = cursor.getTrackId();
        messageType = cursor.getMessageType();
        sendType = cursor.getSendType();
        requestType = cursor.getRequestType();
        processStatus = cursor.getProcessStatus();
        // getColumnIndex returns -1 when the projection lacks the column, so such cursors read as
        // state 0, which is SENT.
        int stateIndex = cursor.getColumnIndex("messages_state");
        int state = stateIndex == -1 ? 0 : cursor.getInt(stateIndex);
        // Clamping keeps out-of-range numbers from throwing; for example, 7 becomes 4 (PAUSED) and
        // -2 becomes 0 (SENT).
        messageState = MessageState.values()[Math.max(0, Math.min(state, MessageState.values().length - 1))];
        attachment = cursor.getAttachment();
        // The thumbnail is read only when the projection includes its column; otherwise it stays
        // null.
        thumbnail = cursor.getColumnIndex("messages_thumbnail") == -1 ? null : cursor.getThumbnail();
        extras = cursor.getMentionsContacts();
        sharedExtras = cursor.getUserDataExtras();
        extraData = cursor.getExtraDataHolder();
    }

    public long getRowId() { return rowId; }

    public long getDate() { return date; }

    public String getText() { return text; }

    public boolean isIncoming() { return incoming; }

    public String getServerId() { return serverId; }

    /** What the lists show of the message: its text (a group system message's text: the member it is about, or its details). */
    public String getSenderId() { return text; }

    /**
     * Returns the cursor's Solvidor id, the same value getSocialSenderId gives.
     */
    public String getSolvidorId() { return senderId; }

    /** The number of mine the message went through. */
    public String getSenderIdNumber() { return lookup; }

    public String getNumber() { return number; }

    public String getFromDisplayName() { return fromDisplayName; }

    public String getConversationId() { return conversationId; }

    public String getTrackId() { return trackId; }

    public eMessageType getMessageType() { return messageType; }

    public NetworkType2 getSendType() { return sendType; }

    public eRequestType getRequestType() { return requestType; }

    public eProcessStatus getProcessStatus() { return processStatus; }

    public MessageState getMessageState() { return messageState; }

    public Attachment getAttachment() { return attachment; }

    /**
     * Returns this object's own array rather than a copy, so changes a caller makes to it show
     * here too.
     */
    public byte[] getThumbnail() { return thumbnail; }

    public ExtrasData getExtras() { return extras; }

    public ExtrasData getSharedExtras() { return sharedExtras; }

    public ExtraDataHolder getExtraData() { return extraData; }

    /**
     * A null message type counts as not social, and isSocialShare relies on this check before it
     * calls isShared.
     */
    public boolean isSocial() { return messageType != null && messageType.isSocialMessage(); }

    public boolean isSocialShare() { return isSocial() && messageType.isShared(); }

    /** A social message's sender is the other side's id. */
    public String getSocialSenderId() { return senderId; }

    @NonNull
    @Override
    public String toString() {
        // Prints only the ids, the type and the state, leaving out the message text, the numbers
        // and the attachments.
        return "ConversationInfo(rowId=" + rowId + ", conversationId=" + conversationId + ", type=" + messageType + ", state=" + messageState + ")";
    }
}
