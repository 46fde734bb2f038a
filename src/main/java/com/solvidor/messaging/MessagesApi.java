/*
 * Declares the read side of the messaging module: running a query command into a typed message
 * cursor, counting unread messages, reaching the attachment manager, and reading the latest
 * message and sync state. MessageCursor adds typed getters over a Cursor row, so callers read
 * message fields without column names. MessageDetailsCursor extends it with title, subtitle,
 * sender and version.
 */
package com.solvidor.messaging;

import android.database.Cursor;

import androidx.annotation.NonNull;

import attachments.AttachmentManager;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.commands.UnreadMessagesCountCommand;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.eRequestType;
import com.solvidor.messaging.netwotk.eTextFormat;
import com.solvidor.messaging.netwotk.extraData.ExtraDataHolder;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import app.command.QueryCommand;
import messages2.UnreadCounter;

public interface MessagesApi {

	@NonNull
	MessageCursor queryMessage(@NonNull QueryCommand command);

	@NonNull
	UnreadCounter executeUnreadMessagesCount(UnreadMessagesCountCommand command);

	AttachmentManager getAttachmentManager();

	/**
	 * Each getter reads the row the cursor is on, so callers position the cursor first.
	 * MessagesCursorImpl decodes enum fields from stored integers or strings and parses JSON
	 * columns on every call.
	 */
	interface MessageCursor extends Cursor {
        long getId();

        boolean isRead();

        boolean isIncoming();

        boolean isSystemMessage();

        boolean hasAttachment();

        boolean hasLinkPreview();

        /**
         * In MessagesCursorImpl this is a stored value set through setStartingPosition, defaulting
         * to 0; reading it does not move the cursor.
         */
        int getStartingPosition();

        eProcessStatus getProcessStatus();

        long getDate();

        String getNumber();

        String getMessageText();

        String getFromDisplayName();

        String getServerId();

        String getSolvidorId();

        String getLinkPreviewUrl();

        String getLinkPreviewTitle();

        String getLinkPreviewDescription();

        byte[] getLinkPreviewImage();

        byte[] getLinkPreviewFavicon();

        ExtraDataHolder getExtraDataHolder();

        String getSystemMessageData();

        String getLookup();

        byte[] getThumbnail();

        /**
         * Creates Attachment using this MessageCursor data <p>
         * This method may return null
         *
         * @return Attachment
         */
        Attachment getAttachment();

        // Returns the messages mentions contacts if we have. Can be null
        ExtrasData getMentionsContacts();

        // Returns the user data extras if we have. Can be null
        ExtrasData getUserDataExtras();

        String getTrackId();

        NetworkType2 getSendType();

        eMessageType getMessageType();

        eRequestType getRequestType();

        String getConversationId();

        eTextFormat getTextFormat();
    }

    /**
     * The richer cursor form that getLatestMessage returns, adding display fields on top of
     * MessageCursor.
     */
    interface MessageDetailsCursor extends MessageCursor {
        String getMessageTitle();

        String getMessageSubtitle();

        String getMessageSender();

        int getMessageVersion();
    }

    void setActiveConversation(String conversationId);

    UnreadCounter getMessageSyncCommand();

    MessageDetailsCursor getLatestMessage();

    boolean isSyncing();
}
