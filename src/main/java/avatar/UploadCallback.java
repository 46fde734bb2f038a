/*
 * Receives the result of the image upload started by uploadToS3. A successful upload chains a
 * download-URL request for the same conversation, and its DownloadUrlCallback stores the new
 * avatar and reports the outcome. A failed or unsuccessful upload reports false to the
 * GroupStateCallback at once. The fields are package-visible so DownloadUrlCallback can read them.
 */
package avatar;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.GroupService;
import com.solvidor.messaging.netwotk.pandora.PandoraServiceNetwork;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

class UploadCallback implements Callback<ResponseBody> {
    final String conversationId;
    final GroupService.GroupStateCallback callback;

    UploadCallback(AvatarManager avatarManager, String conversationId, GroupService.GroupStateCallback callback) {
        this.conversationId = conversationId;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.onActiveChanged(false);

        LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                "AvatarManager:uploadAvatar - network error, faild uploading image to S3", t);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                    "AvatarManager:uploadAvatar - successfully uploading image from S3");
            // groupPhoto is null here. The upload response is passed along so its status and Date
            // header decide what is stored and reported.
            PandoraServiceNetwork.getPandoraNetworkService().getDownloadUrl(MessagingManager.getInstance().getAuthorizationHeader(),
                    MessagingManager.getInstance().getAccountNumber(), conversationId, null).enqueue(
                    new DownloadUrlCallback(this, response));
        } else {
            LoggerProvider.getLogger().logError(LogCategory.MESSAGES,
                    "AvatarManager:getDownloadUrl - error uploading image to S3");
            callback.onActiveChanged(false);
        }
    }
}
