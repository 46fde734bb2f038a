/*
 * Receives transfer-utility events for one attachment download and turns them into status calls on
 * AttachmentTransferCallback, always passing the same conversation id, file id and attachment. An
 * error reports FAILED and a cancel reports PAUSED. A completed transfer reports SUCCESS after
 * storing the local path on the attachment, or a filesystem failure when there is no file or its
 * partition size is zero. Progress is only logged.
 */
package app.attachments;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.proxies.eDownloadAttachmentStatus;

import java.io.File;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.transfer.AttachmentTransferCallback;

/**
 * Amazon TransferListener implementation that reports the attachment download status to a callback.
 */
public class AttachmentDownloadListener implements TransferListener {

    private final Attachment                  attachment;
    private final String                      conversationId;
    private final String                      fileId;
    private final AttachmentTransferCallback  callback;
    /**
     * Local destination of the download. It may be null, and a completed transfer then reports
     * FAILED_FILESYSTEM_ERROR.
     */
    private final File                        file;

    public AttachmentDownloadListener(final Attachment attachment,
                                      final String conversationId,
                                      final String fileId,
                                      final AttachmentTransferCallback callback,
                                      final File downloadFile) {
        super();
        this.attachment = attachment;
        this.conversationId = conversationId;
        this.fileId = fileId;
        this.callback = callback;
        this.file = downloadFile;
    }

    @Override
    public void onError(int id, Exception exception) {
        LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "DownloadFromAWSListener : onError occurred ",exception);
        // The transfer id is ignored, and the attachment is passed on unchanged with FAILED.
        callback.onStatusChanged(eDownloadAttachmentStatus.FAILED, conversationId, fileId, attachment);
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Guards the division below, so a transfer whose total size is unknown or zero logs no
        // progress at all.
        if (bytesTotal > 0) {
            // Multiplying before dividing keeps the percentage from truncating to zero, and the
            // long arithmetic avoids int overflow. Example: 512 * 100 / 2048 = 25, whereas 512 /
            // 2048 would already be 0.
            int percentage = (int) (bytesCurrent * 100L / bytesTotal);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "DownloadFromAWSListener : onProgressChanged. percentage: " + percentage);
        }
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        switch (newState) {
            case COMPLETED: {
                final eDownloadAttachmentStatus status;
                // java.io.File.getTotalSpace returns the size of the partition that holds the
                // path, or 0 when the path names no partition, so this checks the storage and not
                // the number of bytes received.
                if (file != null && file.getTotalSpace() > 0) {
                    // The path is set before the callback runs, so any receiver of SUCCESS can
                    // already read it from the attachment.
                    attachment.setInternalFullPath(file.getPath());
                    status = eDownloadAttachmentStatus.SUCCESS;
                } else {
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "DownloadFromAWSListener. could not save attachment on local device storage.");
                    status = eDownloadAttachmentStatus.FAILED_FILESYSTEM_ERROR;
                }
                callback.onStatusChanged(status, conversationId, fileId, attachment);
                break;
            }
            // A cancelled transfer is reported as PAUSED, not as a failure. The switch has no
            // default, so every other state is ignored here.
            case CANCELED:
                callback.onStatusChanged(eDownloadAttachmentStatus.PAUSED, conversationId, fileId, attachment);
                break;
        }
    }
}
