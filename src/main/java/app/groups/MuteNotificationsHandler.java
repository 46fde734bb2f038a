/*
 * Keeps the user's mute-notifications flag in a private SharedPreferences file and updates it from
 * the server. fetchStatus and setMuteStatus each make a blocking Retrofit call with a bearer token
 * and the user id. On success they store the inverse of the response's notify-shared-messages
 * flag. They return whether the update was stored and log errors instead of throwing.
 * isMuteNotifications reads the stored flag and reports muted when nothing has been stored yet.
 */
package app.groups;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.netwotk.UCaaSMessagingNetworkAPI;
import com.solvidor.messaging.netwotk.mutenotifications.MuteNotificationsRequest;
import com.solvidor.messaging.netwotk.mutenotifications.MuteNotificationsResponse;

import retrofit2.Response;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class MuteNotificationsHandler {
    private final SharedPreferences preferences;

    public MuteNotificationsHandler(@NonNull Context context) {
        preferences = context.getSharedPreferences("mute_notifications_sp_name", Context.MODE_PRIVATE);
    }

    /**
     * Mute is stored as the negation of the server's notify flag; for example, notify true stores
     * false, meaning not muted.
     */
    private void writeMuteStatus(MuteNotificationsResponse response) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MuteNotificationsHandler:writeMuteStatusToSharedPreferences() Response: " + response);
        preferences.edit()
                .putBoolean("mute_notification_status_key", !response.isNotifySharedMessages())
                .apply();
    }

    public boolean fetchStatus(@NonNull UCaaSMessagingNetworkAPI networkAPI, @NonNull IAccountData accountData) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MuteNotificationHandler:fetchStatus() invoked.");
        boolean result = false;

        try {
            // execute() blocks the calling thread, and Android forbids network calls on the main
            // thread, so callers must run this in the background.
            Response<MuteNotificationsResponse> response = networkAPI.getMuteNotificationsStatus(
                    "bearer " + accountData.getAccessToken(), accountData.getUserId()).execute();
            if (response.isSuccessful()) {
                writeMuteStatus(response.body());
                result = true;
            } else {
                // The error body, when present, is read into the log line together with the HTTP
                // code.
                String errorBody = response.errorBody() != null ? " response " + response.errorBody().string() : "";
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "MuteNotificationsHandler:fetchStatus() error " + response.code() + errorBody);
            }
        } catch (Exception e) {
            // A null success body throws inside writeMuteStatus before result is set, so it lands
            // here and false is returned.
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MuteNotificationsHandler:fetchStatus() ", e);
        }
        return result;
    }

    public boolean isMuteNotifications() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MuteNotificationHandler:isMuteNotifications() ");

        // Defaults to muted until a successful fetch or set has written the flag.
        return preferences.getBoolean("mute_notification_status_key", true);
    }

    public boolean setMuteStatus(boolean isMute, @NonNull UCaaSMessagingNetworkAPI networkAPI, @NonNull IAccountData accountData) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MuteNotificationHandler:setMuteStatus() isMute: " + isMute);
        boolean result = false;

        try {
            // The request carries the inverse of isMute; for example, muting sends notify false.
            MuteNotificationsRequest muteNotificationsRequest = new MuteNotificationsRequest(!isMute);
            Response<MuteNotificationsResponse> response = networkAPI.setMuteNotificationsStatus(
                    "bearer " + accountData.getAccessToken(), accountData.getUserId(),  muteNotificationsRequest)
                    .execute();
            if (response.isSuccessful()) {
                writeMuteStatus(response.body());
                result = true;
            } else {
                String errorBody = response.errorBody() != null ? " response " + response.errorBody().string() : "";
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "MuteNotificationsHandler:setMuteStatus() error " + response.code() + errorBody);
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES, "MuteNotificationsHandler:setMuteStatus() isMute: " + isMute, e);
        }
        return result;
    }
}
