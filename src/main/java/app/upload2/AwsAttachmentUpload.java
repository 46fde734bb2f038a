/*
 * Sends a message whose single attachment is referenced by an object key in a named bucket,
 * reusing MessageUpload.run for the send and the result handling. The sendMessage override sets
 * the body's data to a JSON array holding one AttachmentBody, built from the attachment's internal
 * path, type and thumbnail. It then adds one AWSAttachmentProperties with key, bucket, file name,
 * MIME type and size, and returns the call for run to execute. createTransferState stores the
 * attachment in the new transfer state, where the base class passes null.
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
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.netwotk.Attachments.AWSAttachmentProperties;
import com.solvidor.messaging.netwotk.Attachments.AttachmentBody;
import com.solvidor.messaging.netwotk.MessageBody;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.SendMessageResponse;
import com.solvidor.messaging.netwotk.SocialExtraData;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.proxies.MessagesTransferState;

import retrofit2.Call;

/**
 * Upload runnable for a message with an attachment stored in AWS.
 */
public class AwsAttachmentUpload extends MessageUpload {

    private final static Gson gson = new Gson();
    private final Attachment attachment;
    private final String objectKey;
    private final String bucketName;

    /**
     * Passes null for extraData and primary extras, so only secondaryExtrasData can reach the
     * body's extras array.
     */
    public AwsAttachmentUpload(long rowId, String receiverAddress, String senderNumber,
                               String fromAddress, String messageText, NetworkType2 channelIdEnum,
                               eMessageType messageType, String trackId, Attachment attachment,
                               AttachmentTransferCallback uploadStore, Context context,
                               String objectKey, String bucketName,
                               SocialExtraData socialExtraData, ExtrasData secondaryExtrasData) {
        super(rowId, receiverAddress, senderNumber, fromAddress, messageText, channelIdEnum,
                messageType, trackId, uploadStore, context, null, socialExtraData, null, secondaryExtrasData);
        this.objectKey = objectKey;
        this.bucketName = bucketName;
        this.attachment = attachment;
    }

    /**
     * Wraps the body in a one-element array, so the data field is always a JSON array even for a
     * single file.
     */
    private String toAttachmentJson(String attachmentFullPath, eAttachmentType type, String thumbnail) {
        AttachmentBody[] attachments = new AttachmentBody[1];
        attachments[0] = new AttachmentBody(attachmentFullPath, type, thumbnail);
        return gson.toJson(attachments, AttachmentBody[].class);
    }

    private AWSAttachmentProperties[] buildAwsProperties(Attachment attachment, String objectKey, String bucketName) {
        AWSAttachmentProperties[] attachmentProperties = new AWSAttachmentProperties[1];
        attachmentProperties[0] = new AWSAttachmentProperties(objectKey, bucketName, attachment.getFileName(), attachment.getMimeType(), attachment.getDataSize());
        return attachmentProperties;
    }

	/**
	 * Reads objectKey and bucketName from the fields, not from parameters. It uses the logging
	 * network service, unlike the base class's NoLog variant.
	 */
	private Call<SendMessageResponse> sendAwsAttachment(MessageBody messageBody, Attachment attachment) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "UploadAWSAttachmentRunnable : uploadMessageWithAttachment uploading AWS attachment to pi-messaging");
		messageBody.setAttachments(buildAwsProperties(attachment, objectKey, bucketName));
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
        // Data is written before the attachment properties, both on the body that run built. The
        // returned call is not yet executed; run executes it and handles the response.
        messageBody.setData(toAttachmentJson(attachment.getInternalFullPath(), attachment.getType(), attachment.getThumbnailAsString()));
        return sendAwsAttachment(messageBody, attachment);
    }

}
