package app.transfer;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.proxies.MessagesTransferState;
import com.solvidor.messaging.proxies.eDownloadAttachmentStatus;
import com.solvidor.messaging.proxies.eUploadStatus;

import app.upload2.MessageUpload;

/**
 * Callbacks for attachment transfers. Upload, process and transfer-state events are keyed by
 * message row id; downloads are keyed by message and attachment ids.
 */
public interface AttachmentTransferCallback {
    void onUploadTaskCreated(String messageId, MessageUpload messageUpload);
    void onUploadStatus(long rowId, eUploadStatus pStatus, String pDescription);
    void onProcessStatus(long rowId, eUploadStatus s, String description, eProcessStatus pStatus);
    MessagesTransferState getTransferState(long rowId);
    void setTransferState(long rowId, MessagesTransferState state);
    void onAttachmentPrepared(long rowId, Attachment attachment);
    void onAttachmentDownloadStatus(eDownloadAttachmentStatus pStatus, String pMessageID, String pAttachmentId, Attachment pAttachment);
}
