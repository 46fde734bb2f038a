package messages;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;

import java.io.Serializable;

/**
 * A message row of the open conversation (handed to its long-press sheet in the sheet's arguments).
 */
public class InConversationInfo extends ConversationInfo implements Serializable {

    public InConversationInfo(@NonNull MessagesApi.MessageCursor cursor) {
        super(cursor);
    }
}
