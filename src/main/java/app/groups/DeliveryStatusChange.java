/*
 * Carries the conversation id, local message id and server id of a message whose delivery state
 * changed; Lombok generates the all-argument constructor, the getters and value-based equals and
 * hashCode.
 */
package app.groups;

import android.text.TextUtils;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Container for the data on a message for which the delivery state was changed.
 */
@AllArgsConstructor
@Getter
@EqualsAndHashCode
public class DeliveryStatusChange {
    /**
     * Lombok's NonNull makes the generated constructor throw NullPointerException on null, so use
     * empty strings instead.
     */
    @NonNull
    private final String conversationId;
    private final long messageId;
    @NonNull
    private final String serverId;

    /**
     * Sentinel with empty ids and message id -1; isConversationIdEmpty returns true for it.
     */
    public static DeliveryStatusChange empty() {
        return new DeliveryStatusChange("", -1, "");
    }

    public boolean isConversationIdEmpty() {
        return TextUtils.isEmpty(conversationId);
    }

    @Override
    public String toString() {
        return "DeliveryStatusChangeContainer(conversationId=" + getConversationId() + ", messageId=" + getMessageId() + ", serverId=" + getServerId() + ")";
    }
}
