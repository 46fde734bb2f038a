/*
 * Uploads a message attachment through pre-signed URLs obtained from the Pandora service and then
 * hands the message to MmsAttachmentUpload. When the attachment already has an id, run skips the
 * upload and queues MmsAttachmentUpload at once. Otherwise it prepares the original file and an
 * optional thumbnail, asynchronously asks Pandora for one URL per file, uploads the files in
 * parallel with an RxJava zip in startUploadToPresignedUrls, and queues MmsAttachmentUpload with
 * Pandora's attachment id only when every file upload succeeds. The registry entry for requestId
 * follows the phase, a Retrofit call first and an Rx subscription later; a cancelled call, a
 * disposed subscription or a CANCELLED registry status surfaces as PAUSED.
 */
package app.upload2;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.mms.AttachmentUrlResponse;
import com.solvidor.messaging.mms.AttachmentUrlType;
import com.solvidor.messaging.mms.UploadAttachment;
import com.solvidor.messaging.mms.UrlDetails;
import com.solvidor.messaging.netwotk.SocialExtraData;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.messaging.netwotk.pandora.PandoraServiceNetwork;
import com.solvidor.messaging.netwotk.pandora.PresignedUrlResponse;
import com.solvidor.messaging.proxies.eUploadStatus;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.transfer.AttachmentTransferCallback;
import app.transfer.DisposableCancelTask;
import app.transfer.RetrofitCallCancelTask;
import app.transfer.TransactionState;
import app.transfer.TransferTaskRegistry;
import app.util.StringUtils;

import io.reactivex.rxjava3.core.Observable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class UploadToPandoraRunnable implements Runnable {

    /**
     * Static and so shared by every instance: MmsAttachmentUpload tasks wait in an unbounded
     * queue, and with a core size of zero idle threads end after one minute.
     */
    private static final ThreadPoolExecutor uploadExecutor = new ThreadPoolExecutor(0, 2, 1L, TimeUnit.MINUTES,
            new LinkedBlockingQueue<>());

    private final String receiverAddress;
    private final String senderNumber;
    private final String messageText;
    private final String fromAddress;
    private final Attachment attachment;
    private final long tempMessageRowId;
    private final NetworkType2 networkType;
    private final eMessageType messageType;
    private final AttachmentTransferCallback listener;
    private final String requestId;
    private final Context context;
    private final SocialExtraData socialExtraData;
    protected final ExtrasData extrasData;
    private final TransferTaskRegistry uploadRegistry;

    public UploadToPandoraRunnable(long tempMessageRowId, String receiverAddress, String senderNumber, String fromAddress, String messageText, NetworkType2 networkType,
                                   eMessageType messageType, String requestId, Attachment attachment,
                                   AttachmentTransferCallback listener, Context context, SocialExtraData socialExtraData, ExtrasData extrasData,
                                   TransferTaskRegistry uploadRegistry) {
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
        this.socialExtraData = socialExtraData;
        this.extrasData = extrasData;
        this.uploadRegistry = uploadRegistry;
    }

    /**
     * Opens the original through the attachment, or wraps the thumbnail bytes in memory, then
     * applies the same null and size checks before writing a file; the size check consults the
     * attachment's stored size in both modes. Returns null after reporting the reason, while an
     * IOException from writing the thumbnail propagates to run. onAttachmentPrepared fires for
     * each prepared file, so twice when a thumbnail is uploaded.
     */
    @Nullable
    @VisibleForTesting
    private File prepareFile(boolean useThumbnail) throws IOException {
        InputStream attachmentStream;
        if (useThumbnail) {
            attachmentStream = new ByteArrayInputStream(attachment.getThumbnail());
        } else {
            attachmentStream = attachment.getInputStream(context);
        }

        if (attachmentStream == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable : couldn't create a file to upload");
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.GET_FILE_FAILED, requestId);
            return null;

        } else if (!checkFileSize(attachmentStream)) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable : file is too large");
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.FILE_SIZE_LIMIT_FAILED, requestId);
            return null;
        }
            File fileToUpload;
        //save the data to disk and get the File
            if (useThumbnail) {
                File outputDir = context.getCacheDir();
                // The temp file goes to the app cache directory and takes the extension of the
                // attachment's internal path, e.g. a path ending in photo.jpg gives the suffix
                // ".jpg".
                fileToUpload = File.createTempFile("thumbnailToUpload", "." + attachment.getInternalFullPath().substring(attachment.getInternalFullPath().lastIndexOf(".") + 1), outputDir);
                FileOutputStream fos = new FileOutputStream(fileToUpload);
                // The bytes are written from getThumbnail directly, not from attachmentStream,
                // which only served the size check.
                fos.write(attachment.getThumbnail());
                fos.close();

            } else {
                fileToUpload = attachment.saveToDeviceStorage(context, attachmentStream);
            }

            if (fileToUpload == null) {
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.MESSAGES,"UploadToPandoraS3Runnable : file is null");
                listener.onUploadFailed(tempMessageRowId, eUploadStatus.SAVE_FILE_FAILED, requestId);

            } else {
                listener.onAttachmentPrepared(tempMessageRowId, attachment);
            }
            return fileToUpload;
    }

    /**
     * A stored size strictly between 0 and MAX_ATTACHMENT_SIZE passes unread; otherwise
     * available() is stored on the attachment and compared, e.g. a stored size above the limit
     * with 500 bytes available becomes 500 and passes.
     */
    private boolean checkFileSize(InputStream attachmentStream) {
        long dataSize = attachment.getDataSize();

        if (dataSize <= 0 || dataSize >= Attachment.MAX_ATTACHMENT_SIZE) {
            // an unreadable stream size counts as too large
            int available = Integer.MAX_VALUE;
            try {
                available = attachmentStream.available();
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
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable : run invoked, attachmentId: " + attachment.getId());
        // On this path no file is prepared, no URL is requested and nothing is registered in
        // uploadRegistry, so a cancel cannot reach it here.
        if (!StringUtils.isEmpty(attachment.getId())) {
            //attachment already has an id, no need to upload it again
            MmsAttachmentUpload attachmentUpload = new MmsAttachmentUpload(tempMessageRowId, receiverAddress, senderNumber, fromAddress,
                    messageText, networkType, messageType,
                    requestId, attachment, listener, context, socialExtraData, extrasData, attachment.getId());
            // MmsAttachmentUpload runs later on the shared executor, not on the thread running
            // this method.
            uploadExecutor.execute(attachmentUpload);
            return;
        }

        //attachment doesn't exist yet, it must be uploaded
        try {
            File originalFileToUpload = null;
            File thumbnailToUpload = null;
            // Keyed by AttachmentUrlType.toString(); it is read again from the Retrofit callback
            // and the Rx chain, so it must stay final.
            final HashMap<String, File> filesToUpload = new HashMap<>();

            // a failure here leaves the file that wasn't prepared as null
            try {
                originalFileToUpload = prepareFile(false);
                if (attachment.getThumbnail() != null && attachment.getThumbnail().length > 0) {
                    // A thumbnail is prepared only when its bytes exist and are non-empty, and
                    // only after the original, so an exception while preparing the thumbnail is
                    // dropped and the upload goes on with the original alone.
                    thumbnailToUpload = prepareFile(true);
                }
            } catch (Exception ignored) {
                if (originalFileToUpload == null) {
                    // Only an exception from the original's preparation is reported here; a null
                    // return was already reported inside prepareFile.
                    listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
                }
            }

            // prepareFile or the catch above has already reported why the original is missing
            if (originalFileToUpload == null) {
                return;
            }

            // A zero-length original, or a thumbnail file that exists but is empty, fails the
            // whole upload.
            if (originalFileToUpload.length() == 0 || (thumbnailToUpload != null && thumbnailToUpload.length() == 0) ) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable: failed to create origin image attachment file.");
                listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
                return;
            }

            filesToUpload.put(AttachmentUrlType.original.toString(), originalFileToUpload);
            if (thumbnailToUpload != null) {
                filesToUpload.put(AttachmentUrlType.thumbnail.toString(), thumbnailToUpload);
            }
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable : upload origin and thumbnail to S3");
            //request the upload urls from pandora
            final List<AttachmentUrlType> listOfUrlTypesRequested = new ArrayList<>(Collections.singletonList(AttachmentUrlType.original));
            // The request always asks for the original URL and adds thumbnail only when a
            // thumbnail file was kept, so it names one or two types in that order.
            if (filesToUpload.get(AttachmentUrlType.thumbnail.toString()) != null) {
                listOfUrlTypesRequested.add(AttachmentUrlType.thumbnail);
            }

            UploadAttachment pandoraRequestBody = new UploadAttachment(listOfUrlTypesRequested, 1);
            Call<List<AttachmentUrlResponse>> attachmentsUploadUrlCall = PandoraServiceNetwork.getPandoraNetworkService()
                    .getAttachmentsUploadUrl(MessagingManager.getInstance().getAuthorizationHeader(), pandoraRequestBody);

            // enqueue returns immediately; the rest of the upload continues in these callbacks,
            // not on this thread.
            attachmentsUploadUrlCall.enqueue(new retrofit2.Callback<List<AttachmentUrlResponse>>() {
                @Override
                public void onFailure(Call<List<AttachmentUrlResponse>> call, Throwable t) {
                    // A cancelled call ends as PAUSED; any other transport failure ends as FAILED.
                    if (call.isCanceled()) {
                        LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable: get attachment url from pandora %d canceled", t);
                        listener.onUploadFailed(tempMessageRowId, eUploadStatus.PAUSED, requestId);
                    } else {
                        LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable: failed to get attachment url from pandora %d", t);
                        listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
                    }
                }

                @Override
                public void onResponse(Call<List<AttachmentUrlResponse>> call, Response<List<AttachmentUrlResponse>> response) {
                    // A non-2xx status from Pandora is FAILED; the status code goes only to the
                    // log.
                    if (!response.isSuccessful()) {
                        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable: failed to get attachment url from pandora %d",
                                response.code());
                        listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
                        return;
                    }
                    // all good, let's upload to S3
                    startUploadToPresignedUrls(response, filesToUpload);
                }
            });
            // Registered with the call so it can be cancelled while the URL request is pending;
            // startUploadToPresignedUrls later registers a DisposableCancelTask under the same
            // requestId.
            uploadRegistry.register(requestId, new RetrofitCallCancelTask(TransactionState.IN_PROGRESS, attachmentsUploadUrlCall));
        } catch (Exception ex) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable: failed to upload attachment", ex);
            // Catches exceptions from setting up the request, such as building the request body or
            // fetching the service or authorization header, and reports them as FAILED.
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
        }
    }

    /**
     * Only the first element of Pandora's response list is read; its URLs are matched to files by
     * type, and a missing original URL fails the upload before anything is sent.
     */
    private void startUploadToPresignedUrls(Response<List<AttachmentUrlResponse>> response, HashMap<String, File> filesToUpload) {
        PresignedUrlResponse presignedUrlOrigin = null;
        PresignedUrlResponse presignedUrlThumbnail = null;
        List<UrlDetails> details =  response.body().get(0).getUrls();
        for (UrlDetails detail: details) {
            if (detail.getType().equals(AttachmentUrlType.original)){
                presignedUrlOrigin = detail.getPresignedUrlResponse();
            } else if (detail.getType().equals(AttachmentUrlType.thumbnail)){
                presignedUrlThumbnail = detail.getPresignedUrlResponse();
            }
        }
        if (presignedUrlOrigin == null){
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable: uploadUrl for original is missing");
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
            return;
        }
        String attachmentId = response.body().get(0).getAttachmentId();
        // A cancel recorded while Pandora was answering stops here as PAUSED, before any file is
        // sent.
        if (uploadRegistry.getStatus(requestId) == TransactionState.CANCELLED) {
            listener.onUploadFailed(tempMessageRowId, eUploadStatus.PAUSED, requestId);
            return;
        }
        //api call to Pandora is completed, wait until the files are uploaded to all the urls
        List<Observable<Response<okhttp3.ResponseBody>>> listOfUploadAttachments = new ArrayList<>();
        // One upload Observable per file, the original first and the thumbnail second when
        // present.
        listOfUploadAttachments.add(MessagingManager.getInstance().getMmsAttachmentManager().uploadAttachment(presignedUrlOrigin, filesToUpload.get(AttachmentUrlType.original.toString())));
        if (filesToUpload.get(AttachmentUrlType.thumbnail.toString()) != null) {
            listOfUploadAttachments.add(MessagingManager.getInstance().getMmsAttachmentManager().uploadAttachment(presignedUrlThumbnail, filesToUpload.get(AttachmentUrlType.thumbnail.toString())));
        }

        // zip waits for one response from every upload, then checkAllResponsesSuccessful either
        // passes them on or throws, which routes to onUploadError. Uploads are subscribed on the
        // io scheduler and results delivered on the single scheduler, so startS3Upload and
        // onUploadError run there; disposing the subscription calls pauseUpload.
        io.reactivex.rxjava3.disposables.Disposable disposable = Observable.zip(
                listOfUploadAttachments,
                args -> checkAllResponsesSuccessful(args) //check if the responses of all zipped sources are successful
            )
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.single())
                        .doOnDispose(this::pauseUpload)
                        .subscribe(
                                objects ->
                                        //upload to s3 was successful for all files, hand over to MmsAttachmentUpload
                                        startS3Upload(attachmentId, objects),
                                throwable -> {
                                                //upload to s3 failed
                                                onUploadError(throwable);
                                              }
                        );
        // Registering the Disposable after subscribing lets a cancel dispose the in-flight
        // uploads.
        uploadRegistry.register(requestId, new DisposableCancelTask(TransactionState.IN_PROGRESS, disposable));
    }

    /**
     * Runs from doOnDispose, so disposing the chain is reported as PAUSED rather than FAILED.
     */
    private void pauseUpload() throws Throwable {
        listener.onUploadFailed(tempMessageRowId, eUploadStatus.PAUSED, requestId);
    }


    /**
     * Each element is cast to a Response only to read isSuccessful; with two uploads answering 200
     * and 403, the second throws and the whole zip fails.
     */
    private Object[] checkAllResponsesSuccessful(Object[] args) throws Throwable {
        for (Object responseAsObject : args) {
            Response<Void> response = (Response<Void>) responseAsObject;
            if (!response.isSuccessful()) {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable: failed to upload file.");
                throw new Exception("UploadToPandoraRunnable: failed to upload file");
            }
        }
        return args;
    }


    /**
     * Hands off with the attachment id Pandora returned; MmsAttachmentUpload then runs on the
     * shared executor.
     */
    private void startS3Upload(String attachmentId, Object[] objects) throws Throwable {
        MmsAttachmentUpload attachmentUpload = new MmsAttachmentUpload(tempMessageRowId, receiverAddress, senderNumber, fromAddress,
                messageText, networkType, messageType, requestId,
                attachment, listener, context, socialExtraData, extrasData, attachmentId);
        uploadExecutor.execute(attachmentUpload);
    }



    /**
     * Reached both when a file upload's Observable errors and when checkAllResponsesSuccessful
     * throws; both end as FAILED.
     */
    private void onUploadError(Throwable ex) throws Throwable {
        LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES,"UploadToPandoraRunnable: failed to upload file." + ex.getMessage());
        listener.onUploadFailed(tempMessageRowId, eUploadStatus.FAILED, requestId);
    }
}
