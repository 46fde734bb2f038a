package com.solvidor.messaging;

import android.content.Context;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.dispachers.downloaders.DownloadFromPresignedUrlRunnable;
import com.solvidor.messaging.dispachers.downloaders.DownloadFromS3Runnable;
import com.solvidor.messaging.netwotk.SocialExtraData;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.extraData.ExtraData;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.proxies.IMessageTransferListener;
import com.solvidor.messaging.proxies.MessagesTransferState;
import com.solvidor.messaging.proxies.eDownloadAttachmentStatus;
import com.solvidor.messaging.proxies.eUploadStatus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;
import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;
import app.messaging2.MessagingUtils;
import app.messaging.attachments.AttachmentFactory;
import app.transfer.AttachmentTransferCallback;
import app.transfer.DisposableCancelTask;
import app.transfer.RetrofitCallCancelTask;
import app.transfer.S3TransferCancelTask;
import app.transfer.TransactionState;
import app.transfer.TransferTask;
import app.transfer.TransferTaskRegistry;
import app.transfer.TransferTaskRegistryImpl;
import app.upload2.MessageUpload;
import app.upload2.UploadToAWSRunnable;
import app.upload2.UploadToPandoraRunnable;
import app.util.AppUtils;
import app.util.StringUtils;

/**
 * This class controlls and run transfer process of Messages to the Network using {@link UploadToPandoraRunnable}
 * or {@link UploadToAWSRunnable}
 * The MessagesTransferer does proxy and logic for downloading/uploading messages.
 * MessagesTransferer class is responsible for : Saving attachments when doing upload message
 */
public class MessagesTransferer implements AttachmentTransferCallback {
    private final Context context;
    private final IMessageTransferListener listener;
    // Transfer tasks references
    private final TransferTaskRegistry transactions;
    // Downloading and uploading queues handler
    private ExecutorsQueueManager uploadQueue;
    private ExecutorsQueueManager downloadQueue;
    // Map holds instances of transferring messages
    // <tempMessageRowId, MessagesTransferState>
    private final Hashtable<Long, MessagesTransferState> transferStates;
    private final List<Disposable> disposables;

    {
        // Hashtable synchronizes each call, since states are written here and also through
        // putTransferState.
        transferStates = new Hashtable<>();
        transactions = new TransferTaskRegistryImpl();
    }

    /**
     * Constructor for a Messages transferer
     *
     * @param context  Application context
     * @param listener Listener of transfer events
     */
    MessagesTransferer(Context context, IMessageTransferListener listener) {
        this.context = context;
        this.listener = listener;
        disposables = new ArrayList<>();
        // The queues are not final because clean replaces them, so the constructor must create
        // the first pair.
        initQueues();
    }

    private Runnable createDownloadTask(String transactionId, String messageId, Attachment attachment,
                                        String socialMedaiAddressForBackupDownload, Context context,
                                        eMessageType messageType) {
        Runnable downloadTask;
        // MMS-type messages, judged by message type and whether the attachment is a Pandora
        // attachment, download through a presigned URL with a Retrofit cancel task. All others
        // download from S3.
        if (MessagingUtils.isMmsType(messageType, attachment.isPandoraAttachment())) {
            // The cancel task is registered as PENDING before the runnable is queued. A
            // cancelDownload that arrives while the task still waits in the queue then has an
            // entry to mark.
            transactions.register(transactionId, new RetrofitCallCancelTask(TransactionState.PENDING, null));
            downloadTask = new DownloadFromPresignedUrlRunnable(messageId, attachment, context, this, transactionId, transactions, socialMedaiAddressForBackupDownload);
        } else {
            transactions.register(transactionId, new S3TransferCancelTask(null, null, TransactionState.PENDING));
            downloadTask = new DownloadFromS3Runnable(messageId, attachment, context, this, transactionId, transactions, socialMedaiAddressForBackupDownload);
        }
        return downloadTask;
    }

    private Runnable createUploadTask(long tempMessageRowId, String receiverAddress, String fromDisplayName, String fromAddress, String messageText, NetworkType2 sendType, eMessageType messageType, String correlationId, Attachment attachment, ExtraData extraData, SocialExtraData socialExtraData, ExtrasData mentions, ExtrasData userDataExtra) {
        Runnable uploadTask;
        // Without an attachment no transaction is registered, so such an upload has no entry for
        // cancellation.
        if (attachment == null) {
            uploadTask = new MessageUpload(tempMessageRowId, receiverAddress, fromDisplayName, fromAddress, messageText, sendType, messageType, correlationId, this, context, extraData, socialExtraData, mentions, userDataExtra);
        } else if (!messageType.equals(eMessageType.SOCIAL_SHR_MMS)) {
            transactions.register(correlationId, new DisposableCancelTask(TransactionState.PENDING, null));
            uploadTask = new UploadToPandoraRunnable(tempMessageRowId, receiverAddress, fromDisplayName, fromAddress, messageText, sendType, messageType, correlationId, attachment, this, context, socialExtraData, userDataExtra, transactions);
        } else {
            transactions.register(correlationId, new S3TransferCancelTask(null, null, TransactionState.PENDING));
            uploadTask = new UploadToAWSRunnable(tempMessageRowId, receiverAddress, fromDisplayName, fromAddress, messageText, sendType, messageType, correlationId, attachment, this, context, transactions, socialExtraData, userDataExtra);
        }
        return uploadTask;
    }

    /**
     * Initialize up and down loading threads queues
     */
    private void initQueues() {
        uploadQueue = new ExecutorsQueueManager();
        downloadQueue = new ExecutorsQueueManager();
    }

    /**
     * Reports the upload as failed when saving the attachment fails
     */
    private void onUploadError(long tempId, String trackingId, Throwable throwable) {
        // The throwable is not passed on; every save error is reported as FAILED.
        onUploadFailed(tempId, eUploadStatus.FAILED, trackingId);
    }

    /**
     * Queues the upload once the attachment was saved and notifies about the change
     */
    private Boolean enqueueAndStart(String receiverAddress, Runnable upload, Object o) {
        // The receiver address is the queue key, the same key uploadMessage uses when no save is
        // needed.
        uploadQueue.execute(receiverAddress, upload);
        MessagesManager.notifyConversationsChanged();
        MessagesManager.notifyMessagesChanged();
        // The returned value lets this serve as the map step of the save chain.
        return Boolean.TRUE;
    }


    /**
     * When Download attachment stopped.
     *
     * @param status                 after downloading finish
     * @param correlationId          The track id of download process
     * @param messageId              messageId
     * @param downloadedAttachmentId downloadedAttachmentId
     */
    @Override
    public void onStatusChanged(eDownloadAttachmentStatus status, String correlationId, String messageId, Attachment downloadedAttachmentId) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesTransferer : onDownloadAttachmentFinish. status: " + status + ", id: " + messageId);
        // Unregistering before notifying means a cancelDownload after the finish finds no entry
        // and only logs.
        transactions.unregister(correlationId);
        listener.onDownloadAttachmentFinish(status, messageId, downloadedAttachmentId);
    }

    /**
     * Handler of failure upload
     *
     * @param tempMessageRowId temp message row id
     * @param uploadStatus     upload status
     * @param correlationId    The track id of upload process
     */
    @Override
    public void onUploadFailed(long tempMessageRowId, eUploadStatus uploadStatus, String correlationId) {
        // Failures go through onTransferFinish so the transaction is unregistered and the listener
        // notified on one path, with NOT_PROCESS_STATUS as the process status.
        onUploadComplete(tempMessageRowId, uploadStatus, correlationId, eProcessStatus.NOT_PROCESS_STATUS);
    }

    /**
     * Enqueue a message upload to a queue
     *
     * @param receiverAddress receiverAddress
     * @param messageUpload   message to upload
     */
    @Override
    public void onUploadedToAws(String receiverAddress, MessageUpload messageUpload) {
        // Uses the same receiver-keyed upload queue as uploadMessage.
        uploadQueue.execute(receiverAddress, messageUpload);
    }

    /**
     * When tranfer of upload message finish
     *
     * @param tempMessageRowId temp message row id
     * @param uploadStatus     upload status
     * @param correlationId    transaction ID
     * @param processStatus    process status
     *
     */
    @Override
    public void onUploadComplete(long tempMessageRowId, eUploadStatus uploadStatus, String correlationId, eProcessStatus processStatus) {
        // Unregistering first means a later cancel for this id finds nothing and only logs.
        transactions.unregister(correlationId);
        // This can be null if no state was put for the row. States are never removed in this
        // class, so getTransferState still returns the state after the transfer ends.
        listener.onTransferFinish(uploadStatus, transferStates.get(tempMessageRowId), processStatus);
    }

    /**
     * Gets transfer stats of message row
     *
     * @param tempMessageRowId temp message row id
     * @return the Message state object that handles this Message
     */
    @Override
    public MessagesTransferState getTransferState(long tempMessageRowId) {
        return transferStates.get(tempMessageRowId);
    }

    /**
     * Put  transfer stats of message row
     *
     * @param state message state of message transfer
     */
    @Override
    public void updateTransferState(long rowId, MessagesTransferState state) {
        transferStates.put(rowId, state);
    }

    /**
     * Cancels a download transaction
     *
     * @param correlationId transaction ID
     */
    void cancelDownload(String correlationId) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesTransferer : cancelDownload invoked. trackId: " + correlationId);
        final TransferTask transferTask = transactions.get(correlationId);

        if (transferTask != null) {
            TransactionState state = transferTask.getStatus();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesTransferer : cancelDownload. transaction state: " + state);
            // Only a transfer already IN_PROGRESS is actively cancelled. The status is set to
            // CANCELLED before cancel() so the aborted transfer sees it. A PENDING task is only
            // marked, which its runnable can check through the shared registry.
            if (state == TransactionState.IN_PROGRESS) {
                transferTask.setStatus(TransactionState.CANCELLED);
                transferTask.cancel();
            } else {
                transferTask.setStatus(TransactionState.CANCELLED);
            }

        } else {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesTransferer : cancelDownload. no transaction found.");
        }
    }

    /**
     * Cleans MessagesTransferer object
     */
    void clean() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesTransferer:clean(). ");
        // Disposing pending attachment saves stops their success step from queueing uploads onto a
        // queue that is being shut down.
        disposables.forEach(Disposable::dispose);
        uploadQueue.shutDown();
        downloadQueue.shutDown();
        // New queues are created so this instance can still accept uploads and downloads after
        // cleaning.
        initQueues(); // Re-initialize the threads
    }

    /**
     * Downloads an attachment
     *
     * @param sender                               key of the download queue
     * @param attachment                           attachment to download
     * @param correlationId                        The track id of download process
     * @param messageId                            messageId
     * @param socialMediaAddressForBackupDownload  Social media address that use for backup download attachments.
     * @param messageType                          type of the message
     */
    void downloadAttachment(String sender, Attachment attachment, String correlationId, String messageId, String socialMediaAddressForBackupDownload, eMessageType messageType) {
        // The attachment must be non-null, since its id is read here.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesTransferer:downloadAttachment() invoked. messageId: " + messageId + ". attachmentId: " + attachment.getId());

        // This also registers the transaction, so the id is known to cancelDownload before the
        // task reaches the queue.
        Runnable downloadTask = createDownloadTask(correlationId, messageId, attachment, socialMediaAddressForBackupDownload, context, messageType);

        downloadQueue.execute(sender, downloadTask);
    }

    /**
     * Notifies that an attachment was prepared.
     *
     * @param tempMessageRowId Row id in messages database
     * @param attachment       the prepared attachment
     */
    @Override
    public void onAttachmentPrepared(long tempMessageRowId, Attachment attachment) {
        listener.onAttachmentPrepared(tempMessageRowId, attachment);
    }

    /**
     * Starting upload message
     * If the message has an attachment that is not saved yet, we will save it first, otherwise we will directly upload
     *
     * @param tempMessageRowId message's DB row ID
     * @param receiverAddress  the receiver address
     * @param fromDisplayName  the Display name
     * @param fromAddress      the From address
     * @param messageText      the message body
     * @param sendType         send type of the message
     * @param messageType      type of the message
     * @param correlationId    transaction ID
     * @param attachment       MMS bytes object if exists, else null
     * @param extraData        extra data of the message
     * @param socialExtraData  extra data for social messages
     * @param mentions         extras data of the mentions
     * @param userDataExtra    extras data of the user data (reply, forward)
     */
    public void uploadMessage(
            long tempMessageRowId,
            String receiverAddress,
            String fromDisplayName,
            String fromAddress,
            String messageText,
            NetworkType2 sendType,
            eMessageType messageType,
            String correlationId,
            Attachment attachment,
            ExtraData extraData,
            SocialExtraData socialExtraData,
            ExtrasData mentions,
            ExtrasData userDataExtra) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesTransferer:uploadMessage() Temp msg ID: "
                + tempMessageRowId + ", To: " + receiverAddress + ", fromDisplayName: " + fromDisplayName + ", Msg: "
                + AppUtils.maskLength(messageText) + ", sendType: " + sendType + ", msgType: " + messageType + ", trackId: "
                + correlationId + ", attachment: " + attachment);

        // A row id of -1 means there is no message row. The method returns before any transfer
        // state, transaction or queue entry is created, and no change notification is sent.
        if (tempMessageRowId == -1) {
            LoggerProvider.getLogger().error("MessageTransferer:uploadMessage tempMessageRowId = -1");
            return;
        }

        // Holding transfer state of current message
        MessagesTransferState currentTransferState = new MessagesTransferState(
                tempMessageRowId,
                "-1",
                messageText,
                -1,
                MessagesTransferState.TransferDirection.Upload,
                0,
                0,
                new ArrayList<>(),
                attachment);

        // Add current transfer state to check later if the messages transfer complete
        transferStates.put(tempMessageRowId, currentTransferState);
        // Create the upload runnable
        Runnable uploadTask = createUploadTask(tempMessageRowId, receiverAddress, fromDisplayName, fromAddress, messageText, sendType, messageType, correlationId, attachment, extraData, socialExtraData, mentions, userDataExtra);

        // Do the Save attachment before upload
        if (attachment != null && StringUtils.isEmpty(attachment.getId()) && attachment instanceof AttachmentFactory) {
            // Only an attachment with no id yet that can build itself is saved before upload. The
            // upload is queued only after create succeeds, and a failure reports the upload as
            // FAILED. The subscription is kept so clean can dispose of a save still running.
            AttachmentFactory attachmentBuilder = (AttachmentFactory) attachment;
            disposables.add(attachmentBuilder.create(MessagingManager.getInstance().getApplicationContext(), tempMessageRowId, sendType)
                    // when error - call onUploadError
                    .doOnError(throwable -> onUploadError(tempMessageRowId, correlationId, throwable))
                    // when success - enqueueAndStart upload
                    .map(o -> enqueueAndStart(receiverAddress, uploadTask, o))
                    // the error was already reported in doOnError
                    .subscribe(result -> { }, throwable -> { }));
        } else {
            // Add current message to the upload queue
            uploadQueue.execute(receiverAddress, uploadTask);
        }

        // These run right away, even while an attachment is still being saved. enqueueAndStart
        // notifies again once the upload is queued.
        MessagesManager.notifyConversationsChanged();
        MessagesManager.notifyMessagesChanged();
    }
}
