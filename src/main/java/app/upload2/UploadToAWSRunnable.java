/*
 * Uploads one message attachment to S3 with credentials fetched per upload. run first turns the
 * attachment into a local file through prepareFile, then requestTokenAndUpload calls the token
 * service synchronously, builds an S3 client from the returned session credentials and starts a
 * TransferUtility upload whose outcome S3UploadListener reports. Each failure before the transfer
 * starts is reported straight to the callback with tempMessageRowId and requestId, and the run
 * stops there. The shared TransferTaskRegistry is read before starting so a cancelled requestId
 * never uploads, and written afterwards so the running transfer can be cancelled.
 */
package app.upload2;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.Attachments.GetTokenForAttachmentResponse;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.SocialExtraData;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.proxies.eUploadStatus;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.transfer.AttachmentTransferCallback;
import app.transfer.S3TransferCancelTask;
import app.transfer.TransactionState;
import app.transfer.TransferTaskRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Response;

/**
 * Holds everything needed to rebuild the message as an AwsAttachmentUpload once the upload key and
 * bucket are known; an instance describes a single upload identified by requestId.
 */
public class UploadToAWSRunnable implements Runnable {

    private final Attachment attachment;
    private final Context context;
    private final NetworkType2 networkType;
    private final String fromAddress;
    private final String messageText;
    private final String senderNumber;
    private final long tempMessageRowId;
    private final String requestId;
    private final String receiverAddress;
    private final eMessageType messageType;
    private final AttachmentTransferCallback listener;
    private final TransferTaskRegistry uploadRegistry;
    private final SocialExtraData socialExtraData;
    protected final ExtrasData extrasData;

    public UploadToAWSRunnable(long tempMessageRowId, String receiverAddress, String senderNumber, String fromAddress, String messageText,
                               NetworkType2 networkType, eMessageType messageType, String requestId, Attachment attachment,
                               AttachmentTransferCallback listener, Context context, TransferTaskRegistry uploadRegistry,
                               SocialExtraData socialExtraData, ExtrasData extrasData) {
        this.tempMessageRowId = tempMessageRowId;
        this.receiverAddress = receiverAddress;
        this.senderNumber = senderNumber;
        this.fromAddress = fromAddress;
        this.messageText = messageText;
        this.networkType = networkType;
        this.messageType = messageType;
        this.requestId = requestId;
        this.attachment = attachment;
        this.listener = listener;
        this.context = context;
        this.uploadRegistry = uploadRegistry;
        this.socialExtraData = socialExtraData;
        this.extrasData = extrasData;
    }

    /**
     * Returns null only after reporting why: GET_FILE_FAILED when no stream can be opened,
     * FILE_SIZE_LIMIT_FAILED when the size check fails, SAVE_FILE_FAILED when saving gives no
     * file. onAttachmentPrepared fires only when a file is returned, so the caller needs just a
     * null check.
     */
    @Nullable
    @VisibleForTesting
    private File prepareFile() {
        InputStream attachmentStream = attachment.getInputStream(context);
        if (attachmentStream == null) {
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.GET_FILE_FAILED, requestId);
            return null;

        } else if (!checkFileSize(attachmentStream)) {
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.FILE_SIZE_LIMIT_FAILED, requestId);
            return null;

        } else {
            File fileToUpload = attachment.saveToDeviceStorage(context, attachmentStream);
            if (fileToUpload == null) {
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.MESSAGES,"UploadToAWSRunnable : file is null");
                listener.onUploadFailed(tempMessageRowId, eUploadStatus.SAVE_FILE_FAILED, requestId);

            } else {
                listener.onAttachmentPrepared(tempMessageRowId, attachment);
            }
            return fileToUpload;
        }
    }

    /**
     * The stored size is trusted when it lies strictly between 0 and MAX_ATTACHMENT_SIZE;
     * otherwise the stream's available() count replaces it and must be at most the limit. For
     * example a stored size of 0 with 1000 bytes available sets the size to 1000 and passes, while
     * a stored size equal to the limit is re-measured rather than accepted.
     */
    private boolean checkFileSize(InputStream attachmentStream) {
        long dataSize = attachment.getDataSize();

        if (dataSize <= 0 || dataSize >= Attachment.MAX_ATTACHMENT_SIZE) {
            // an unreadable stream size counts as too large
            int available = Integer.MAX_VALUE;
            try {
                available = attachmentStream.available();
                // The measured size is stored before the comparison, so it stays on the attachment
                // even when the check fails.
                attachment.setDataSize(available);
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"isValidSendSize: fileSize: " + available);

            } catch (IOException e) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"isValidSendSize: exception: " + e);
            }
            return available <= Attachment.MAX_ATTACHMENT_SIZE;
        }

        return true;
    }

    @Override
    public void run() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToAWSRunnable : run invoked.");

        // A null file has already been reported inside prepareFile, so nothing more is sent here.
        File fileToUpload = prepareFile();
        if (fileToUpload != null) {
            requestTokenAndUpload(fileToUpload);
        }
    }

    private void requestTokenAndUpload(File fileToUpload) {
        final Response<GetTokenForAttachmentResponse> response;

        try {
            // execute blocks this thread until the token service answers; any exception ends the
            // upload as FAILED. Only NetworkType2.Onnet selects the on-net attachment type; any
            // other value, null included, selects off-net.
            response =
                    MessagingNetworkService.getUCaaSNetworkService().getTokenForAttachment(
                            MessagingUtils.getApiVersion(), MessagingManager.getInstance().getAccountNumber(),"_",
                            NetworkType2.Onnet.equals(networkType) ? MessagingNetworkService.ONNET_ATTACHMENT : MessagingNetworkService.OFFNET_ATTACHMENT,
                            attachment.getFileName(),true
                    ).execute();

        } catch (Exception error) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToAWSRunnable : getTokenForAttachment failed with error: " + error);
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
            return;
        }

        // An unsuccessful HTTP status is FAILED as well; the error body is read only for the log,
        // and if reading it throws the text stays empty.
        if (!response.isSuccessful()) {
            String errorResponse = "";
            if (response.errorBody() != null) {
                try {
                    errorResponse = " response " + response.errorBody().string();
                } catch (IOException ignored) {}
            }
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToAWSRunnable : getTokenForAttachment failed with error response: " + errorResponse);
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
            return;
        }

        final GetTokenForAttachmentResponse tokenData = response.body();

        try {
            // A fresh client and TransferUtility are built from this token's temporary session
            // credentials for every upload.
            BasicSessionCredentials credentials = new BasicSessionCredentials(tokenData.getAccessKeyId(), tokenData.getSecretAccessKey(), tokenData.getSessionToken());
            AmazonS3Client s3Client = new AmazonS3Client(credentials);
            TransferUtility transferUtility = new TransferUtility(s3Client, context);
            String bucketName = tokenData.getBucket();
            String uploadKey = tokenData.getKey();

            // The request records the key and bucket returned with the token, and S3UploadListener
            // hands it to the callback when the transfer completes.
            AwsAttachmentUpload uploadRequest = new AwsAttachmentUpload(tempMessageRowId, receiverAddress, senderNumber, fromAddress,
                    messageText, networkType, messageType, requestId, attachment, listener, context, uploadKey, bucketName,
                    socialExtraData, extrasData);

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToAWSRunnable : run - calling AWS to upload file ");

            // A requestId already marked CANCELLED never starts a transfer and is reported as
            // PAUSED, matching how S3UploadListener reports a cancelled transfer; requestId is
            // also the uploadId the listener sends back on failure.
            if (uploadRegistry.getStatus(requestId) != TransactionState.CANCELLED) {
                TransferObserver uploadObserver = transferUtility.upload(bucketName, uploadKey, fileToUpload, new ObjectMetadata(),
                        null, new S3UploadListener(receiverAddress, tempMessageRowId, listener, uploadRequest, requestId));
                // Registering the observer and TransferUtility under requestId with IN_PROGRESS is
                // what lets a later cancel reach this running transfer.
                uploadRegistry.register(requestId, new S3TransferCancelTask(uploadObserver, transferUtility, TransactionState.IN_PROGRESS));

            } else {
                listener.onUploadFailed(tempMessageRowId, eUploadStatus.PAUSED, requestId);
            }

        } catch (IllegalArgumentException ex) {
            // Only IllegalArgumentException from building the client or starting the upload is
            // caught, and it is reported as PERMANENT_FAILED rather than FAILED.
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToAWSRunnable : run failed with error: " + ex);
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.PERMANENT_FAILED, requestId);
        }
    }
}
