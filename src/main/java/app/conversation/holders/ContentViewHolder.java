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
 * Message row that shows the message text; failed and paused rows resend that text; a long press
 * opens the message's actions.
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
        // a text has no attachment type: its long press opens the text form of the message sheet
        setAttachmentLongClick(cellContainer, listener, messageText.getContext(), null);
        setAttachmentLongClick(messageText, listener, messageText.getContext(), null);
    }

    @Override
    protected Message2 createAction(ConversationDestination info) {
        return new MessageProducer().produceTextMessage(info, getMessageInfo().getText(),
                AccountManager.getInstance().getSession(), getMessageInfo().getTrackId(),
                getMessageInfo().getExtras(), getMessageInfo().getSharedExtras(), getMessageInfo().getRowId());
    }
}
