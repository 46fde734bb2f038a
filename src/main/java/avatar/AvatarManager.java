/*
 * Handles the client side of group avatars: uploading a photo file, fetching a download URL and
 * image, checking a stored image against the server, and deleting an avatar. Public entry points
 * either queue work on the private executor or enqueue network calls whose responses are handed
 * back to that same executor, so DB writes and bus posts run there. PandoraServiceNetwork supplies
 * presigned URLs, authorized with MessagingManager's header and account number, and s3Service
 * moves the image bytes. Results are written to GroupManager's DB row for the group and, when the
 * image is new, posted as a StringPair on the app bus.
 */
package avatar;

import com.solvidor.messaging.GroupManager;
import com.solvidor.messaging.GroupService;
import com.solvidor.messaging.netwotk.pandora.PandoraServiceNetwork;
import com.solvidor.messaging.netwotk.pandora.PresignedUrl;
import com.solvidor.messaging.netwotk.pandora.PresignedUrlResponse;
import com.solvidor.messaging.MessagingManager;

import app.util.StringUtils;

import app.events.AppSingleton;
import messaging.events.StringPair;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 * Client side Photo Uploading, downloading and deleting needed
 */
public class AvatarManager {

    /**
     * Performs the image transfers against presigned URLs and is shared by the download, verify
     * and upload paths.
     */
    private final AvatarS3Service s3Service;
    /**
     * Shared by the async entry points and by every response callback that hands work back. The
     * anonymous callbacks reach it through getExecutor.
     */
    private final ThreadPoolExecutor executor;

    public AvatarManager(AvatarS3Service s3Service) {
        this.s3Service = s3Service;
        RejectedExecutionHandler rejectedHandler = (r, executor1) -> rejectedExecution(r, executor1);
        // With a core size of 0 and an unbounded queue, ThreadPoolExecutor queues every task and
        // starts a worker only when none is running. The maximum of 2 is therefore not reached,
        // and tasks run one at a time. An idle worker exits after 3 seconds, and the next task
        // starts a new one.
        executor = new ThreadPoolExecutor(0, 2, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), rejectedHandler);
        new LinkedBlockingDeque(10);
    }

    /**
     * Runs on the executor and only enqueues the delete call. Its outcome is logged and reported
     * to no caller.
     */
    private void deleteAvatar(String conversationId) {
        PandoraServiceNetwork.getPandoraNetworkService().deleteAvatar(MessagingManager.getInstance().getAuthorizationHeader(),
                MessagingManager.getInstance().getAccountNumber(), conversationId).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                        "AvatarManager:deleteAvatar -  network error on deleting avatar", t);
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                            "AvatarManager:deleteAvatar - successfully deleted avatar from S3");
                } else {
                    logResponseError(response, "avatarManager:deleteAvatar - error deleting avatar.");
                }
            }
        });
    }

    /**
     * Rejection handler for the executor. While the executor is running, it throws, so the
     * try/catch around executor.execute in the async entry points logs the failure. Once the
     * executor is shut down, it only logs the warning and returns, so the task is dropped and no
     * exception reaches the caller.
     */
    private static void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        LoggerProvider.getLogger().logWarning(LogCategory.MESSAGES, "AvatarManager rejectedExecution isShutdown()=" + executor.isShutdown());
        if (!executor.isShutdown()) {
            throw new RejectedExecutionException("Avatar executor");
        }
    }

    /**
     * Client side Photo Uploading needed
     *
     * @param conversationId the Conversation Id
     * @param file           the Photo File
     * @param callback       the Callback for state change events
     */
    private void uploadAvatar(String conversationId, final File file, final GroupService.GroupStateCallback callback) {
        // Runs on the executor as the first step of an upload: it asks for a presigned upload URL
        // for the conversation, then continues in uploadToS3. Each failure at this step reports
        // false to the callback.
        PandoraServiceNetwork.getPandoraNetworkService().getUploadUrl(MessagingManager.getInstance().getAuthorizationHeader(),
                MessagingManager.getInstance().getAccountNumber(), conversationId).enqueue(new Callback<PresignedUrlResponse>() {
            @Override
            public void onResponse(Call<PresignedUrlResponse> call, Response<PresignedUrlResponse> response) {
                if (response.isSuccessful()) {
                    // A successful status with no body still reaches uploadToS3. There the
                    // s3Service call fails, the exception is caught, and false is reported.
                    uploadToS3(file, response, conversationId, callback);
                } else {
                    callback.onActiveChanged(false);
                    LoggerProvider.getLogger().logFormattedError(LogCategory.MESSAGES, "AvatarManager:uploadAvatar - error getting uploadUrl from Pandora: ", response.code());
                }
            }

            @Override
            public void onFailure(Call<PresignedUrlResponse> call, Throwable t) {
                callback.onActiveChanged(false);

                LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                        "AvatarManager:uploadAvatar -  network error getting uploadUrl from Pandora", t);
            }
        });
    }

    /**
     * Logs s followed directly by the status code and, when present, the error body. For example,
     * the delete path with a 404 and body x logs "avatarManager:deleteAvatar - error deleting
     * avatar.404 response x". An IOException while reading the body drops only the body part.
     */
    private void logResponseError(Response response, String s) {
        String errorBodyStr = "";
        if (response.errorBody() != null) {
            try {
                errorBodyStr = " response " + response.errorBody().string();
            } catch (IOException ignored) {
            }
        }
        LoggerProvider.getLogger().error(s + response.code() + errorBodyStr);
    }

    /**
     * Client side Photo downloading needed
     *
     * @param response   PreSignedUrlResponse received from Pandora
     * @param groupId    the group Id
     * @param groupPhoto the group photo, may be empty
     */
    private void handleDownloadUrlResponse(Response<PresignedUrlResponse> response, final String groupId, final String groupPhoto) {
        // Reads the body without a null check. The last-modified time starts empty, and the row is
        // written before the image request, so the DB holds the new URL and expiry even if the
        // download then fails.
        final PresignedUrl presignedUrl = new PresignedUrl(response.body().getUrl(),
                response.body().getExpirationTime(), "");
        GroupManager.getInstance().updateGroupAvatarInDB(groupId, presignedUrl);
        // Downloads using the empty last-modified time just built. The response is moved to the
        // executor before any DB work.
        s3Service.downloadAvatar(presignedUrl, new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                        "AvatarManager:onGetDownloadUrlResponse network error, failed downloading avatar from s3", t);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                getExecutor(AvatarManager.this).execute(() -> processDownloadResponse(response, groupPhoto, presignedUrl, groupId));
            }

            private void processDownloadResponse(Response response, String groupPhoto, PresignedUrl presignedUrl, String groupId) {
                switch (response.code()) {
                    case 200:
                        // On 200 with a non-empty groupPhoto, the URL from the download-URL
                        // response is replaced by whatever URL the DB now holds for the group.
                        if (!StringUtils.isEmpty(groupPhoto)) {
                            presignedUrl.setUrl(GroupManager.getInstance().getGroupAvatarUrlFromDb(groupId));
                        }
                        // The header value is stored as returned, so a missing header leaves the
                        // time null before the row is rewritten and listeners are notified.
                        presignedUrl.setLastModifiedTime(response.headers().get("last-modified"));
                        GroupManager.getInstance().updateGroupAvatarInDB(groupId, presignedUrl);
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                                "AvatarManager:onGetDownloadUrlResponse - successfully downloaded image from S3, saving to DB");
                        notifyAvatarChanged(groupId, presignedUrl);
                        break;
                    // 304, 404 and any other code only log. The row written before the download
                    // stays as it is, and nothing is posted.
                    case 304:
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                                "AvatarManager:onGetDownloadUrlResponse - no need to update group photo. GroupId: " + groupId);
                        break;
                    case 404:
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                                "AvatarManager:onGetDownloadUrlResponse - no photo exists for this group. Setting it to default. GroupId: " + groupId);
                        break;
                    default:
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                                "AvatarManager:onGetDownloadUrlResponse - could not download image from S3." + response.code());
                }
            }
        });
    }


    /**
     * Client side Photo deleting needed
     *
     * @param conversationId the conversation Id
     */
    public void deleteAvatarAsync(final String conversationId) {
        // This catch sees a rejection only while the executor is running. After shutdown, the
        // handler returns without throwing, and the task is dropped silently here.
        try {
            executor.execute(() -> deleteAvatar(conversationId));
        } catch (RejectedExecutionException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                    "uploadAvatar:failed to execute delete avatar  - thread execution ", e);
        }

    }

    /**
     * Enqueue a request to download a group photo
     *
     * @param conversationId the conversation Id
     */
    public void downloadConversationAvatar(@NonNull final String conversationId) {
        // Passes null as groupPhoto. Lombok's @NonNull throws NullPointerException on a null
        // conversationId before any request is made.
        downloadConversationAvatarUrl(conversationId, null);
    }

    /**
     * Enqueue a request to download a group photo
     *
     * @param conversationId the conversation Id
     */
    public void downloadConversationAvatarUrl(@NonNull final String conversationId, final String groupPhoto) {
        try {
            // groupPhoto is sent with the request and later decides, on a 200 image response,
            // whether the URL is taken from the DB.
            PandoraServiceNetwork.getPandoraNetworkService().getDownloadUrl(MessagingManager.getInstance().getAuthorizationHeader(),
                    MessagingManager.getInstance().getAccountNumber(), conversationId, groupPhoto).enqueue(new Callback<PresignedUrlResponse>() {
                @Override
                public void onResponse(Call<PresignedUrlResponse> call, final Response<PresignedUrlResponse> response) {
                    // The response is checked on the executor, because a success leads to DB
                    // writes and a bus post.
                    getExecutor(AvatarManager.this).execute(() -> validateDownloadUrlResponse(response, conversationId, groupPhoto));
                }

                @Override
                public void onFailure(Call<PresignedUrlResponse> call, Throwable t) {
                    LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                            "AvatarManager:downloadAvatar - network error, failed to get downloadAvatarUrl from Pandora: ", t);
                }

                private void validateDownloadUrlResponse(final Response<PresignedUrlResponse> response, final String conversationId, final String groupPhoto) {
                    // Only a non-2xx status stops here. handleDownloadUrlResponse then reads the
                    // body without a null check.
                    if (!response.isSuccessful()) {
                        LoggerProvider.getLogger().logFormattedError(LogCategory.MESSAGES, "AvatarManager:downloadAvatar - didn't get downloadAvatarUrl from Pandora: " +
                                "error code [%d], conversationId [%s] ", response.code(), conversationId);
                        return;
                    }
                    handleDownloadUrlResponse(response, conversationId, groupPhoto);
                }
            });

        } catch (RejectedExecutionException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                    "downloadAvatar:failed to get downloadAvatarUrl  - thread execution ", e);
        }
    }

    /**
     * Posts the conversation id and URL as a StringPair on the app bus. An empty id or a null url
     * is logged at info level, and nothing is posted.
     */
    protected void notifyAvatarChanged(String conversationId, PresignedUrl url) {
        if (StringUtils.isEmpty(conversationId) || url == null) {
            LoggerProvider.getLogger().logInfoMessage(LogCategory.MESSAGES,
                    "AvatarManager:notifyUiOnAvatarChanged couldnt dispatch OnAvatarUpdateNotification event, conversation id/url might be non valid.");
            return;
        }
        AppSingleton.getInstance().getBus().post(new StringPair(conversationId, url.getUrl()));
    }

    /**
     * Hands the upload-URL body, the file and an UploadCallback to s3Service. Any exception thrown
     * while building or enqueuing the request reports false to the callback and is logged. Later
     * results arrive through UploadCallback.
     */
    void uploadToS3(File file, Response<PresignedUrlResponse> response, String conversationId, GroupService.GroupStateCallback callback) {
        try {
            s3Service.uploadAvatar(response.body(), file, new UploadCallback(this, conversationId, callback));
        } catch (Exception e) {
            callback.onActiveChanged(false);
            LoggerProvider.getLogger().logErrorWithException(
                    LogCategory.MESSAGES, "AvatarManager:uploadAvatar - network error, failed uploading image to S3", e);
        }
    }

    /**
     * Client side Photo Uploading needed
     *
     * @param conversationId the Conversation Id
     * @param file           the Photo File
     * @param callback       the Callback for state change events
     */
    public void uploadAvatarAsync(final String conversationId, final File file, final GroupService.GroupStateCallback callback) {
        // A rejected task is only logged. The callback then gets no onActiveChanged call at all.
        try {
            executor.execute(() -> uploadAvatar(conversationId, file, callback));
        } catch (RejectedExecutionException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                    "uploadAvatar:failed to execute upload avatar  - thread execution ", e);
        }
    }

    /**
     * Client side Photo downloading and comparing needed
     *
     * @param conversationId groupID
     * @param presignedUrl   file url and last modified time
     */
    public void verifyAvatarIsUpToDate(final String conversationId, final PresignedUrl presignedUrl) {
        // Without a stored URL there is nothing to compare, so no request is made.
        if (StringUtils.isEmpty(presignedUrl.getUrl())) {
            return;
        }

        try {
            // Sends the stored URL and last-modified time. The switch below treats 304 as
            // unchanged and 200 as a newer image.
            s3Service.downloadAvatar(presignedUrl, new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                            "AvatarManager:downloadAvatar network error, failed downloading avatar from s3", t);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    getExecutor(AvatarManager.this).execute(() -> processVerifyResponse(response, presignedUrl, conversationId));
                }

                private void processVerifyResponse(Response response, PresignedUrl presignedUrl, String conversationId) {
                    switch (response.code()) {
                        case 200:
                            // String.valueOf turns a missing header into the text "null", which is
                            // then stored. The download path stores null instead.
                            presignedUrl.setLastModifiedTime(String.valueOf(response.headers().get("last-modified")));
                            GroupManager.getInstance().updateGroupAvatarInDB(conversationId, presignedUrl);
                            notifyAvatarChanged(conversationId, presignedUrl);
                            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                                    "AvatarManager:verifyAvatarIsTheMostUpdated new avatar was updated - update db and send notification");
                            break;
                        case 304:
                            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES,
                                    "AvatarManager:verifyAvatarIsTheMostUpdated - no need to update group photo. GroupId: " + conversationId);
                            break;
                        case 404:
                            // A 404 notifies with the unchanged URL only when a last-modified time
                            // was already stored. With none, nothing happens. Other codes are
                            // ignored without logging.
                            if (!StringUtils.isEmpty(presignedUrl.getLastModifiedTime())) {
                                notifyAvatarChanged(conversationId, presignedUrl);
                            }
                            break;
                        default:
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES,
                    "verifyAvatarIsTheMostUpdated:failed to execute download avatar from s3  - thread execution ", e);
        }
    }


    /**
     * Gives the anonymous callbacks package-level access to the private executor.
     */
    static ThreadPoolExecutor getExecutor(AvatarManager avatarManager) {
        return avatarManager.executor;
    }

    /**
     * Gives package-level access to the private logResponseError.
     */
    static void logResponseErrorFor(AvatarManager avatarManager, Response response, String message) {
        avatarManager.logResponseError(response, message);
    }

    /**
     * Gives package-level access to handleDownloadUrlResponse. The response body must be non-null.
     */
    static void handleDownloadUrlResponseFor(AvatarManager avatarManager, Response<PresignedUrlResponse> response, String conversationId, String groupPhoto) {
        avatarManager.handleDownloadUrlResponse(response, conversationId, groupPhoto);
    }
}
