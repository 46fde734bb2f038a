/*
 * Wraps a database Cursor over message rows and exposes each column through the typed
 * MessageCursor getters. The constructor resolves every column index once by name, storing -1 for
 * columns the query did not return; getters then read the current row by those indices. Enum
 * fields are decoded from stored ordinals or strings. The extra-data, mentions and user-data
 * columns hold JSON that Gson parses again on every call, with parse failures logged and turned
 * into null. For bot feedback rows with no text, the message text comes from the first option in
 * the bot extra data.
 */
package com.solvidor.messaging;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import attachments.AttachmentManager;
import com.google.gson.Gson;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.AttachmentFactory;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.eRequestType;
import com.solvidor.messaging.netwotk.eTextFormat;
import com.solvidor.messaging.netwotk.extraData.ExtraDataBotSMS;
import com.solvidor.messaging.netwotk.extraData.ExtraDataHolder;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.netwotk.extras.Mentions;
import com.solvidor.messaging.netwotk.extras.UserDataExtras;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;

class MessagesCursorImpl extends CursorWrapper implements MessagesApi.MessageCursor {

	/**
	 * Only stored for callers through setStartingPosition and getStartingPosition; nothing in this
	 * class moves the cursor to it.
	 */
	private int startingPosition = 0;

	// Column indices
	private final int idxId;
	private final int idxDate;
	private final int idxMessage;
	private final int idxIsIncoming;
	private final int idxServerId;
	private final int idxSolvidorId;
	private final int idxAttachmentMetaData;
	private final int idxSendType;
	private final int idxIsSystemMessage;
	private final int idxSystemMessageData;

	private final int idxFromDisplayName;
	private final int idxNumber;
	private final int idxLookup;
	private final int idxType;
	private final int idxConversationId;

	private final int idxTrackId;
	private final int idxDeliveryStatus;
	private final int idxDeliveryUpdateDate;
	private final int idxThumbnail;
    private final int idxIsDownloaded;
    private final int idxIsRead;
	private final int idxExtraData;
	private final int idxTextFormat;
	private final int idxProcessStatus;
    private final int idxLinkPreviewUrl;
    private final int idxLinkPreviewTitle;
    private final int idxLinkPreviewDescription;
    private final int idxLinkPreviewImage;
    private final int idxLinkPreviewFavicon;
    private final int idxMentionsContacts;
    private final int idxUserDataExtras;

	/**
	 * getColumnIndex returns -1 for a column missing from the query's projection. Only
	 * getExtraDataHolder, getAttachment (for the thumbnail), getMentionsContacts,
	 * getUserDataExtras and getTextFormat check for -1; the other getters pass the index straight
	 * to the wrapped cursor.
	 */
	MessagesCursorImpl(Cursor c) {
		super(c);
		idxId = c.getColumnIndex("_id");
		idxDate = c.getColumnIndex("messages_date");
		idxMessage = c.getColumnIndex("messages_message");
		idxIsIncoming = c.getColumnIndex("messages_isincoming");
		idxServerId = c.getColumnIndex("messages_server_id");
		idxSolvidorId = c.getColumnIndex("messages_solvidor_id");
		idxAttachmentMetaData = c.getColumnIndex("messages_attachment_meta_data");
        idxSendType = c.getColumnIndex("messages_send_type");
        idxIsSystemMessage = c.getColumnIndex("messages_is_system_message");
		idxSystemMessageData = c.getColumnIndex("messages_system_message_data");

		idxFromDisplayName = c.getColumnIndex("messages_from_display_name");
		idxNumber = c.getColumnIndex("messages_number");
		idxLookup = c.getColumnIndex("messages_lookup");
		idxType = c.getColumnIndex("messages_type");
		idxConversationId = c.getColumnIndex("messages_conversation_id");

		idxTrackId = c.getColumnIndex("messages_track_id");
		idxDeliveryStatus = c.getColumnIndex("messages_delivery_status");
		idxDeliveryUpdateDate = c.getColumnIndex("messages_delivery_update_date");
		idxThumbnail = c.getColumnIndex("messages_thumbnail");
        idxIsDownloaded =c.getColumnIndex("messages_is_downloaded");
        idxIsRead =c.getColumnIndex("messages_isread");
		idxExtraData =c.getColumnIndex("messages_extra_data");
		idxTextFormat =c.getColumnIndex("messages_text_format");
		idxProcessStatus =c.getColumnIndex("messages_process_status");
        idxLinkPreviewUrl = c.getColumnIndex("link_preview_url");
        idxLinkPreviewTitle = c.getColumnIndex("link_preview_title");
        idxLinkPreviewDescription = c.getColumnIndex("link_preview_description");
        idxLinkPreviewImage = c.getColumnIndex("link_preview_image");
        idxLinkPreviewFavicon = c.getColumnIndex("link_preview_favicon");
        idxMentionsContacts = c.getColumnIndex("messages_mentions_contact");
        idxUserDataExtras = c.getColumnIndex("messages_user_data_extras");
	}


	/**
	 * Returns the first persistent option's text, or the first quick option's if there are no
	 * persistent ones. Otherwise it returns an empty string, as it also does for any type other
	 * than BOT_FEEDBACK or when extra data is absent.
	 */
	private String getBotFeedbackText() {
		String text = "";

		if (getMessageType() == eMessageType.BOT_FEEDBACK) {
			ExtraDataHolder extraData = getExtraDataHolder();
			if (extraData != null && extraData.hasData()) {
				// The cast holds because parseExtraData wraps an ExtraDataBotSMS for BOT_FEEDBACK
				// rows.
				ExtraDataBotSMS botSms = (ExtraDataBotSMS) extraData.getExtraData();

				if (botSms.getPersistentOptions() != null && botSms.getPersistentOptions().length > 0) {
					text = botSms.getPersistentOptions()[0].getText();
				} else if (botSms.getQuickOptions() != null && botSms.getQuickOptions().length > 0) {
					text = botSms.getQuickOptions()[0].getText();
				}
			}
		}

		return text;
	}

	/**
	 * Builds a holder only for BOT_SMS and BOT_FEEDBACK; other types give null. Any exception,
	 * such as malformed JSON or a stored type outside eMessageType, is logged and yields null
	 * rather than reaching the caller.
	 */
	private ExtraDataHolder parseExtraData() {
		try {
			switch (getMessageType()) {

				case BOT_SMS:
				case BOT_FEEDBACK: {
					String botExtraData = getString(idxExtraData);
					ExtraDataBotSMS botSms = new Gson().fromJson(botExtraData, ExtraDataBotSMS.class);
					return new ExtraDataHolder<>(botSms);
				}

				default:
					return null;
			}
		} catch (Exception ex) {
			LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "MessagesCursorImp:parseMessageExtraData " + ex.getMessage());
		}
		return null;
	}

    @SuppressWarnings("unchecked")
    private ExtrasData parseMentionsContacts() {
        try {
            if (getMessageType() == eMessageType.GRP_SMS) {
                String mentionsContactsData = getString(idxMentionsContacts);
                ExtrasData mentions = new Gson().fromJson(mentionsContactsData, ExtrasData.class);
                // The payload is written back to JSON and parsed again so that it becomes a
                // Mentions object. Only GRP_SMS rows are parsed; other types return null.
                mentions.setPayload(new Gson().fromJson(new Gson().toJson(mentions.getPayload()), Mentions.class));
                return mentions;
            }
        } catch (Exception ex) {
            LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "MessagesCursorImp:parseMessageMentionsContacts " + ex.getMessage());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private ExtrasData parseUserDataExtras() {
        try {
            String userDataExtrasData = getString(idxUserDataExtras);
            ExtrasData userDataExtras = new Gson().fromJson(userDataExtrasData, ExtrasData.class);
            userDataExtras.setPayload(new Gson().fromJson(new Gson().toJson(userDataExtras.getPayload()), UserDataExtras.class));
            return userDataExtras;
        } catch (Exception ex) {
            LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "MessagesCursorImp:parseMessageUserDataExtras " + ex.getMessage());
        }
        return null;
    }

    @Override
    public eProcessStatus getProcessStatus() {
        // The column holds the eProcessStatus ordinal as an integer, decoded through getByOrdinal.
        return eProcessStatus.getByOrdinal(getInt(idxProcessStatus));
    }

    @Override
	public String getTrackId() {
		return getString(idxTrackId);
	}

	@Override
	public boolean isRead() {
		return getInt(idxIsRead) != 0;
	}

    @Override
    public String getLinkPreviewTitle() {
		return getString(idxLinkPreviewTitle);
	}

	@Override
	public boolean hasAttachment() {
		String text = getMessageText();
		// Detects an attachment by searching the message text, not the attachment metadata column;
		// that text may already be the bot feedback fallback from getMessageText.
		return AttachmentManager.findAttachment(text) != null;
	}

	@Override
	public String getServerId() {
		return getString(idxServerId);
	}

	@Override
	public ExtraDataHolder getExtraDataHolder() {
		// A missing column and an empty string both give null without any parsing.
		if (idxExtraData != -1 && !StringUtils.isEmpty(getString(idxExtraData))) {
			return parseExtraData();
		}

		return null;
	}

	@Override
	public boolean hasLinkPreview() {
		return !TextUtils.isEmpty(getLinkPreviewUrl());
	}

	@Override
	public eRequestType getRequestType() {
		// The request type is decoded from the integer in the delivery status column.
		return eRequestType.getByOrdinal(getInt(idxDeliveryStatus));
	}

	@Override
	public String getFromDisplayName() {
		return getString(idxFromDisplayName);
	}

	@Override
	public String getSolvidorId() {
		return getString(idxSolvidorId);
	}

	@Override
	public NetworkType2 getSendType() {
		// The send type is stored as a string and mapped by NetworkType2.getType.
		return NetworkType2.getType(getString(idxSendType));
	}

    @Override
    public boolean isSystemMessage() {
        return getInt(idxIsSystemMessage) != 0;
    }

    @Override
    public String getSystemMessageData() {
        return getString(idxSystemMessageData);
    }

    @Override
	public byte[] getLinkPreviewFavicon() {
		return getBlob(idxLinkPreviewFavicon);
	}

	@Override
	public String getLookup() {
		return getString(idxLookup);
	}

	@Override
	public boolean isIncoming() {
		// Only the value 1 counts as incoming: a stored 2 gives false here, while isRead treats
		// any non-zero value, 2 included, as read.
		return getInt(idxIsIncoming) == 1;
	}

    @Override
    public String getLinkPreviewDescription() {
		return getString(idxLinkPreviewDescription);
	}

	@Override
	public byte[] getThumbnail() {
		return getBlob(idxThumbnail);
	}

	@Override
	public Attachment getAttachment() {
		// Empty or absent metadata means no attachment. The thumbnail is read only when the query
		// included that column; otherwise null is passed to the factory.
		if (StringUtils.isEmpty(getAttachmentMetaData())) {
			return null;
		}

		byte[] thumbnail = null;

		if (idxThumbnail != -1) {
			thumbnail = getThumbnail();
		}
		// Each call builds a fresh Attachment from the metadata string with a new
		// AttachmentFactory.
		return  new AttachmentFactory().createAttachmentFromString(getAttachmentMetaData(), thumbnail, isIncoming());
	}

	@Override
    public ExtrasData getMentionsContacts() {
        if (idxMentionsContacts != -1 && !StringUtils.isEmpty(getString(idxMentionsContacts))) {
            return parseMentionsContacts();
        }

        return null;
    }

    public String getAttachmentMetaData() {
		return getString(idxAttachmentMetaData);
	}

	@Override
    public ExtrasData getUserDataExtras() {
        if (idxUserDataExtras != -1 && !StringUtils.isEmpty(getString(idxUserDataExtras))) {
            return parseUserDataExtras();
        }

        return null;
    }

    @Override
	public String getConversationId() {
		return getString(idxConversationId);
	}

	@Override
	public eMessageType getMessageType() {
		// The stored integer indexes eMessageType.values(), so reordering that enum changes what
		// existing rows mean. A value outside the range throws ArrayIndexOutOfBoundsException,
		// which the parse methods catch and log.
		return eMessageType.values()[getInt(idxType)];
	}

	@Override
	public long getId() {
		return getLong(idxId);
	}

	@Override
	public String getNumber() {
		return getString(idxNumber);
	}

	public void setStartingPosition(int startingPosition) {
		this.startingPosition = startingPosition;
	}

    @Override
	public long getDate() {
		return getLong(idxDate);
	}

	@Override
	public int getStartingPosition() {
		return startingPosition;
	}

	@Override
	public String getLinkPreviewUrl() {
		return getString(idxLinkPreviewUrl);
	}

    @Override
    public String toString() {
        // Prints the resolved column indices, where -1 marks a column absent from the query,
        // followed by the starting position.
        return "MessagesCursorImp(idx_id=" + this.idxId +
				", idx_date=" + this.idxDate +
				", idx_message=" + this.idxMessage +
				", idx_is_incoming=" + this.idxIsIncoming +
				", idx_server_id=" + this.idxServerId +
				", idx_solvidor_id=" + this.idxSolvidorId +
				", idx_attachment_metadata=" + this.idxAttachmentMetaData +
				", idx_sendType=" + this.idxSendType +
				", idx_isSystemMessage=" + this.idxIsSystemMessage +
				", idx_systemMessageData=" + this.idxSystemMessageData +
				", idx_fromDisplayName=" + this.idxFromDisplayName +
				", idx_number=" + this.idxNumber +
				", idx_user_sender_id=" + this.idxLookup +
				", idx_message_type=" + this.idxType +
				", conversationIdIdx=" + this.idxConversationId +
				", trackIdIdx=" + this.idxTrackId +
				", deliveryStatusIdx=" + this.idxDeliveryStatus +
				", deliveryUpdateDateIdx=" + this.idxDeliveryUpdateDate +
				", idx_thumbnail=" + this.idxThumbnail +
				", idx_isDownloaded=" + this.idxIsDownloaded +
				", idx_isRead=" + this.idxIsRead +
				", idx_extra_data=" + this.idxExtraData +
				", idx_text_format=" + this.idxTextFormat +
				", idx_process_status=" + this.idxProcessStatus +
				", idx_link_preview_url=" + this.idxLinkPreviewUrl +
				", idx_link_preview_title=" + this.idxLinkPreviewTitle +
                ", idx_link_preview_description=" + this.idxLinkPreviewDescription +
				", idx_link_preview_image=" + this.idxLinkPreviewImage +
				", idx_link_preview_favicon=" + this.idxLinkPreviewFavicon +
                ", idx_mentionsContacts=" + this.idxMentionsContacts +
                ", idx_userDataExtras=" + this.idxUserDataExtras +
				", startingMessagePosition=" + getStartingPosition() +")";
    }

    @Override
	public String getMessageText() {
        String messageText = getString(idxMessage);

        // A null or empty stored text falls back to getBotFeedbackText, so for rows that are not
        // bot feedback a null column comes back as an empty string.
        if (TextUtils.isEmpty(messageText)) {
            messageText = getBotFeedbackText();
        }

		return messageText;
	}

	@Override
	public byte[] getLinkPreviewImage() {
		return getBlob(idxLinkPreviewImage);
	}

	@Override
	public eTextFormat getTextFormat() {
		// A missing column passes null, which leaves the choice of format to
		// eTextFormat.getTypeFromString.
		String text = idxTextFormat == -1 ? null : getString(idxTextFormat);
		return eTextFormat.getTypeFromString(text);
	}
}
