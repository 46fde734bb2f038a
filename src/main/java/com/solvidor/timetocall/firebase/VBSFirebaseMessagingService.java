/*
 * Receives Firebase Cloud Messaging pushes and routes them by their content. The "message" data
 * field of each push is parsed as JSON. Pushes sent by Pushme that carry a service field go to
 * BusManager. Other pushes are checked against the session's device id and dispatched by type: a
 * mute-status refresh, incoming-call setup or voicemail sync. Token refreshes and the service
 * lifecycle are passed to the shared VbsFirebaseRegistrationManager, which onCreate fetches before
 * the token and destroy callbacks use it.
 */
package com.solvidor.timetocall.firebase;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.VisibleForTesting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.model.InCallForegroundService;

import app.util.AppUtils;

import java.util.Map;

import app.permissions.NoAudioPermissionNotifier;

import analytics.IncomingCallAnalyticsReporter;

import app.push.registration.VbsFirebaseRegistrationManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import account.AccountManager;
import bus.BusManager;
import app.meetings.active.VelveRexAnalyticsReporter;
import voicemail2.VoicemailManager;
import fcm.FcmCallManager;
import app.actions2.ToggleFeatureManager;
import app.environment.EnvironmentList;
import app.network.RetrofitFactory;

public class VBSFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The shared registration singleton, fetched in onCreate and used by onDestroy and onNewToken.
     */
    private VbsFirebaseRegistrationManager pushRegistration;

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "VBSFirebaseMessagingService:onCreate() invoked.");

        pushRegistration = VbsFirebaseRegistrationManager.getInstance();
        pushRegistration.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pushRegistration.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        LoggerProvider.getLogger().logInfoFormatted(Logger2.LogCategory.GENERAL, "VBSFirebaseMessagingService:onMessageReceived() invoked. priority=%d, originalPriority=%d, ttl=%d, sentTime=%d", remoteMessage.getPriority(), remoteMessage.getOriginalPriority(), remoteMessage.getTtl(), remoteMessage.getSentTime());
        // The data map is read through getMessageData, a public hook that tests can override to
        // supply data without a real RemoteMessage.
        Map<String, String> data = getMessageData(remoteMessage);
        String message = data.get("message");
        handleReceivedMessage(message);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        pushRegistration.onNewToken(token);
    }

    @VisibleForTesting
    public Map<String, String> getMessageData(RemoteMessage remoteMessage) {
        return remoteMessage.getData();
    }

    /**
     * Handle the received message
     */
    protected void handleReceivedMessage(final String message) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "VBSFirebaseMessagingService:handleReceivedMessage() Message: " + AppUtils.maskLength(message));
        // Pushes are dropped while the session is not registered.
        if (!AccountManager.getInstance().getSession().isRegistered()) {
            LoggerProvider.getLogger().logWarning(Logger2.LogCategory.GENERAL, "VBSFirebaseMessagingService:handleReceivedMessage() User is not registered");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "VBSFirebaseMessagingService:handleReceivedMessage() JSON successfully parsed.");

            // A bus push needs both sentBy equal to "Pushme" and a service field; e.g.
            // {"sentBy":"Pushme","type":"voicemail"} has no service, so it takes the type-based
            // path below.
            boolean fromBusService = jsonObject.has("sentBy") && jsonObject.getString("sentBy").equals("Pushme");
            boolean hasServiceType = jsonObject.has("service");

            if (fromBusService && hasServiceType) {
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.GENERAL, "VBSFirebaseMessagingService:handleReceivedMessage() Handling push with BusManager");
                // BusManager receives the raw string, not the parsed object.
                BusManager.getInstance().onPushMessage(message);

                // After bus delivery, meetings pushes are also reported to analytics.
                if (jsonObject.has("service") && ServiceType.MEETINGS.toString().equals(jsonObject.getString("service"))) {

                    VelveRexAnalyticsReporter.reportPushReceived();
                }
            } else {
                // The device check runs only when deviceKey is present, so a push without it is
                // accepted for this device.
                if (jsonObject.has("deviceKey")) {
                    String deviceIdFromPush = jsonObject.getString("deviceKey");
                    if (deviceIdFromPush != null &&
                            !deviceIdFromPush.equals(AccountManager.getInstance().getSession().getDeviceId())) {
                        LoggerProvider.getLogger().warn("VBSFirebaseMessagingService.handleReceivedMessage() received push for wrong deviceId: " + deviceIdFromPush);
                        return;
                    }
                }
                handleReceivedMessageAfterVerification(jsonObject);
            }
        } catch (Exception ex) {
            LoggerProvider.getLogger().logException("VBSFirebaseMessagingService.handleReceivedMessage() failed to parse incoming FCM push. Message: " + message, ex);
        }
    }

    @VisibleForTesting
    public void handleReceivedMessageAfterVerification(final JSONObject jsonObject) throws JSONException {

        // A push without a type is logged and ignored.
        if (!jsonObject.has("type")) {
            LoggerProvider.getLogger().warn("VBSFirebaseMessagingService.handleReceivedMessageAfterVerification() received an FCM push with no type");
            return;
        }
        String type = jsonObject.getString("type");

        // Crashlytics breadcrumbs are added only above API 27, that is from Android 9 on.
        if (Build.VERSION.SDK_INT > 27) {
            FirebaseCrashlytics.getInstance().log("Received P.N message " + type);
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "VBSFirebaseMessagingService:handleReceivedMessageAfterVerification() Message type: " + type);
        switch (type) {
            case "updateProperty":
                LoggerProvider.getLogger().logInfo("VBSFirebaseMessagingService.handleReceivedMessageAfterVerification() received an updateProperty push");

                final JSONObject body = jsonObject.optJSONObject("body");
                if (body != null && body.has("notifySharedMessages")) {
                    MessagingManager.getInstance().fetchMuteStatus(true);
                }
                break;
             case "incoming_call":
            case "call:incoming":
                // The two incoming-call formats put the call id under different keys:
                // "call:incoming" uses cid and "incoming_call" uses trackid. If the key is
                // missing, getString throws a JSONException, which handleReceivedMessage catches.
                String cidKey = "call:incoming".equals(type) ? "cid" : "trackid";
                final String cid = jsonObject.getString(cidKey);
                LoggerProvider.getLogger().logInfo("VBSFirebaseMessagingService.handleReceivedMessageAfterVerification() received an incoming call push. CID = " + cid);

                IncomingCallAnalyticsReporter.getInstance().trackIncomingCall(cid);

                String defaultEnvironmentUrl = RetrofitFactory.getEnvironmentUrl(RetrofitFactory.Environment2.UCaaS);
                String defaultEnvironmentName = EnvironmentList.getDefaultEnvironmentName(defaultEnvironmentUrl);
                // The foreground service start is posted to the main looper, whatever thread
                // onCallPreparing is called on. An aborted call needs no action here.
                FcmCallManager.IncomingCallListener incomingCallListener = new FcmCallManager.IncomingCallListener() {
                    @Override
                    public void onCallPreparing() {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            InCallForegroundService.start();
                        });
                    }

                    @Override
                    public void onCallAborted() {

                    }
                };
                // The call id, listener and default environment name go to FcmCallManager, along
                // with the enable-dead-rtp-logic feature toggle.
                FcmCallManager.getInstance().handleFcmIncomingCallMessage(cid, incomingCallListener, defaultEnvironmentName, ToggleFeatureManager.INSTANCE.isFeatureEnabled("enable-dead-rtp-logic", false));
                // Runs for every incoming-call push, right after the call has been handed off.
                new NoAudioPermissionNotifier().showNoAudioNotificationIfDenied(SolvidorMobile.getInstance().getApplicationContext());
                break;

            case "voicemail":
                LoggerProvider.getLogger().logInfo("VBSFirebaseMessagingService.handleReceivedMessageAfterVerification() received a voicemail push");
                VoicemailManager.getInstance().syncVoicemail();
                break;
            default:
                // Unknown types are logged with the whole payload and otherwise ignored.
                LoggerProvider.getLogger().warn("VBSFirebaseMessagingService.handleReceivedMessageAfterVerification() received an unknown FCM push type - " + type + " | With message - " + jsonObject.toString());
        }
    }
}
