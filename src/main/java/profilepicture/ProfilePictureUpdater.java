/*
 * Uploads, sets or clears the user's profile picture through blocking Retrofit calls to the UCaaS
 * environment. uploadAndUpdateProfilePicture first sends two scaled PNG copies of a bitmap and
 * gets back a url. It then sends that url in an update request, which counts as done only when the
 * server echoes the user's id. deleteProfilePicture reuses the update request with an empty url.
 * Every request uses execute(), so these methods must run off the main thread, and network
 * exceptions are logged and turned into a false or null result.
 */
package profilepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.solvidor.timetocall.ProfilePicture.UpdateProfilePictureRequestBody;
import com.solvidor.timetocall.ProfilePicture.UploadProfilePictureRequest;
import com.solvidor.timetocall.ProfilePicture.UploadProfilePictureRequestBody;
import com.solvidor.timetocall.profilepicture.UploadProfilePictureResponse;
import com.solvidor.timetocall.ErrorDialog;
import com.solvidor.timetocall.NetworkErrorHandler;
import com.solvidor.timetocall.network.AppNetworkServices;

import app.util.StringUtils;

import java.io.ByteArrayOutputStream;

import app.account2.UserAccount;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

import retrofit2.Response;

public class ProfilePictureUpdater {
    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line breaks
     * into the encoded text.
     */
    private static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static Boolean deleteProfilePicture(Context context, UserAccount userAccount) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ProfilePictureUpdater:deleteProfilePicture() invoked.");
        return updateProfilePicture(context, userAccount, "");
    }

    /**
     * Returns true only when a body came back and its key equals the user id. A non-2xx reply has
     * no body and gives false without an error log. On an exception, NetworkErrorHandler is used
     * only to build the logged message.
     */
    public static boolean updateProfilePicture(Context context, UserAccount userAccount, String url) {
        String accessToken = AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken();
        NetworkErrorHandler mNetworkErrorHandler = new NetworkErrorHandler(context);
        UploadProfilePictureRequest requester;
        UpdateProfilePictureRequestBody requestBody;
        Response<UploadProfilePictureResponse> response;
        String errorMessage;
        ErrorDialog mError;

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ProfilePictureUpdater:updateProfilePictureRequest() invoked.");
        requestBody = new UpdateProfilePictureRequestBody(url);
        RetrofitFactory.Environment2 env = RetrofitFactory.Environment2.UCaaS;
        try {
            requester = RetrofitFactory.getClient(env).createService(UploadProfilePictureRequest.class);
            response = requester.updateProfilePictureRequest(accessToken, userAccount.getUserId(), requestBody).execute();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ProfilePictureUpdater:updateProfilePictureRequest() Response from server for updateProfilePictureRequest: " + response.body());
        } catch (Exception e) {
            mError = mNetworkErrorHandler.buildErrorDialog(e);
            errorMessage = mError.getTitle() + " " + mError.getMessage();
            LoggerProvider.getLogger().logException("ErrorMessage: " + errorMessage + " ProfilePictureUpdater:updateProfilePicture() RetrofitError",e);

            return false;
        }
        return (response.body() != null && response.body().getKey().equals(userAccount.getUserId()));
    }

    @Nullable
    public static String uploadAndUpdateProfilePicture(Context context, UserAccount userAccount, Bitmap bitmap) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ProfilePictureUpdater:uploadAndUpdateProfilePicture() invoked.");
        String profileUrl = uploadProfilePicture(context, userAccount, bitmap);
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "ProfilePictureUpdater:uploadAndUpdateProfilePicture() Profile picture url: " + profileUrl);
        if (StringUtils.isEmpty(profileUrl)) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "ProfilePictureUpdater:uploadAndUpdateProfilePicture() url is empty or null");
            return null;
        }

        boolean updateSuccess = updateProfilePicture(context, userAccount, profileUrl);
        if (updateSuccess) {
            return profileUrl;
        }
        return null;
    }

    @Nullable
    private static String uploadProfilePicture(Context context, UserAccount userAccount, Bitmap bitmap) {
        NetworkErrorHandler mNetworkErrorHandler = new NetworkErrorHandler(context);
        String accessToken = AppNetworkServices.BEARER_PREFIX + userAccount.getAccessToken();
        UploadProfilePictureRequest requester;
        UploadProfilePictureRequestBody requestBody;
        Response<UploadProfilePictureResponse> response;
        String errorMessage;
        ErrorDialog mError;
        final int SIZE_LARGE = 250;
        final int SIZE_SMALL = 100;

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ProfilePictureUpdater:uploadProfilePictureRequest() invoked.");
        // Scaling to a fixed square ignores the aspect ratio, so a 400 by 200 photo is stretched
        // to 250 by 250. The false filter flag gives unfiltered sampling.
        Bitmap largeScaledBitmap = Bitmap.createScaledBitmap(bitmap, SIZE_LARGE, SIZE_LARGE, false);
        String largeEncoded = encodeBitmap(largeScaledBitmap);
        Bitmap smallScaledBitmap = Bitmap.createScaledBitmap(bitmap, SIZE_SMALL, SIZE_SMALL, false);
        String smallEncoded = encodeBitmap(smallScaledBitmap);
        requestBody = new UploadProfilePictureRequestBody(largeEncoded, smallEncoded);
        RetrofitFactory.Environment2 env = RetrofitFactory.Environment2.UCaaS;
        try {
            requester = RetrofitFactory.getClient(env).createService(UploadProfilePictureRequest.class);
            response = requester.uploadProfilePictureRequest(accessToken, userAccount.getUserId(), requestBody).execute();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ProfilePictureUpdater:uploadProfilePictureRequest() Response from server for uploadProfilePictureRequest: " + response.body());
        } catch (Exception e) {
            mError = mNetworkErrorHandler.buildErrorDialog(e);
            errorMessage = mError.getTitle() + " " + mError.getMessage();
            LoggerProvider.getLogger().logException("ErrorMessage: " + errorMessage + " ProfilePictureUpdater:uploadProfilePictureRequest() RetrofitError ", e);
            return null;
        }

        return (response.body() != null) ? response.body().getUrl() : null;
    }
}
