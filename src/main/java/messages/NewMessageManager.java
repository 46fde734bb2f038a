package messages;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;

/**
 * Finds where the new (unread incoming) messages of a conversation start, so the list can draw its
 * "new messages" separator above the oldest of them. The date is kept once found, so messages read
 * while the conversation is open keep their separator.
 */
public class NewMessageManager {

    private long oldestNewMessageDate = -1;

    public long getOldestNewMessageDate() {
        return oldestNewMessageDate;
    }

    /**
     * Reads the oldest unread incoming message date from the cursor; the cursor's position is kept.
     */
    public void calcOldestNewMessageDate(@NonNull MessagesApi.MessageCursor messages) {
        if (oldestNewMessageDate != -1) {
            return;
        }
        int position = messages.getPosition();
        if (messages.moveToFirst()) {
            do {
                if (messages.isIncoming() && !messages.isRead()) {
                    oldestNewMessageDate = messages.getDate();
                    break;
                }
            } while (messages.moveToNext());
        }
        messages.moveToPosition(position);
    }

}
