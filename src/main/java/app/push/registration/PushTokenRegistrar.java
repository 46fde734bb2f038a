/*
 * Gets the Firebase instance-id token and registers it with the UCaaS bus endpoint (PushMe). It
 * also uploads or deletes a PiPush token through the push-tokens API. Asynchronous PushMe
 * registration runs requestPushmeRegistration, then fetchToken, then registerPushmeAsync. That
 * last step starts a HandlerThread for the blocking registerPiPush and enqueues the bus call,
 * whose RegisterCallback records the result. updatePushme does the same bus registration
 * synchronously by waiting on a latch, and unregisterPushme ends every path by posting
 * PushTokensUnregisteredEvent. All outcomes are stored through the VbsFirebaseRegistrationManager
 * singleton, and a 403 from the bus renews the session's bus device id and retries.
 */
package app.push.registration;

import static app.logging.Logger2.LogCategory.ACCOUNT;
import static app.logging.Logger2.LogCategory.GENERAL;
import static app.network.RetrofitFactory.Environment2.UCaaS;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.WorkerThread;
import androidx.core.util.Consumer;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.bus.UCaaSBusNetworkAPI;
import com.solvidor.timetocall.firebase.ServiceType;
import com.solvidor.timetocall.firebase.UpdatePushProviderWorker;
import com.solvidor.timetocall.network.AppNetworkServices;
import com.solvidor.timetocall.network.UCaaSPushTokensAPI;

import account.AccountManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import app.util.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles registration and unregistration of PushMe and PiPush tokens
 */
public class PushTokenRegistrar {
    /**
     * Builds the bus registration request but does not send it; registerPushme enqueues it and
     * updatePushme executes it on the calling thread. The session is read anew on each call, so a
     * bus device id renewed after a 403 is used by the retry.
     */
    private Call<ResponseBody> buildRegisterCall(final String pushToken, final boolean sendSipIds) {
        LoggerProvider.getLogger().logDebugFormattedIn(GENERAL, "PushTokenRegistrar:getRegisterPushmeCall() token:%s includeSipIds:%b ", pushToken, sendSipIds);

        // The device id, user key, SIP user id, access token and bus device id all come from this
        // one session object.
        final UserAccount userAccount = AccountManager.getInstance().getSession();
        // When sendSipIds is false, BusDeviceDetails gets null rather than an empty array, and the
        // SIP data is not read at all.
        String[] sipIds = sendSipIds ? new String[]{userAccount.getSipData().getUserId()} : null;
        UCaaSBusNetworkAPI.BusDeviceDetails deviceDetails = new UCaaSBusNetworkAPI.BusDeviceDetails(userAccount.getDeviceId(),
                android.os.Build.MODEL, new String[]{ userAccount.getUserKey()}, sipIds);

        // Every registration subscribes the token to the same four service types, each with the
        // string "1". Adding a service means adding another subscription to the array passed to
        // BusAdditionalInfo.
        UCaaSBusNetworkAPI.BusSubscription meetings = new UCaaSBusNetworkAPI.BusSubscription("1", ServiceType.MEETINGS);
        UCaaSBusNetworkAPI.BusSubscription h2o = new UCaaSBusNetworkAPI.BusSubscription("1", ServiceType.H2O);
        UCaaSBusNetworkAPI.BusSubscription pimessage = new UCaaSBusNetworkAPI.BusSubscription("1", ServiceType.PI_MESSAGE);
        UCaaSBusNetworkAPI.BusSubscription voiceMail = new UCaaSBusNetworkAPI.BusSubscription("1", ServiceType.VOICEMAIL);
        UCaaSBusNetworkAPI.BusAdditionalInfo additionalInfo = new UCaaSBusNetworkAPI.BusAdditionalInfo(new UCaaSBusNetworkAPI.BusSubscription[]{meetings,h2o, pimessage, voiceMail});

        // The platform string "android" and the app's package name go with the token so the server
        // knows which app the token belongs to.
        UCaaSBusNetworkAPI.BusPushTokenInfo tokenInfo = new UCaaSBusNetworkAPI.BusPushTokenInfo("android",
                 SolvidorMobile.getInstance().getApplicationContext().getPackageName(), pushToken, additionalInfo);

        // The token info is sent as the only entry of the array, tagged "push".
        UCaaSBusNetworkAPI.BusRegisterBody postBody = new UCaaSBusNetworkAPI.BusRegisterBody(deviceDetails,
                new UCaaSBusNetworkAPI.SoldaVoType[]{new UCaaSBusNetworkAPI.SoldaVoType("push", tokenInfo)});

        // Bus calls build the header as "bearer <token>", while the PiPush calls prefix
        // AppNetworkServices.BEARER_PREFIX instead.
        String bearerToken = String.format("bearer %s", userAccount.getAccessToken());
        // The bus device id travels as its own argument, separate from the device id inside the
        // body; it is the value renewed when the server answers 403.
        return RetrofitFactory.getClient(UCaaS).createService(UCaaSBusNetworkAPI.class).busRegister(bearerToken, userAccount.getBusDeviceId(), postBody);
    }

    /**
     * Carries no data. It is posted on the app bus when a PushMe unregister succeeds, when it
     * fails, and when it is skipped because the user is not logged in, so a subscriber hears about
     * every unregister attempt.
     */
    public static class PushTokensUnregisteredEvent {
        public PushTokensUnregisteredEvent() {
        }
    }

    /**
     * Handles the enqueued bus unregister. Network failure, error response and success all post
     * PushTokensUnregisteredEvent and clear the registered flag. The only difference is what gets
     * logged, so the next registration attempt is never blocked by a stale flag.
     */
    private static class UnRegisterCallback implements Callback<ResponseBody> {

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            LoggerProvider.getLogger().logDebugMessage(ACCOUNT, "PushTokenRegistrar.BusUnRegisterCallback:failure() error: " + t);
            scheduleUnregisterNotify();
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                LoggerProvider.getLogger().logInfoMessage(ACCOUNT, "PushTokenRegistrar.BusUnRegisterCallback:success() response: " + response);
                AppSingleton.getInstance().getBus().post(new PushTokensUnregisteredEvent());
                VbsFirebaseRegistrationManager.getInstance().setRegistered(false);
            } else {
                // Reading the error body is best effort. If it throws IOException, the string
                // stays empty and the log still carries the status code.
                String errorBody = "";
                try {
                    if (response.errorBody() != null) {
                        errorBody = " response " + response.errorBody().string();
                    }
                } catch (IOException e) {
                }
                LoggerProvider.getLogger().logFormattedError(ACCOUNT, "PushTokenRegistrar.BusUnRegisterCallback:failure() error %d %s", response.code(), errorBody);

                scheduleUnregisterNotify();
            }
        }

        /**
         * Posts the event and clears the flag immediately on the callback's thread; nothing is
         * deferred.
         */
        private void scheduleUnregisterNotify() {
            AppSingleton.getInstance().getBus().post(new PushTokensUnregisteredEvent());
            VbsFirebaseRegistrationManager.getInstance().setRegistered(false);
        }
    }

    /**
     * Handles the bus registration enqueued by registerPushme. A transport failure is only logged
     * and leaves the stored flags unchanged.
     */
    private static class RegisterCallback implements Callback<ResponseBody> {

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            LoggerProvider.getLogger().logError(ACCOUNT, "PushTokenRegistrar.BusRegisterCallback:onFailure() error: " + t);
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                LoggerProvider.getLogger().logInfoMessage(ACCOUNT, "PushTokenRegistrar.BusRegisterCallback:success() response: " + response);
                // The registered flag is set only here and in updatePushme. Until then,
                // VbsFirebaseRegistrationManager will start another registration if asked.
                VbsFirebaseRegistrationManager.getInstance().setRegistered(true);
                VbsFirebaseRegistrationManager.getInstance().setPushmeEnabled(true);
            } else if (response.code() == 403) {
                // Already registered: reset the registration and register again
                LoggerProvider.getLogger().logWarning(ACCOUNT, "PushTokenRegistrar:BusRegisterCallback() BUS_ALREADY_REGISTERED_ERROR_CODE " + response.errorBody());
                // buildRegisterCall reads this renewed bus device id when the retry builds its
                // request.
                AccountManager.getInstance().getSession().renewBusDeviceId();
                // The retry fetches the token again through a fresh registrar and goes to
                // registerPushme with a new RegisterCallback. Each further 403 repeats this
                // renew-and-retry cycle.
                new PushTokenRegistrar().fetchAndRegisterToken();
            } else {
                LoggerProvider.getLogger().logFormattedError(ACCOUNT, "PushTokenRegistrar.BusRegisterCallback:failure() ", response.toString());
            }
        }
    }

    /**
     * Runs from fetchToken's success listener and passes only the token string on to the consumer.
     */
    private static void handleToken(final Consumer<String> tokenConsumer, final InstanceIdResult instanceIdResult) {
        LoggerProvider.getLogger().logDebugMessage(GENERAL, "PushTokenRegistrar:runTokenConsumer() success getting token");
        tokenConsumer.accept(instanceIdResult.getToken());
    }

    /**
     * Runs from fetchToken's failure listener. The consumer is never called, so no registration
     * request is made for that attempt.
     */
    private static void logTokenError(final Exception e) {
        LoggerProvider.getLogger().logFormattedError(GENERAL, "PushTokenRegistrar:runTokenConsumer() error getting token", e);
    }

    /**
     * Counts down whether the task succeeded or failed, so the await in updatePushme always
     * returns once the task completes.
     */
    private static void releaseLatch(CountDownLatch latch, Task task) {
        latch.countDown();
    }

    /**
     * Used only by the 403 retry. It calls registerPushme directly rather than
     * registerPushmeAsync, so PiPush is not registered again on retry.
     */
    private void fetchAndRegisterToken() {
        fetchToken(this::registerPushme);
    }

    /**
     * Any exception while building or enqueuing the call is logged and swallowed. In that case no
     * RegisterCallback runs and the stored flags stay as they were.
     */
    private void registerPushme(final String pushToken) {
        try {
            LoggerProvider.getLogger().logInfoMessage(GENERAL, "PushTokenRegistrar:registerPushme() pushToken: " + pushToken);

            // Whether the SIP user id is sent depends on
            // UpdatePushProviderWorker.isPushMeV2Enabled().
            final Call<ResponseBody> call = buildRegisterCall(pushToken, UpdatePushProviderWorker.isPushMeV2Enabled());
            call.enqueue(new RegisterCallback());
        } catch (Exception e) {
            LoggerProvider.getLogger().logError(GENERAL, "PushTokenRegistrar:registerPushme() error with registration: " + e);
        }
    }

    /**
     * Returns before the token arrives. Listeners added to a Play services Task without an
     * executor run on the main thread, so tokenConsumer is called there.
     */
    private void fetchToken(Consumer<String> tokenConsumer) {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnSuccessListener(instanceIdResult -> handleToken(tokenConsumer, instanceIdResult))
                .addOnFailureListener(e -> logTokenError(e));
    }

    private static void recordStatus(String status) {
        HashMap<String, String> eventProps = new HashMap<String, String>();
        eventProps.put("Status", status);
    }

    /**
     * Fetches the current token and registers it.
     */
    public void requestPushmeRegistration() {
        // This is the path registerCurrentToken takes. The fetched token goes to
        // registerPushmeAsync, so both PiPush and PushMe registration are started.
        fetchToken(this::registerPushmeAsync);
    }

    /**
     * Registers PiPush on a new handler thread and PushMe with the given token.
     *
     * @param pushToken the token to register
     */
    public void registerPushmeAsync(final String pushToken) {
        // The posted task runs registerPiPush on this new thread, because that method blocks.
        // Meanwhile registerPushme runs on the calling thread, so the two registrations proceed
        // in parallel.
        final HandlerThread handlerThread = new HandlerThread("firebase_register");
        // The thread must be started before getLooper; HandlerThread.getLooper waits for the
        // looper to be prepared and gives null for a thread that was never started.
        handlerThread.start();
        // The single posted task ends by quitting this thread's looper, so each call creates a
        // thread that finishes after its one job.
        new Handler(handlerThread.getLooper()).post(() -> quitLooper());
        registerPushme(pushToken);
    }

    /**
     * Blocks on network I/O, so it must run off the main thread. It returns true when the upload
     * succeeds, and also when it is skipped because PushMe V2 is enabled; in that case PiPush is
     * marked disabled. A non-success response or IOException is recorded as "Token Upload
     * Failure". Any other exception falls through to "Token Creation Failure". Only a success
     * response marks PiPush enabled.
     */
    @WorkerThread
    public boolean registerPiPush() {
        LoggerProvider.getLogger().logDebugMessage(GENERAL, "PushTokenRegistrar:registerPiPush()");
        if (UpdatePushProviderWorker.isPushMeV2Enabled()) {
            LoggerProvider.getLogger().logInfo("PushTokenRegistrar:registerPiPush() using PushMe, skipping");
            VbsFirebaseRegistrationManager.getInstance().setPiPushEnabled(false);
            return true;
        }
        try {
            // The two-argument FirebaseInstanceId.getToken is a blocking call that may throw
            // IOException, which is caught by the IOException branch below.
            String pushToken = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
            LoggerProvider.getLogger().logDebugMessage(GENERAL, "PushTokenRegistrar:registerPiPush() token: " + pushToken);

            final UserAccount account = AccountManager.getInstance().getSession();
            UCaaSPushTokensAPI.UpdatePushTokenBody postBody = new UCaaSPushTokensAPI.UpdatePushTokenBody();
            postBody.pushToken = pushToken;
            postBody.clientType = "Android";
            postBody.clientVersion = "8.30.0";
            postBody.osVersion = Build.VERSION.RELEASE;
            postBody.appId =  SolvidorMobile.getInstance().getApplicationContext().getPackageName();
            postBody.deviceName = AppUtils.getDeviceModel();
            postBody.userKey = account.getUserKey();

            String bearerToken = AppNetworkServices.BEARER_PREFIX + account.getAccessToken();

            final Call call = RetrofitFactory.getClient(UCaaS).createService(UCaaSPushTokensAPI.class).updatePushToken(bearerToken, account.getAccountId(), postBody);
            // execute sends the request synchronously on this worker thread, unlike the enqueued
            // bus calls.
            final Response response = call.execute();
            if (response.isSuccessful()) {
                LoggerProvider.getLogger().logDebugMessage(ACCOUNT, "PushTokenRegistrar.registerPiPush:success() response: " + response);
                recordStatus("Success");
                VbsFirebaseRegistrationManager.getInstance().setPiPushEnabled(true);
                return true;
            }

            // Best effort again: an unreadable error body leaves only the status code in the log.
            String errorBody = "";
            if (response.errorBody() != null) {
                try {
                    errorBody = " response " + response.errorBody().string();
                } catch (IOException e) {
                }
            }
            LoggerProvider.getLogger().logDebugFormattedIn(ACCOUNT, "PushTokenRegistrar.registerPiPush:failure() error code %d %s",  response.code(), errorBody);
            recordStatus("Token Upload Failure");
            return false;

        } catch (IOException ioe) {
            LoggerProvider.getLogger().logException("PushTokenRegistrar:registerPiPush() error with registration: ", ioe);
            recordStatus("Token Upload Failure");
            return false;
        } catch (Exception e) {
            LoggerProvider.getLogger().logException("PushTokenRegistrar.registerPiPush:failure() error: ", e);
        }
        // Reached only after the generic Exception catch, since every other path has already
        // returned.
        recordStatus("Token Creation Failure");
        return false;
    }

    /**
     * Sends a blocking delete for the account's PiPush token. A 404 counts as success, just like a
     * 2xx, and marks PiPush disabled. Other error codes and IOException return false and leave the
     * PiPush flag unchanged. Exceptions other than IOException are not caught and reach the
     * caller.
     */
    @WorkerThread
    public boolean unRegisterPiPush() {
        LoggerProvider.getLogger().logInfoMessage(GENERAL, "PushTokenRegistrar:unRegisterPiPush()");
        try {
            final UserAccount account = AccountManager.getInstance().getSession();

            String bearerToken = AppNetworkServices.BEARER_PREFIX + account.getAccessToken();
            Call deletePushTokenCall = RetrofitFactory.getClient(UCaaS).createService(UCaaSPushTokensAPI.class).deletePushToken(bearerToken, account.getAccountId());
            final Response response = deletePushTokenCall.execute();

            if (response.isSuccessful() || response.code() == 404) { // 404 counts as already unregistered
                VbsFirebaseRegistrationManager.getInstance().setPiPushEnabled(false);
                return true;
            } else {
                LoggerProvider.getLogger().warn("PushTokenRegistrar:unRegisterPiPush() failed " + response.toString());
            }

        } catch (IOException ioe) {
            LoggerProvider.getLogger().logException("PushTokenRegistrar:unRegisterPiPush()", ioe);
        }

        return false;
    }

    /**
     * Starts the bus unregister. If the session is not logged in, no request is sent; the event is
     * posted and the flag cleared at once, so callers get the event either way.
     */
    public void unregisterPushme() {
        LoggerProvider.getLogger().logInfoMessage(GENERAL, "PushTokenRegistrar:unregisterPushme()");
        if (!AccountManager.getInstance().getSession().isLoggedIn()) {
            LoggerProvider.getLogger().logInfoMessage(ACCOUNT, "PushTokenRegistrar:unregisterPushme() not registered");
            AppSingleton.getInstance().getBus().post(new PushTokensUnregisteredEvent());
            VbsFirebaseRegistrationManager.getInstance().setRegistered(false);
            return;
        }

        final UserAccount account = AccountManager.getInstance().getSession();
        String bearerToken = String.format("bearer %s", account.getAccessToken());

        // The unregister request identifies the device only by the bus device id in its arguments
        // and sends no body.
        Call<ResponseBody> unRegisterCall = RetrofitFactory.getClient(UCaaS).createService(UCaaSBusNetworkAPI.class).busUnregister(bearerToken, account.getBusDeviceId());
        unRegisterCall.enqueue(new UnRegisterCallback());
    }

    /**
     * Fetches the current token and registers it with PushMe, waiting for the result.
     *
     * @param sendSipIds true to send SipIds
     * @return true on success
     */
    @WorkerThread
    public boolean updatePushme(final boolean sendSipIds) {
        // A latch of one turns the asynchronous instance-id Task into a blocking wait;
        // releaseLatch counts down on completion. The completion listener runs on the main thread,
        // so calling this method on the main thread would wait forever.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        final Task instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
        instanceIdTask.addOnCompleteListener(task -> releaseLatch(countDownLatch, task));

        try {
            // If the thread is interrupted, the catch below logs it and the method returns false
            // without registering.
            countDownLatch.await();
            if (!instanceIdTask.isSuccessful()) {
                LoggerProvider.getLogger().warn("PushTokenRegistrar:updatePushme() FirebaseInstanceId.getInstance().getInstanceId() failed");
                return false;
            }

            // The cast is needed because the Task is held as a raw type.
            final String pushToken = ((InstanceIdResult) instanceIdTask.getResult()).getToken();
            final Call<ResponseBody> call = buildRegisterCall(pushToken, sendSipIds);
            final Response response = call.execute();
            if (response.isSuccessful()) {
                LoggerProvider.getLogger().logFormattedInfo("PushTokenRegistrar:updatePushme() sendSipIds=%b successful", sendSipIds);
                VbsFirebaseRegistrationManager.getInstance().setRegistered(true);
                // Unlike RegisterCallback, which always stores true, this stores the sendSipIds
                // argument as the PushMe enabled flag. For example, calling with false after a
                // success leaves registered true and PushMe enabled false.
                VbsFirebaseRegistrationManager.getInstance().setPushmeEnabled(sendSipIds);
                return true;
            } else if (response.code() == 403) {
                // Already registered: reset the registration and register again
                LoggerProvider.getLogger().warn("PushTokenRegistrar:updatePushme() BUS_ALREADY_REGISTERED_ERROR_CODE " + response.errorBody());
                AccountManager.getInstance().getSession().renewBusDeviceId();
                // The recursive call fetches the token again and builds a new request with the
                // renewed bus device id. Each further 403 adds another renewal and another call
                // level.
                return updatePushme(sendSipIds);
            } else {
                // Other error codes fall through to return false and leave every stored flag
                // untouched.
                LoggerProvider.getLogger().logFormatted("PushTokenRegistrar:updatePushme() failed sendSipIds=%b  %s", sendSipIds, response.errorBody());
            }
        } catch (InterruptedException | IOException e) {
            LoggerProvider.getLogger().logException("PushTokenRegistrar:updatePushme() " + e.getMessage(), e);
        }

        return false;
    }

    /**
     * Registers PiPush on the handler thread, then stops its looper.
     */
    private void quitLooper() {
        // This runs on the handler thread created by registerPushmeAsync, and its boolean result
        // is ignored.
        registerPiPush();
        // Looper.myLooper() is the handler thread's own looper here. quitSafely lets messages
        // already due finish, then ends the loop so the thread can exit.
        Looper.myLooper().quitSafely();
    }
}
