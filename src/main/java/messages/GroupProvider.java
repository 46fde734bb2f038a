package messages;

import androidx.annotation.NonNull;

import com.solvidor.messaging.GroupData;

import app.messaging.ConversationDestination;
import app.typing.TypingScheduler;
import messages2.Message2;

/**
 * The screen that hosts a conversation: it decides whether a message may be sent (and sends it),
 * hears of a changed sending number, and gives the typing scheduler and the group's data.
 */
public interface GroupProvider {
    boolean canSendMessage(@NonNull Message2 message, @NonNull ConversationDestination destination);

    void onNumberChanged(@NonNull String numberId, String number);

    TypingScheduler getTypingScheduler(ConversationDestination destination);

    GroupData getGroupData();
}
