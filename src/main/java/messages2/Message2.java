/*
 * Holds one outgoing message, filled only through its Builder and delivered with send().
 * Attachment and extras fields are transient, so a serialized copy keeps only the plain fields.
 * Equality and hashing use just the row id, track id, body and destination.
 */
package messages2;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.SocialExtraData;
import com.solvidor.messaging.netwotk.extraData.ExtraData;
import com.solvidor.messaging.netwotk.extras.ExtrasData;

import java.io.Serializable;
import java.util.Objects;

/**
 * One outgoing message as the screens build it: text or attachment, from my number (or a company
 * number) to a destination. send() hands it to the messaging manager, which stores and uploads it.
 * A row id above -1 marks a resend of a stored row.
 */
public class Message2 implements Serializable {

    /**
     * -1 means a new message. A stored row's id marks a resend.
     */
    private long rowId = -1L;
    /**
     * Never null: the default is empty and setBody stores null as an empty string.
     */
    private String message = "";
    private String myNumber;
    private String destinationNumber;
    private String companyNumber;
    /**
     * On-net unless the builder sets otherwise.
     */
    private NetworkType2 sendType = NetworkType2.Onnet;
    private String trackId;
    private boolean phoneWithText;
    private boolean bot;
    private boolean social;
    /**
     * Transient, so a deserialized copy has a null attachment and hasAttachment() returns false.
     */
    private transient Attachment attachment;
    private transient ExtraData extraData;
    private transient SocialExtraData socialExtraData;
    private transient ExtrasData mentionsContacts;
    private transient ExtrasData userDataExtra;

    public static Builder builder() {
        return new Builder();
    }

    /** Sends a message with an attachment on a worker: sending makes its thumbnail, which reads the file (through Glide) off the main thread. */
    private static final java.util.concurrent.Executor ATTACHMENT_SENDS = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Attachment messages queue on a single-thread executor, so they go out one at a time in call
     * order and send() returns at once. Text messages are sent on the calling thread.
     */
    public void send() {
        if (attachment != null) {
            ATTACHMENT_SENDS.execute(() -> MessagingManager.getInstance().sendMessage(this));
        } else {
            MessagingManager.getInstance().sendMessage(this);
        }
    }

    public long getRowId() { return rowId; }

    public String getMessage() { return message; }

    public String getMyNumber() { return myNumber; }

    public String getDestinationNumber() { return destinationNumber; }

    public String getCompanyNumber() { return companyNumber; }

    public NetworkType2 getSendType() { return sendType; }

    public String getTrackId() { return trackId; }

    public boolean isPhoneWithText() { return phoneWithText; }

    public boolean isBot() { return bot; }

    public boolean isSocial() { return social; }

    public boolean hasAttachment() { return attachment != null; }

    public Attachment getAttachment() { return attachment; }

    public ExtraData getExtraData() { return extraData; }

    public SocialExtraData getSocialExtraData() { return socialExtraData; }

    public ExtrasData getMentionsContacts() { return mentionsContacts; }

    public ExtrasData getUserDataExtra() { return userDataExtra; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message2)) return false;
        Message2 other = (Message2) o;
        // Two messages with the same row id, track id, body and destination are equal even if
        // their sender, attachment or extras differ.
        return rowId == other.rowId && Objects.equals(trackId, other.trackId) && Objects.equals(message, other.message)
                && Objects.equals(destinationNumber, other.destinationNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal messages always share a hash code.
        return Objects.hash(rowId, trackId, message, destinationNumber);
    }

    @NonNull
    @Override
    public String toString() {
        // The body is left out, so the string shows only identifiers, routing and whether there is
        // an attachment.
        return "Message2(rowId=" + rowId + ", trackId=" + trackId + ", to=" + destinationNumber + ", sendType=" + sendType
                + ", hasAttachment=" + hasAttachment() + ")";
    }

    /**
     * Each setter writes into one Message2 and build() returns that same instance, so a setter
     * called after build() changes the message already returned.
     */
    public static class Builder {
        private final Message2 m = new Message2();

        public Builder setId(long rowId) { m.rowId = rowId; return this; }

        /**
         * Maps a null body to an empty string, keeping the message field non-null.
         */
        public Builder setBody(String body) { m.message = body == null ? "" : body; return this; }

        public Builder setFrom(String myNumber) { m.myNumber = myNumber; return this; }

        public Builder setTo(String destinationNumber) { m.destinationNumber = destinationNumber; return this; }

        public Builder setCompanyNumber(String companyNumber) { m.companyNumber = companyNumber; return this; }

        public Builder setNetworkType(NetworkType2 sendType) { m.sendType = sendType; return this; }

        public Builder setUuid(String trackId) { m.trackId = trackId; return this; }

        public Builder setPhoneWithText(boolean phoneWithText) { m.phoneWithText = phoneWithText; return this; }

        public Builder setBot(boolean bot) { m.bot = bot; return this; }

        public Builder setSocial(boolean social) { m.social = social; return this; }

        public Builder setAttachment(Attachment attachment) { m.attachment = attachment; return this; }

        public Builder setExtraData(ExtraData extraData) { m.extraData = extraData; return this; }

        public Builder setSocialExtraData(SocialExtraData socialExtraData) { m.socialExtraData = socialExtraData; return this; }

        public Builder setMentionsContacts(ExtrasData mentions) { m.mentionsContacts = mentions; return this; }

        public Builder setUserDataExtra(ExtrasData userDataExtra) { m.userDataExtra = userDataExtra; return this; }

        public Message2 build() { return m; }
    }
}
