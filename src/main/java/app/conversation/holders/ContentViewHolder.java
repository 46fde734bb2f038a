package app.conversation.holders;

import android.view.View;
import android.widget.TextView;

import com.vocalocity.Administration.R;

import account.AccountManager;
import app.messaging.ConversationDestination;
import messages.ConversationListener;
import messages.MessageProducer;
import messages2.Message2;

/**
 * Message row that shows the message text; failed and paused rows resend that text.
 */
public class ContentViewHolder extends MessageViewHolder {

    private final TextView messageText;

    ContentViewHolder(View view) {
        super(view);
        messageText = view.findViewById(R.id.in_conversation_message_text);
    }

    @Override
    protected void bindContent(ConversationListener listener, String[] conversationParticipants, boolean themeChanged) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(getMessageInfo().getText());
    }

    @Override
    protected Message2 createAction(ConversationDestination info) {
        return new MessageProducer().produceTextMessage(info, getMessageInfo().getText(),
                AccountManager.getInstance().getSession(), getMessageInfo().getTrackId(),
                getMessageInfo().getExtras(), getMessageInfo().getSharedExtras());
    }
}
