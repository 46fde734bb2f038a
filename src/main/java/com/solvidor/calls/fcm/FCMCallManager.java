/*
 * Runs the incoming-call flow that an FCM message starts while TorsaRix is not yet registered.
 * handleFCMIncomingCallMessage keeps the call id in pendingCallId, hands the call to the
 * CallsManager and starts a register timer. The registration event then sends device ready over
 * HTTP and starts a second timer that waits for the call itself. The incoming-call event, either
 * timer firing, or a failed device-ready request cancels both timers, clears pendingCallId and
 * calls the listener's onFlowFinished. pendingCallId is the shared state, and it lets only one
 * flow run at a time.
 */
package com.solvidor.calls.fcm;

import android.os.Handler;
import android.os.Looper;

import c.g.a.h_2;

import core.platform.base.AccountDataProvider;
import core.platform.base.logging.LogTags;
import core.platform.base.logging.Logger;
import core.platform.base.network.api.ApiClientFactory;
import core.platform.events.bus.EventBusProvider;

import com.solvidor.api.account.IAccountData;
import com.solvidor.calls.CallEventCode;
import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.CallStateEvent;
import com.solvidor.calls.CallsManager;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Provides basic FCM call handling logic. This class collaborates with the {@link CallsManager} in
 * order to process external conditions (such as TorsaRix registration) along with timers.
 */
public class FCMCallManager {

    /**
     * Created lazily by getInstance; the timeout tasks and callbacks reach the manager through it.
     */
    private static FCMCallManager instance;

    //
    // Data declarations
    //
    private String pendingCallId = null;

    /**
     * Replaced by each accepted FCM message; it gets onFlowStarted when the flow is accepted and
     * onFlowFinished when it ends.
     */
    private CallFlowListener callFlowListener;

    /**
     * Timeout tasks run on the main looper; the tasks are posted and removed by object identity,
     * so they must stay the same Runnable instances.
     */
    private CallTimeoutScheduler scheduler = new HandlerCallTimeoutScheduler(Looper.getMainLooper());

    /**
     * Fires only if no registration event cancelled it first; the pending id is still set at that
     * point because handleTorsaRixBecameRegistered cancels this task before clearing the id.
     */
    private Runnable registerTimeoutTask = new Runnable() {
        @Override
        public void run() {

            Logger.getInstance().error(LogTags.Category.CALLS, "FCMCallManager:waitForRegisterTimeoutRunnable:run()" +
                    " register failed to arrive, releasing wake lock and incoming message");

            EventBusProvider.getInstance().getBus().post(new CallStateEvent(FCMCallManager.getInstance().getPendingCallId(), CallEventCode.TORSARIX_REGISTER_TIMEOUT));

            FCMCallManager.getInstance().handleTimeoutOrFailure();
        }
    };

    /**
     * Started only after device ready was sent, so firing means the call did not arrive within
     * 10000 ms.
     */
    private Runnable incomingCallTimeoutTask = new Runnable() {
        @Override
        public void run() {

            Logger.getInstance().error(LogTags.Category.CALLS, "FCMCallManager:waitForIncomingCallTimeoutRunnable:run()" +
                    " incoming call failed to arrive, releasing wake lock and incoming message");

            FCMCallManager.getInstance().handleTimeoutOrFailure();
        }
    };

    /**
     * Registering with the bus is what routes the notification callbacks below to this instance.
     */
    protected FCMCallManager() {

        EventBusProvider.getInstance().getBus().register(this);
    }

    public static FCMCallManager getInstance(){

        if(instance == null)
            instance = new FCMCallManager();

        return instance;
    }

    //
    // Private Methods
    //

    private void handleTimeoutOrFailure(){

        Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:handleTimeoutOrFailure() ");

        cancelIncomingCallTimer();
        cancelRegisterTimer();

        pendingCallId = null;

        callFlowListener.onFlowFinished();
    }

    /**
     * Second step of the flow: it moves from waiting for registration to waiting for the call.
     */
    private void handleTorsaRixBecameRegistered(){

        // Registration changes also happen with no FCM flow in progress; those are ignored here.
        if(pendingCallId == null){

            Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:handleTorsaRixBecameRegistered() no waiting call to be received");
            return;
        }

        Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:handleTorsaRixBecameRegistered() ");

        // Cancelled before the id is cleared, so the register timeout cannot fire and end a flow
        // that has already moved on.
        cancelRegisterTimer();

        sendDeviceReady(pendingCallId);

        // Clearing the id stops later registration events from sending device ready a second time
        // for this call.
        pendingCallId = null;

        startWaitForIncomingCallTimer();
    }

    /**
     * Success end of the flow: the call has reached the CallsManager, so both timers and the
     * pending id are dropped.
     */
    private void handleTorsaRixIncomingCall(){

        Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:handleTorsaRixIncomingCall() ");

        cancelIncomingCallTimer();
        cancelRegisterTimer();

        pendingCallId = null;

        // An incoming call can occur with no FCM flow ever started, in which case no listener has
        // been set.
        if(callFlowListener != null)
            callFlowListener.onFlowFinished();
    }

    /**
     * Tells the backend the device can take the call. For callId "42" the request is
     * presence/phoneEvent/42/hdap.device.ready?ostype=android, with header "Authorization: bearer
     * <token>" and the account id in the accountId header.
     */
    private void sendDeviceReady(final String callId){

        IAccountData accountData = AccountDataProvider.getInstance().getAccountData();

        DeviceReadyHttp http = getDeviceReadyHttp();
        String authorization = String.format("bearer %s", accountData.getAccessToken());
        String hdapServerHash = accountData.getAccountId();

        Call<ResponseBody> call = http.deviceReady(authorization, callId, hdapServerHash);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Logger.getInstance().error(LogTags.Category.CALLS, "FCMCallManager:sendDeviceReady:failure() " + t.toString());

                EventBusProvider.getInstance().getBus().post(new CallStateEvent(callId, CallEventCode.DEVICE_READY_FAILURE));

                handleTimeoutOrFailure();
            }

            // A reply with a non-2xx status reaches onResponse, not onFailure, so it is handled as
            // a failure here as well.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (!response.isSuccessful()) {

                    String details = "";

                    if (response.errorBody() != null) {

                        try {

                            // details starts with " response " so it reads correctly when appended
                            // to the log line; it stays empty if the body cannot be read.
                            details = " response " + response.errorBody().string();
                        } catch (IOException io) {

                            // do nothing.
                        }
                    }

                    Logger.getInstance().error(LogTags.Category.CALLS, "FCMCallManager:sendDeviceReady:error " + response.code() + " response " + details);

                    EventBusProvider.getInstance().getBus().post(new CallStateEvent(callId, CallEventCode.DEVICE_READY_FAILURE));

                    handleTimeoutOrFailure();

                    return;
                }

                Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:sendDeviceReady:success() " + response.toString());

                // Success does not end the flow; the incoming-call timer started after the request
                // keeps running until the call arrives or the timer fires.
                EventBusProvider.getInstance().getBus().post(new CallStateEvent(callId, CallEventCode.DEVICE_READY_SUCCESS));
            }
        });
    }

    private void startWaitForIncomingCallTimer(){

        // Waits 10000 ms, the same length as the register wait.
        scheduler.postDelayed(incomingCallTimeoutTask, 10000L);
    }

    private void startWaitForRegisterTimer(){

        Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:startWaitForRegisterTimer() entered");

        // TorsaRix must register within 10 seconds or the flow ends with TORSARIX_REGISTER_TIMEOUT.
        scheduler.postDelayed(registerTimeoutTask, 10000L);
    }

    private void cancelIncomingCallTimer(){

        scheduler.removeCallbacks(incomingCallTimeoutTask);
    }

    private void cancelRegisterTimer(){

        scheduler.removeCallbacks(registerTimeoutTask);
    }

    //
    // Protected Methods
    //

    public DeviceReadyHttp getDeviceReadyHttp(){

        // Builds a new client for the UCaaS backend on each call; it is public, so it can be
        // overridden to supply another DeviceReadyHttp.
        return ApiClientFactory.forBackend(ApiClientFactory.Backend.UCaaS).create(DeviceReadyHttp.class);
    }

    /**
     * This and the other protected methods wrap the CallsManager singleton, so a subclass can
     * replace them.
     */
    protected boolean isCallsManagerBusy(){

        return CallsManager.getInstance().isBusy();
    }

    protected boolean isTorsaRixRegistered(){

        return CallsManager.getInstance().isTorsaRixRegistered();
    }

    //
    // Public Methods
    //

    public String getPendingCallId(){

        return pendingCallId;
    }

    /**
     * Handles an FCM message announcing an incoming call.
     *
     * - If a call is already being processed, the request is dropped.
     * - If TorsaRix is already registered, the request is dropped, as the call will arrive through SIP.
     * - Otherwise the listener is told that the flow started, the call ID is kept, the incoming call
     *   flow is started or the call is dispatched to the CallsManager, and a timer waits for TorsaRix registration.
     * - Once TorsaRix registers, device ready is sent over the Cloud API and a timer waits for the incoming call.
     * - On timeout or failure the state is cleared and the listener is told that the flow finished.
     */
    public void handleFCMIncomingCallMessage(String callId, CallFlowListener callFlowListener, String waitMessage, boolean shouldShareLocation){

        // Entry point of the flow; see the method comment for the full sequence.
        Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() invoked.");

        // A non-null id means a flow is already waiting for registration, so this message is
        // refused with an event and the listener is not called.
        if(pendingCallId != null){

            Logger.getInstance().warn(LogTags.Category.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() already handling a call, "
                    + "only one incoming call can be handled at a time");

            EventBusProvider.getInstance().getBus().post(new CallStateEvent(callId, CallEventCode.ALREADY_HANDLING_INCOMING_CALL));

            return;
        }

        // Once registered, the call arrives through SIP without this flow, so no timers are
        // started.
        if(isTorsaRixRegistered()){

            Logger.getInstance().info(LogTags.Category.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() TorsaRix already registered," +
                    " the call will come thought SIP");

            EventBusProvider.getInstance().getBus().post(new CallStateEvent(callId, CallEventCode.TORSARIX_ALREADY_REGISTERED));

            return;
        }

        Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() start flow");

        // Stored before onFlowStarted so the matching onFlowFinished later goes to the same
        // listener.
        this.callFlowListener = callFlowListener;

        callFlowListener.onFlowStarted();

        Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() called startFGService()");

        // Set before the CallsManager is called, so any registration event from then on finds the
        // id and moves the flow on.
        pendingCallId = callId;

        // An idle CallsManager gets the full flow with waitMessage and no call UUID; a busy one
        // only has the call id dispatched to it.
        if(!isCallsManagerBusy()) {

            startIncomingCallFlow(waitMessage, callId, null, shouldShareLocation);
        }
        else {

            dispatchIncomingCall(callId);
        }

        startWaitForRegisterTimer();
    }

    protected void dispatchIncomingCall(String callId){

        CallsManager.getInstance().dispatchIncomingCall(callId);
    }

    protected void startIncomingCallFlow(String message, String callId, String callUuid, boolean shouldShareLocation){

        CallsManager.getInstance().startIncomingCallFlow(message, callId, callUuid, shouldShareLocation);
    }

    //
    // Event Callbacks
    //

    /**
     * Ends the pending flow once the CallsManager reports an incoming call.
     */
    @h_2
    public void onCallStateChanged(CallStateChangeNotification notification){

        if(CallsManager.getInstance().hasIncomingCall()){

            Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallsManager processing incoming call event");

            handleTorsaRixIncomingCall();
        }
    }

    @h_2
    public void onSipConnectionRegistrationStatusChanged(CallsManager.SipConnectionRegistrationChangedNotification notification){

        Logger.getInstance().debug(LogTags.Category.CALLS, "FCMCallsManager processing torsarix registration event");

        // The notification carries no status that is read here; only a change that leaves TorsaRix
        // registered moves the flow on.
        if(isTorsaRixRegistered()){

            handleTorsaRixBecameRegistered();
        }
    }

    //
    // Interfaces
    //

    public interface CallFlowListener {

        void onFlowStarted();

        void onFlowFinished();
    }

    /**
     * Has the same shape as Handler's postDelayed and removeCallbacks, so timing can be provided
     * by something other than a Handler.
     */
    public interface CallTimeoutScheduler {

        boolean postDelayed(Runnable action, long delayMillis);

        void removeCallbacks(Runnable action);
    }

    private static class HandlerCallTimeoutScheduler implements CallTimeoutScheduler {

        private Handler handler;

        public HandlerCallTimeoutScheduler(Looper looper){

            handler = new Handler(looper);
        }

        @Override
        public boolean postDelayed(Runnable action, long delayMillis) {

            return handler.postDelayed(action, delayMillis);
        }

        @Override
        public void removeCallbacks(Runnable action) {

            handler.removeCallbacks(action);
        }
    }

    /**
     * Simple interface for DeviceReady.
     */
    public interface DeviceReadyHttp {

        /**
         * The id path segment is the FCM call id; the query is fixed to the Android OS type.
         */
        @GET("presence/phoneEvent/{id}/hdap.device.ready?ostype=android")
        Call<ResponseBody> deviceReady(@Header("Authorization") String authorization, @Path("id") String id, @Header("accountId") String hdapServerHash);
    }
}
