/*
 * Callback contract for message transfer outcomes: a finished upload or download with its state,
 * an attachment ready for a stored row, and the result of fetching a message's attachment.
 */
package com.solvidor.messaging.proxies;

import androidx.annotation.NonNull;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.eProcessStatus;

public interface IMessageTransferListener {
    void onTransferFinish(@NonNull eUploadStatus status, @NonNull MessagesTransferState messagesTransferState);

    void onTransferFinish(@NonNull eUploadStatus status, @NonNull MessagesTransferState messagesTransferState, eProcessStatus uploadAttachmentToGigaStatus);

    void onAttachmentPrepared(long rowId ,@NonNull final Attachment attachment);

    void onDownloadAttachmentFinish(eDownloadAttachmentStatus status, String messageId, Attachment attachment);
}
