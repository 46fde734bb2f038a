/*
 * Turns TransferUtility callbacks for one S3 upload into calls on AttachmentTransferCallback.
 * onStateChanged is the only path that reaches the callback: a terminal state becomes either a
 * success carrying the upload request or a failure carrying an eUploadStatus, while progress is
 * only logged.
 */
package app.upload2;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.solvidor.messaging.proxies.eUploadStatus;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.transfer.AttachmentTransferCallback;

/**
 * Maps TransferUtility state changes to the callback. States other than the four below are only
 * logged. Success reports by receiverAddress together with the upload request; failures report by
 * tempMessageRowId and uploadId.
 */
class S3UploadListener implements TransferListener {

    /**
     * All five values are fixed per instance, so one listener serves a single transfer; uploadId
     * is passed back unchanged in failure reports.
     */
    private final AttachmentTransferCallback listener;
    private final AwsAttachmentUpload uploadRequest;
    private final String receiverAddress;
    private final long tempMessageRowId;
    private final String uploadId;

    public S3UploadListener(String receiverAddress, long tempMessageRowId, AttachmentTransferCallback listener, AwsAttachmentUpload uploadRequest, String uploadId) {
        this.receiverAddress = receiverAddress;
        this.tempMessageRowId = tempMessageRowId;
        this.listener = listener;
        this.uploadRequest = uploadRequest;
        this.uploadId = uploadId;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"MessagesTransferer.UploadToS3Listener : onStateChanged executed. tempMessageRowId: " + tempMessageRowId +
                ", id: " + id + ", state: " + state);

        // CANCELED is reported as PAUSED, the same as PAUSED itself, so the callback cannot tell a
        // cancelled transfer from a paused one.
        switch (state) {
            case COMPLETED:
                notifyUploadSucceeded();
                break;

            case CANCELED:
            case PAUSED:
                notifyUploadFailed(eUploadStatus.PAUSED);
                break;

            case FAILED:
                notifyUploadFailed(eUploadStatus.FAILED);
                break;
        }
    }

    private void notifyUploadSucceeded() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"MessagesTransferer.UploadToS3Listener : onUploadToAWSCompletedSuccessfully executed. tempMessageRowId: " + tempMessageRowId);

        listener.onUploadedToAws(receiverAddress, uploadRequest);
    }

    private void notifyUploadFailed(eUploadStatus uploadStatus) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"MessagesTransferer.UploadToS3Listener : onUploadToAWSCompletedWithError executed. tempMessageRowId " + tempMessageRowId);

        listener.onUploadFailed(tempMessageRowId, uploadStatus, uploadId);
    }

    /**
     * Left empty, so an error reaches the callback only if the transfer also moves to a state
     * handled in onStateChanged.
     */
    @Override
    public void onError(int id, Exception ex) {

    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // The guard skips zero or negative totals, which would divide by zero; the product is
        // taken in long before dividing, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
        if (bytesTotal > 0) {
            int percentage = (int) ((bytesCurrent * 100) / bytesTotal);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"MessagesTransferer.UploadToS3Listener : onProgressChanged. percentage: " + percentage);
        }
    }
}
