package messages2;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration;

/**
 * The mute state of one conversation, read from and written to the messaging manager's
 * conversation store.
 */
public class ConversationMute {

    private final String conversationId;

    public ConversationMute(@NonNull String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isMuted() {
        return MessagingManager.getInstance().getConversationStore().isMuted(conversationId);
    }

    public void mute(@NonNull eMuteDuration duration) {
        MessagingManager.getInstance().getConversationStore().setMute(conversationId, duration);
    }

    public void setMuteDuration(@NonNull eMuteDuration duration) {
        mute(duration);
    }

    /** The conversation's assignee alias, kept with its mute state. */
    public String getAssigneeAlias() {
        return MessagingManager.getInstance().getConversationStore().getAlias(conversationId);
    }
}
