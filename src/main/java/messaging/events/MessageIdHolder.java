/*
 * Immutable event wrapper carrying one message id, stored as given.
 */
package messaging.events;

public class MessageIdHolder {
    private final String messageId;

    public MessageIdHolder(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
