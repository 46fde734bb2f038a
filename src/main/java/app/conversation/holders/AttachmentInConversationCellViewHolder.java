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
 * Message row for an attachment of a kind with no row of its own: shows the file's name; failed
 * and paused rows send the attachment again.
 */
class AttachmentInConversationCellViewHolder extends MessageViewHolder {

    private final TextView messageText;

    AttachmentInConversationCellViewHolder(View view) {
        super(view);
        messageText = view.findViewById(R.id.in_conversation_message_text);
    }

    @Override
    protected void bindContent(ConversationListener listener, String[] conversationParticipants, boolean themeChanged) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(getMessageInfo().getAttachment().getFileName());
    }

    @Override
    protected Message2 createAction(ConversationDestination info) {
        return new MessageProducer().produceAttachmentMessage(info, AccountManager.getInstance().getSession(),
                getMessageInfo().getTrackId(), getMessageInfo().getRowId(), getMessageInfo().getAttachment(),
                getMessageInfo().getSharedExtras());
    }
}
