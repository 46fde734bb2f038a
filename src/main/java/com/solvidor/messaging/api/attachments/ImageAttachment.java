/*
 * Handles image attachments. It decodes the original URI with Glide into a small JPEG thumbnail or
 * a larger JPEG stream for sending, and saves images as timestamped .jpg files under the "Images"
 * storage directory. Missing thumbnails of Pandora attachments are fetched in two asynchronous
 * steps: downloadThumbnail asks the Pandora service for a presigned URL, then downloadFromPandora
 * fetches the bytes. Those bytes are written to MessagesDB for the message, not to this object's
 * thumbnail field. Each decode attempt blocks the calling thread for up to five seconds.
 */
package com.solvidor.messaging.api.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.WorkerThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.solvidor.messaging.MessagesDB;
import com.solvidor.messaging.MessagesManager;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.mms.AttachmentUrlResponse;
import com.solvidor.messaging.mms.AttachmentUrlType;
import com.solvidor.messaging.mms.DownloadAttachmentRequest;
import com.solvidor.messaging.mms.UrlDetails;
import com.solvidor.messaging.netwotk.pandora.PandoraServiceNetwork;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageAttachment
        extends Attachment {

    public ImageAttachment(Uri originalUri, String mimeType, String fileName, long dataSize) {
        // Images built from a URI are always outgoing.
        super(originalUri, mimeType, false, fileName, dataSize);
    }

    public ImageAttachment(AttachmentMetaData metaData, boolean incoming) {
        super(incoming, metaData);
    }

    /**
     * Makes at most two attempts. The first decodes without downsampling. On out-of-memory,
     * execution failure or timeout, it retries with CENTER_INSIDE downsampling. A failed retry, or
     * an interrupt during either attempt, leaves the result null.
     */
    private static Bitmap createBitmapFromSource(Context context, int width, int height, Uri uri) {
        Bitmap bitmap = null;
        try {
            try {
                bitmap = decodeBitmap(context, width, height, uri, false);
            } catch (OutOfMemoryError | ExecutionException | TimeoutException e) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "ImageAttachment:createBitmapFromSource()(0). cannot create bitmap ", e);
                bitmap = decodeBitmap(context, width, height, uri, true);
            }
        } catch (InterruptedException | ExecutionException | OutOfMemoryError | TimeoutException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "ImageAttachment:createBitmapFromSource()(1). cannot create bitmap ", e);
        }
        return bitmap;
    }

    private static Bitmap decodeBitmap(Context context, int width, int height, Uri uri, boolean fallback) throws InterruptedException, ExecutionException, TimeoutException {
        // Memory and disk caches are both skipped, so every call decodes the source again and no
        // decoded copy is kept.
        RequestBuilder<Bitmap> bmpRequest = Glide.with(context)
                .asBitmap()
                .load(uri)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        if (fallback) {
            // CENTER_INSIDE downsampling scales the image down so it fits within width by height,
            // which lowers memory use on the retry.
            bmpRequest = bmpRequest.downsample(DownsampleStrategy.CENTER_INSIDE);
        }
        // Waits up to five seconds for Glide to finish; a slower decode throws TimeoutException.
        return bmpRequest.submit(width, height).get(5, TimeUnit.SECONDS);
    }

    private void downloadFromPandora(String url, String messageId) {
        // Runs asynchronously; a failed transport or a non-success status is only logged, and
        // nothing is retried.
        MessagingManager.getInstance().getAttachmentManager().downloadAttachment(url, new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "ImageAttachment:onGetDownloadUrlResponse(). failed to download attachment from S3 pandora: ", t);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                byte[] bytes;
                if (response.isSuccessful()) {
                    try {
                        // The whole body is read into memory at once.
                        bytes = Objects.requireNonNull(response.body()).bytes();
                    } catch (IOException e) {
                        LoggerProvider.getLogger().logFormattedError(LogCategory.MESSAGES, "ImageAttachment:onGetDownloadUrlResponse(). failed to parse download attachment response: ", e.toString());
                        return;
                    }

                    // Stores the bytes against the message id in the database, then notifies
                    // conversation listeners so they reload.
                    MessagesDB.getInstance().updateThumbnail(messageId, bytes);
                    MessagesManager.notifyConversationsChanged();
                } else {
                    LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "ImageAttachment:onGetDownloadUrlResponse(). failed to download attachment from S3 pandora: " + response.code());
                }
            }
        });
    }

    @Override
    public void cancel(String messageId) {
        // Images cannot be cancelled, so callers must not call cancel on an image.
        throw new RuntimeException("ImageAttachment is not cancellable");
    }

    @Override
    public void createThumbnail(Context context) {
        // Bounded to 300 by 300 and compressed as JPEG at quality 50; if decoding fails, the
        // thumbnail keeps its previous value.
        Bitmap bitmap = createBitmapFromSource(context, getThumbnailDimension(), getThumbnailDimension(), this.originalUri);
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            this.thumbnail = outputStream.toByteArray();
        }
    }

    @Override
    public String getStorageSubdirectory() {
        return "Images";
    }

    @Override
    public String getThumbnailAsString() {
        // Base64.DEFAULT inserts line breaks; parseMetaData decodes with the same flag.
        String thumbnail = Base64.encodeToString(this.thumbnail, Base64.DEFAULT);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ImageAttachment:getThumbnailAsString()");
        return thumbnail;
    }

    @Override
    public eAttachmentType getType() {
        return eAttachmentType.image;
    }

    @Override
    public void downloadThumbnail(String messageId) {
        // A fetch starts only when the thumbnail is null or empty and the attachment is a Pandora
        // one; otherwise execution falls through to the log line below.
        if (this.thumbnail == null || this.thumbnail.length == 0) {
            if (this.isPandoraAttachment()) {
                // Requests are built for the thumbnail URL type and keyed by this attachment's id.
                DownloadAttachmentRequest[] requests = MessagingUtils.buildAttachmentDownloadRequests(AttachmentUrlType.thumbnail, this.id);
                PandoraServiceNetwork.getPandoraNetworkService().getAttachmentsDownloadUrl(MessagingManager.getInstance().getAuthorizationHeader(), messageId, requests).enqueue(new Callback<List<AttachmentUrlResponse>>() {

                    @Override // retrofit2.Callback
                    public void onFailure(Call<List<AttachmentUrlResponse>> call, Throwable t) {
                        LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "ImageAttachment:downloadThumbnail(). Failed to get download url for attachment.", t);
                    }

                    @Override // retrofit2.Callback
                    public void onResponse(Call<List<AttachmentUrlResponse>> call, Response<List<AttachmentUrlResponse>> response) {
                        if (!response.isSuccessful()) {
                            try {
                                // Reading the error body can throw IOException; that is ignored,
                                // and only the log line is lost.
                                LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "ImageAttachment:downloadThumbnail(). Error code: " + response.code() + "  response: " + (response.errorBody() != null ? response.errorBody().string() : ""));
                            } catch (IOException unused) {
                            }
                        } else {
                            try {
                                // Uses the first URL of the first response; an empty list or a
                                // missing element throws and is logged below.
                                downloadFromPandora(
                                        ((UrlDetails) response.body().get(0).getUrls().get(0)).getPresignedUrlResponse().getUrl(),
                                        messageId);
                            } catch (Exception e) {
                                LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "ImageAttachment:downloadThumbnail(). Failed to parse download url from pandora", e);
                            }
                        }
                    }
                });
                return;
            }
        }
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "downloadThumbnail called, no need to download");
    }

    @Override
    @WorkerThread
    public InputStream openStream(Context context) {
        InputStream inputStream = null;
        // Decodes within 2048 by 2048 and recompresses as JPEG at quality 90, so the stream holds
        // the re-encoded image rather than the original bytes; a failed decode returns null.
        Bitmap bitmap = createBitmapFromSource(context, getImageDimension(), getImageDimension(), this.originalUri);
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        }
        return inputStream;
    }

    private void generateInternalPath(Context context) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ImageAttachment:generateAttachmentInternalPath() invoked");
        if (!createPrivateAppStorageDir(context)) {
            LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "ImageAttachment:generateAttachmentInternalPath() cannot create image path.");
            return;
        }
        // Retries until the name is free. For example, privateAppStorage ".../Attachments/Images/"
        // with timestamp 12345 gives ".../Images/12345.jpg". Because the timestamp is in
        // milliseconds, a taken name makes the loop repeat until the clock moves on.
        while (StringUtils.isEmpty(this.internalFullPath) || isExistsOnStorage()) {
            this.internalFullPath = String.format(Locale.US, "%s%s", this.privateAppStorage, currentTimestamp() + ".jpg");
        }
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ImageAttachment:generateAttachmentInternalPath() internalFullPath = " + this.internalFullPath);
    }

    public int getImageDimension() {
        return 2048;
    }

    public int getThumbnailDimension() {
        return 300;
    }

    @Override
    public File saveToDeviceStorage(Context context, InputStream input) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ImageAttachment:saveToDeviceStorage() invoked, internalFullPath: " + internalFullPath);
        // For a stored file, dataSize is refreshed from its length on disk and the input is not
        // read.
        if (isExistsOnStorage()) {
            File image = new File(getInternalFullPath());
            this.dataSize = image.length();
            return image;
        }

        // The path is generated only when none is set; if generation fails, internalFullPath stays
        // empty.
        if (StringUtils.isEmpty(internalFullPath)) {
            generateInternalPath(context);
        }
        File image = null;
        try {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ImageAttachment:saveToDeviceStorage() internalFullPath = " + internalFullPath);
            image = new File(internalFullPath);
            MessagingUtils.copyStreamToFile(input, image);
            // dataSize becomes the saved file's length, which can differ from the size given to
            // the constructor.
            this.dataSize = image.length();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "ImageAttachment:saveToDeviceStorage(). imageAttachment has been successfully saved");
        } catch (IOException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "saveToDeviceStorage", e);
            return null;
        }

        return image;
    }

    @Override
    public String toString() {
        return "ImageAttachment(super=" + super.toString() + ", IMAGE_DIMENSION=" + getImageDimension() + ", THUMB_DIMENSION=" + getThumbnailDimension() + ")";
    }
}
