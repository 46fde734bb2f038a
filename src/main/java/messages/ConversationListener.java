package messages;

import androidx.fragment.app.DialogFragment;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extraData.ExtraDataOption;

import contacts2.Contact;
import messages2.Message2;

/**
 * What the message rows of an open conversation ask of the screen that shows them.
 */
public interface ConversationListener {

    /** Downloads (or retries) a message's attachment. */
    void downloadAttachment(String trackId, String serverId, String sender, Attachment attachment, boolean userAction,
                             String conversationId, String socialSenderId, eMessageType messageType);

    /** Shows a dialog a row opened (message actions, failed-send choices). */
    void onMessageClicked(DialogFragment dialog);

    /** A long press on an attachment (type null: on a text message): its actions. */
    void onAttachmentLongPressed(long rowId, eAttachmentType type, InConversationInfo info, boolean fromCurrentUser, String senderName,
                           String date, int senderColor);

    /** The "new messages" separator was drawn. */
    void onNewMessagesSeparatorShown();

    /** A failed message (its row) was tapped: the choice to send it again or delete it. */
    void onFailedMessageClicked(Message2 message, long rowId);

    /** A failed message is sent again. */
    void onMessageResent(Message2 message);

    /** Scrolls to the message a reply quotes. */
    void onRepliedMessageClicked(String repliedMessageId, long date);

    /** A group member's avatar was tapped. */
    void onParticipantAvatarClicked(Contact contact, String source);

    /** A bot option was chosen. */
    void onExtraDataOptionSelected(ExtraDataOption option);
}
