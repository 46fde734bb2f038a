/*
 * Immutable bus event carrying the MessageLookup of a message whose send failed. toString embeds
 * the lookup's own toString.
 */
package messaging.events;

import app.groups.MessageLookup;

public class SendMessageFailedNotification {


    private final MessageLookup messageLookup;

    public SendMessageFailedNotification(MessageLookup messageLookup) {
        this.messageLookup = messageLookup;
    }

    public MessageLookup getMessageLookup() {
        return messageLookup;
    }


    @Override
    public String toString() {
        return "SendMessageFailedNotification(messageLookup=" + this.getMessageLookup() + ")";
    }
}
