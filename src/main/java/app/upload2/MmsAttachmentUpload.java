/*
 * Sends a message with one attachment referenced by an object key without a bucket name, reusing
 * MessageUpload.run for the send and the result handling. sendMessage sets the body's data to a
 * JSON array holding one AttachmentBody. It then adds either AWSAttachmentProperties or
 * AttachmentDetails, depending on the message type string the body holds, and returns the
 * unexecuted call. createTransferState stores the attachment in the new transfer state.
 */
package app.upload2;

import android.content.Context;

import androidx.annotation.NonNull;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.transfer.AttachmentTransferCallback;

import com.google.gson.Gson;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.Attachments.AWSAttachmentProperties;
import com.solvidor.messaging.netwotk.Attachments.AttachmentBody;
import com.solvidor.messaging.netwotk.Attachments.AttachmentDetails;
import com.solvidor.messaging.netwotk.MessageBody;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.SendMessageResponse;
import com.solvidor.messaging.netwotk.SocialExtraData;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.proxies.MessagesTransferState;

import retrofit2.Call;

/**
 * Upload runnable for a message with an attachment; MMS messages send it as attachment properties,
 * other messages as attachment details.
 */
public class MmsAttachmentUpload extends MessageUpload {

    private final static Gson gson = new Gson();
    private final Attachment attachment;
    private final String objectKey;

    /**
     * objectKey comes last here, after the extras, unlike in AwsAttachmentUpload. extraData and
     * primary extras are passed to the base class as null.
     */
    public MmsAttachmentUpload(long rowId, String receiverAddress, String senderNumber,
                               String fromAddress, String messageText, NetworkType2 channelIdEnum,
                               eMessageType messageType, String trackId, Attachment attachment,
                               AttachmentTransferCallback uploadStore, Context context,
                               SocialExtraData socialExtraData, ExtrasData secondaryExtrasData, String objectKey) {
        super(rowId, receiverAddress, senderNumber, fromAddress, messageText, channelIdEnum, messageType,
                trackId, uploadStore, context, null, socialExtraData, null, secondaryExtrasData);
        this.attachment = attachment;
        this.objectKey = objectKey;
    }

    /**
     * When the attachment has an internal full path, the JSON carries that path. Otherwise it
     * carries the file name and data size instead.
     */
    private String toAttachmentJson(Attachment attachment) {
        AttachmentBody[] attachments = new AttachmentBody[1];
        if (attachment.getInternalFullPath() != null) {
            attachments[0] = new AttachmentBody(attachment.getInternalFullPath(), attachment.getType(), attachment.getThumbnailAsString());
        } else {
            attachments[0] = new AttachmentBody(attachment.getFileName(), attachment.getDataSize(), attachment.getType(), attachment.getThumbnailAsString());
        }
        return gson.toJson(attachments, AttachmentBody[].class);
    }

    /**
     * Name, MIME type and size come from the attachment field; only the key comes from the
     * argument.
     */
    private AttachmentDetails[] buildAttachmentDetails(String objectKey) {
        AttachmentDetails[] attachmentDetails = new AttachmentDetails[1];
        attachmentDetails[0] = new AttachmentDetails(objectKey, attachment.getFileName(), attachment.getMimeType(), attachment.getDataSize());
        return attachmentDetails;
    }

	private Call<SendMessageResponse> sendMmsAttachment(MessageBody messageBody, Attachment attachment) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "UploadMMSAttachmentRunnable : uploadMessageWithAttachment uploading AWS attachment to pi-messaging");
		// MMS and GRP_MMS bodies get AWSAttachmentProperties with a null bucket; every other type
		// gets AttachmentDetails. A null type in the body throws here, which run catches and
		// reports as PERMANENT_FAILED.
		if (messageBody.getMessageType().equals(eMessageType.MMS.toString()) ||
                messageBody.getMessageType().equals(eMessageType.GRP_MMS.toString())) {
            AWSAttachmentProperties[] att = new AWSAttachmentProperties[1];
            att[0] = new AWSAttachmentProperties(objectKey, null, attachment.getFileName(), attachment.getMimeType(), attachment.getDataSize());
            messageBody.setAttachments(att);
        } else {
            messageBody.setAttachmentDetails(buildAttachmentDetails(objectKey));
        }
        // Uses the logging network service variant, as AwsAttachmentUpload does.
        return MessagingNetworkService.getUCaaSNetworkService().sendMessage(MessagingManager.getInstance().getAuthorizationHeader(), MessagingManager.getInstance().getAccountNumber(), messageBody, MessagingUtils.getApiVersion());
	}

    @Override
    @NonNull
    protected MessagesTransferState createTransferState(SendMessageResponse messageResponse, MessagesTransferState transferState) {
        return new MessagesTransferState(rowId, messageResponse.getMessageId(),
                messageText, messageResponse.getCreationTime(), transferState.mDirection,
                transferState.mCurrent, transferState.mTotal, messageResponse.getRemoteUserStatus(), attachment);
    }

    @Override
    protected Call<SendMessageResponse> sendMessage(MessageBody messageBody) {
        messageBody.setData(toAttachmentJson(attachment));
        return sendMmsAttachment(messageBody, attachment);
    }

}
