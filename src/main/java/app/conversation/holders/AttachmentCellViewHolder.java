/*
 * Shared base for attachment message cells. It keeps the downloader passed in at construction and
 * uses it to fetch a message's attachment. It also builds the outgoing attachment message from the
 * bound message's track id, row id, attachment and shared extras. Subclasses reach retryUpload
 * from their tap and placeholder paths.
 */
package app.conversation.holders;

import android.view.View;

import com.solvidor.messaging.MessagingManager;

import app.messaging.ConversationDestination;

import attachments.AttachmentDownloader;

import account.AccountManager;

import messages.ConversationInfo;
import messages.MessageProducer;

import messages2.Message2;

public abstract class AttachmentCellViewHolder extends MessageViewHolder {
    private AttachmentDownloader listener;

    AttachmentCellViewHolder(View itemView, AttachmentDownloader listener) {
        super(itemView);
        this.listener = listener;
    }

    protected void retryUpload(boolean userAction) {
        ConversationInfo messageInfo = getMessageInfo();
        String sender = getDisplayName();
        // Only a SENT message is fetched; every other state returns before the downloader runs.
        // The sender name is passed only for incoming messages and is null for outgoing ones.
        if (messageInfo.getMessageState() != ConversationInfo.MessageState.SENT) {
            return;
        }
        listener.downloadAttachment(MessagingManager.getInstance().getAuthorizationHeader(), messageInfo.getServerId(),
                messageInfo.isIncoming() ? sender : null,
                messageInfo.getAttachment(),
                userAction,
                MessagingManager.getInstance().getAttachmentsDirectory(),
                messageInfo.getSocialSenderId(),
                getMessageInfo().getMessageType());
    }

    @Override
    protected Message2 createAction(ConversationDestination streamDestination) {
        // Builds the message with the current account session, so a session must exist when this
        // runs.
        return new MessageProducer().produceAttachmentMessage(streamDestination,
                AccountManager.getInstance().getSession(),
                getMessageInfo().getTrackId(),
                getMessageInfo().getRowId(),
                getMessageInfo().getAttachment(),
                getMessageInfo().getSharedExtras());

    }
}
