/*
 * package com.solvidor.messaging.mms; Transfers attachment bytes through the Retrofit attachment
 * service. Downloads start at once and report to the caller's callback. Uploads PUT a local file
 * to a presigned URL, sending that response's headers, and return the Observable from the service.
 */
package com.solvidor.messaging.mms;

import androidx.annotation.NonNull;

import com.solvidor.messaging.netwotk.pandora.PresignedUrlResponse;

import app.util.StringUtils;

import app.messaging2.MessagingUtils;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentManager {
    private final AttachmentsS3ServiceInterface attachmentsS3ServiceInterface;

    public AttachmentManager(AttachmentsS3ServiceInterface attachmentsS3ServiceInterface) {
        this.attachmentsS3ServiceInterface = attachmentsS3ServiceInterface;
    }

    /**
     * The call is enqueued before it is returned, so it is already running. Callers can cancel it
     * but must not enqueue or execute it again, because Retrofit rejects a second run.
     */
    public Call<ResponseBody> downloadAttachment(String url, Callback<ResponseBody> callBack) {
        Call<ResponseBody> call = attachmentsS3ServiceInterface.downloadAttachments(url);
        call.enqueue(callBack);
        return call;
    }

    public Observable<Response<ResponseBody>> uploadAttachment(@NonNull PresignedUrlResponse presignedUrlResponse, File sourceFile) {
        // The MIME type is looked up from the file's path, so it depends on the file name rather
        // than the file's contents.
        String mimeType = MessagingUtils.getMimeType(sourceFile.getAbsolutePath());
        // An empty lookup result falls back to the default MIME type, so unknown extensions still
        // get a content type.
        RequestBody parFile = RequestBody.create(sourceFile, MediaType.parse(StringUtils.isEmpty(mimeType) ? MessagingUtils.defaultMimeType : mimeType));
        return attachmentsS3ServiceInterface.uploadAttachments(presignedUrlResponse.getUrl(), presignedUrlResponse.getHeadersִ(), parFile);
    }
}
