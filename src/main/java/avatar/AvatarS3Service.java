/*
 * Wraps AvatarS3ServiceInterface. Each method turns a presigned URL or an upload-URL response into
 * one call and enqueues it with the caller's callback, so the result arrives asynchronously
 * through that callback.
 */
package avatar;

import com.solvidor.messaging.netwotk.pandora.AvatarS3ServiceInterface;
import com.solvidor.messaging.netwotk.pandora.PresignedUrl;
import com.solvidor.messaging.netwotk.pandora.PresignedUrlResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Callback;

public class AvatarS3Service {

    private final AvatarS3ServiceInterface service;

    public AvatarS3Service(AvatarS3ServiceInterface service) {
        this.service = service;
    }

    public void downloadAvatar(final PresignedUrl url, Callback<ResponseBody> callback) {
        service.downloadAvatar(url.getUrl(), url.getLastModifiedTime()).enqueue(callback);
    }

    public void uploadAvatar(final PresignedUrlResponse urlResponse, final File file, Callback<ResponseBody> callback) throws IOException {
        final Map<String, String> headers = urlResponse.getHeadersִ();
        String contentTypeJpeg = "image/jpg";
        final String mediaType = "Content-Type";
        // Content-Type is put into the map returned by the response, and the call receives a
        // HashMap copy of that map. The header and the request body both use image/jpg.
        headers.put(mediaType, contentTypeJpeg);
        RequestBody body = RequestBody.create(MediaType.parse(contentTypeJpeg), file);
        service.uploadAvatar(urlResponse.getUrl(), new java.util.HashMap<>(headers), body).enqueue(callback);
    }
}
