/*
 * Records the outcome of message uploads and attachment downloads in MessagesDB, posts events
 * through MainThreadPoster, then wakes every registered DataSetObservable on the main thread. Each
 * finish callback keeps the same order: write the row, post any event, then notify observers. This
 * way the database calls are made before observers hear of the change. Upload results also feed an
 * analytics event for image and document attachments.
 */
package com.solvidor.messaging;

import android.database.DataSetObservable;

import androidx.annotation.NonNull;

import app.analytics2.AnalyticsTracker;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.proxies.IMessageTransferListener;
import com.solvidor.messaging.proxies.MessagesTransferState;
import com.solvidor.messaging.proxies.eDownloadAttachmentStatus;
import com.solvidor.messaging.proxies.eUploadStatus;
import messaging.events.AttachmentDownloadNotification;
import messaging.events.SendMessageFailedNotification;
import app.groups.MessageLookup;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.threading.MainThreadPoster;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MessageTransferNotifier implements IMessageTransferListener {

    /**
     * Labels for the document size sent to analytics; logAttachmentSent picks one by the size in
     * whole megabytes.
     */
    private static final String[] SIZE_LABELS = {"Less than 1M", "1-10M", "10-50M", "More than 50M"};
    /**
     * The constructor keeps the given collection itself, so observers added to or removed from it
     * later change who notifyObservers reaches.
     */
    private final Collection<DataSetObservable> observers;
    private final MessagesDB messagesDb;
    private final MainThreadPoster taskRunner;

    MessageTransferNotifier(@NonNull Collection<DataSetObservable> observers,
                            @NonNull MessagesDB messagesDb, @NonNull MainThreadPoster taskRunner) {

        this.observers = observers;
        this.messagesDb = messagesDb;
        this.taskRunner = taskRunner;
    }

    /**
     * Posts one runnable per observer, so each notifyChanged runs as its own main-thread task; the
     * final loop variable lets each runnable capture its own observer.
     */
    private void notifyObservers() {
        for (final DataSetObservable observer : observers) {
            taskRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessageTransferListenerImpl:run() Notifying: " + observer);
                    observer.notifyChanged();
                }
            });
        }
    }

    /**
     * Sends nothing when there is no attachment or no tracker instance. Only image and document
     * types produce an event; documents also carry their MIME type and a size label.
     */
    private void logAttachmentSent(Attachment attachment, boolean isSuccessful) {
        if (attachment == null) {
            return;
        }

        if (AnalyticsTracker.getInstance() == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("Send Status", isSuccessful ? "Success" : "Failure");

        eAttachmentType type = attachment.getType();
        if (type == eAttachmentType.image) {
            AnalyticsTracker.getInstance().logEventWithParams("Image sent", params);
        } else if (type == eAttachmentType.document) {
            params.put("Docuemnt Type", attachment.getMimeType());

            // Integer division truncates to whole mebibytes: 15,000,000 bytes gives 14, which is
            // under 50 but not under 10, so index 2 is used; anything under 1,048,576 bytes gives
            // 0 and index 0.
            long mb = attachment.getDataSize() / (1024 * 1024);
            if (mb < 1) {
                params.put("Docuemnt Size", SIZE_LABELS[0]);
            } else if (mb < 10) {
                params.put("Docuemnt Size", SIZE_LABELS[1]);
            } else if (mb < 50) {
                params.put("Docuemnt Size", SIZE_LABELS[2]);
            } else {
                params.put("Docuemnt Size", SIZE_LABELS[3]);
            }

            AnalyticsTracker.getInstance().logEventWithParams("Document sent", params);
        }
    }


    @Override
    public void onAttachmentPrepared(long tempMessageRowId, @NonNull Attachment attachment) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessageTransferListenerImpl:onAttachmentPrepared() rowId=" + tempMessageRowId + " attachment:" + attachment);

        // The attachment's metadata string is parsed into AttachmentMetaData before it is stored
        // on the temporary row.
        messagesDb.updateAttachment(tempMessageRowId, AttachmentMetaData.getFromString(attachment.createMetaData(false)));
    }

    @Override
    public void onDownloadAttachmentFinish(eDownloadAttachmentStatus downloadAttachmentStatus, String messageUIDFromServer, final Attachment attachment) {
        LoggerProvider.getLogger().logMessage("MessagesManager:onDownloadAttachmentFinish().  downloadAttachmentStatus: " + downloadAttachmentStatus);

        // Only a successful download replaces the stored attachment. Every status then clears the
        // downloading flag, posts the download event and notifies observers.
        switch (downloadAttachmentStatus) {
            case SUCCESS:
                messagesDb.updateAttachmentByServerId(messageUIDFromServer, attachment);
                break;
            default:
                break;
        }

        messagesDb.setIsDownloadingAttachment(attachment.getId(), false);

        taskRunner.postEvent(new AttachmentDownloadNotification(messageUIDFromServer, attachment.getId(), downloadAttachmentStatus));

        notifyObservers();
    }

    @Override
    public void onTransferFinish(@NonNull eUploadStatus uploadStatus, @NonNull MessagesTransferState mtsData) {
        onTransferFinish(uploadStatus, mtsData, eProcessStatus.NOT_PROCESS_STATUS);
    }

    @Override
    public void onTransferFinish(@NonNull eUploadStatus uploadStatus, @NonNull MessagesTransferState mtsData, eProcessStatus processStatus) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessageTransferListenerImpl:onTransferFinish() Transfer status: " + uploadStatus + ", MTS: " + mtsData + ", Process Status: " + processStatus);

        Attachment attachment = mtsData.attachment;

        // SUCCESS turns the temporary row into a sent message using the server id and timestamp.
        // PAUSED only records the status. Every other status records it and also posts a
        // SendMessageFailedNotification for that row.
        switch (uploadStatus) {
            case SUCCESS:
                messagesDb.updateTempMessage(mtsData.mRowID, mtsData.mMessageID, mtsData.mMessageCreateTimestamp, mtsData.remoteUserStatus, attachment, processStatus);

                MessagingManager.getInstance().getAttachmentManager().onMessageSent(mtsData.mMessageBody, mtsData.mMessageID);
                break;
            case PAUSED:
                messagesDb.updateUploadStatus(mtsData.mRowID, uploadStatus, attachment, processStatus);
                break;

            default:
                messagesDb.updateUploadStatus(mtsData.mRowID, uploadStatus, attachment, processStatus);

                MessageLookup messageLookup = messagesDb.createMessageLookup(mtsData.mRowID);
                taskRunner.postEvent(new SendMessageFailedNotification(messageLookup));
                break;
        }

        // Any status other than SUCCESS, PAUSED included, is reported to analytics as a failure.
        logAttachmentSent(attachment, uploadStatus == eUploadStatus.SUCCESS);
        notifyObservers();
    }
}
