/*
 * Fetches device info for a session from the UCaaS service without blocking and checks it against
 * the session's SIP data. fetchDeviceInfo stores the session in a field that the shared callback
 * reads later, so if a second fetch on the same object starts before the first answers, both
 * responses act on the latest session. A 422 reply posts a LoginResultEvent with
 * VERIFICATION_FAILED. A successful reply that changes the SIP data raises SIP_VERIFICATION_FAILED
 * through the session.
 */
package app.account2;

import androidx.annotation.NonNull;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.vbs.account.AccountErrorsEnum;
import com.solvidor.vbs.account.network.AccountNetworkServices;
import com.solvidor.vbs.account.network.DeviceInfoRequestBody;
import com.solvidor.vbs.account.network.DeviceInfoResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceInfoCaller {
    /**
     * Set by fetchDeviceInfo before each request and read in onResponse.
     */
    private UserAccount session;
    private Callback<DeviceInfoResponse> callback = new Callback<DeviceInfoResponse>() {

        // Transport failures are only logged; no event is posted and the session is untouched.
        @Override
        public void onFailure(Call<DeviceInfoResponse> call, Throwable t) {
            LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACCOUNT, "DeviceInfoCaller.getDeviceInfoCallback.onFailure() error=%s", t);
        }

        @Override
        public void onResponse(Call<DeviceInfoResponse> call, Response<DeviceInfoResponse> response) {
            if (!response.isSuccessful()) {
                String s = "";
                if (response.errorBody() != null) {
                    try {
                        s = (" response " + response.errorBody().string());
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
                LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACCOUNT, "DeviceInfoCaller.getDeviceInfoCallback.onResponse() error code=%d response=%s", response.code(), s);
                // 422: unprocessable entity
                if (response.code() == 422) {
                    // Only 422 is acted on; every other error code is logged and dropped.
                    AppSingleton.getInstance().getBus().post(new UserAccount.LoginResultEvent(AccountErrorsEnum.VERIFICATION_FAILED, null,
                            "deviceId has been recycled", false));
                }

            } else {
                DeviceInfoResponse deviceInfo = response.body();
                LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACCOUNT, "DeviceInfoCaller.getDeviceInfoCallback.onResponse() %s", deviceInfo);
                // updateSipData returns whether the session's SIP data changed, and only a change
                // triggers the error report.
                boolean changed = session.updateSipData(deviceInfo);
                if (changed) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "DeviceInfoCaller.getDeviceInfoCallback.onResponse() sip data was changed");
                    session.raiseErrorToApp(AccountErrorsEnum.SIP_VERIFICATION_FAILED, null,
                            false, AccountErrorsEnum.SIP_VERIFICATION_FAILED, false );
                } else {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT, "DeviceInfoCaller.getDeviceInfoCallback.onResponse() sip data verified(unchanged)");
                }
            }
        }
    };

    /**
     * The static form lets callers pass their own callback; without an access token it returns
     * silently and the callback is never invoked.
     */
    public static void getDeviceInfo(@NonNull final UserAccount session, boolean deleteLRU,
                                      Callback<DeviceInfoResponse> callback) {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.ACCOUNT, "static DeviceInfoCaller.getDeviceInfo() deleteLRU=%b", deleteLRU);
        if (session.getAccessToken() != null) {
            AccountNetworkServices.getUCaaSNetworkService()
                    .getDeviceInfo("bearer " + session.getAccessToken(),
                            session.getAccountId(), session.getExternalId(), session.getDeviceId(),
                            deleteLRU, new DeviceInfoRequestBody(session.getExtension()))
                    .enqueue(callback);
        }
    }

    /**
     * Always sends deleteLRU as false.
     */
    public void fetchDeviceInfo(@NonNull UserAccount session) {
        this.session = session;
       getDeviceInfo(session, false, this.callback);
    }
}
