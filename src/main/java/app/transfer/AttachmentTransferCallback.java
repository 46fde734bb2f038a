/*
 * Callback contract for attachment transfers. It reports download status changes, upload failure
 * and completion by row and correlation ID, and the intermediate upload step with its receiver
 * address.
 */
package app.transfer;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.proxies.MessagesTransferState;
import com.solvidor.messaging.proxies.eDownloadAttachmentStatus;
import com.solvidor.messaging.proxies.eUploadStatus;

import app.upload2.MessageUpload;

public interface AttachmentTransferCallback {
    void onStatusChanged(eDownloadAttachmentStatus status, String correlationId, String messageId, Attachment attachment);
    void onUploadFailed(long rowId, eUploadStatus status, String correlationId);
    void onUploadedToAws(String receiverAddress, MessageUpload messageUpload);
    void onUploadComplete(long rowId, eUploadStatus status, String correlationId, eProcessStatus processStatus);
    /**
     * Paired accessors keep transfer state per row ID.
     */
    MessagesTransferState getTransferState(long rowId);
    void updateTransferState(long rowId, MessagesTransferState state);
    void onAttachmentPrepared(long rowId, Attachment attachment);
}
