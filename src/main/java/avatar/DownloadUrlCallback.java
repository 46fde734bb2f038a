/*
 * Final step of an avatar upload: it receives the response to the download-URL request made after
 * the image upload. It keeps the UploadCallback, for its conversation id and state callback,
 * together with the upload response. Each callback path ends with one onActiveChanged call.
 */
package avatar;

import com.solvidor.messaging.GroupManager;
import com.solvidor.messaging.netwotk.pandora.PresignedUrl;
import com.solvidor.messaging.netwotk.pandora.PresignedUrlResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

class DownloadUrlCallback implements Callback<PresignedUrlResponse> {
    final UploadCallback uploadCallback;
    final Response uploadResponse;

    DownloadUrlCallback(UploadCallback uploadCallback, Response response) {
        this.uploadCallback = uploadCallback;
        this.uploadResponse = response;
    }

    @Override
    public void onFailure(Call<PresignedUrlResponse> call, Throwable t) {
        LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                "AvatarManager:getDownloadUrl - network error, failed to get downloadAvatarUrl from Pandora: ", t);
        uploadCallback.callback.onActiveChanged(false);
    }

    @Override
    public void onResponse(Call<PresignedUrlResponse> call, final Response<PresignedUrlResponse> response) {
        // The DB row is written only when both calls succeeded and a body came back. Its
        // last-modified time is the upload response's Date header, or the text "null" if that
        // header is absent.
        boolean urlReceived = response.isSuccessful() && response.body() != null;
        if (uploadResponse.isSuccessful() && urlReceived) {
            PresignedUrl photo = new PresignedUrl(response.body().getUrl(),
                    response.body().getExpirationTime(), String.valueOf(uploadResponse.headers().get("Date")));
            GroupManager.getInstance().updateGroupAvatarInDB(uploadCallback.conversationId, photo);
        }

        // Success needs exactly 200 from the upload, not just any 2xx, plus a received URL. For
        // example, a 201 upload with a URL saves the row yet reports false.
        uploadCallback.callback.onActiveChanged(uploadResponse.code() == 200 && urlReceived);
    }
}
