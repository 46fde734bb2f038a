package messages;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;

/**
 * A message row of the open conversation.
 */
public class InConversationInfo extends ConversationInfo {

    public InConversationInfo(@NonNull MessagesApi.MessageCursor cursor) {
        super(cursor);
    }
}
