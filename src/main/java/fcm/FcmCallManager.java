/*
 * Handles the app side of an incoming call announced by an FCM push. It starts TorsaRix or
 * forwards the call id to CallsManager, then waits first for SIP registration and then for the
 * call to ring. Each wait has its own 10 s timer on a Scheduler, so one flow can take about 20 s
 * in all. pendingCallId is the shared state: it is set at the push, cleared at registration or on
 * any timeout, and checked to reject a second push. Otto bus events move the flow along, and the
 * listener hears onCallPreparing at the start and onCallAborted at the end.
 */
package fcm;

import android.os.Handler;
import android.os.Looper;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.calls.CallErrorNotification;
import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.CallsErrorCode;
import com.solvidor.calls.CallsManager;

import com.squareup.otto.Subscribe;

/**
 * Singleton that turns an FCM incoming-call push into a TorsaRix start or forward. It then guards the
 * wait for registration and for the call itself with timeouts.
 */
public class FcmCallManager {
    private static FcmCallManager instance;

    /**
     * Creates the instance on the first call. Its constructor also subscribes it to the event bus,
     * so bus events reach it only after that first call.
     */
    public static FcmCallManager getInstance() {
        if (null == instance) {
            instance = new FcmCallManager();
        }
        return  instance;
    }

    /**
     * Callbacks for the caller of handleFcmIncomingCallMessage. The last listener passed there is
     * kept after the flow ends and receives every later onCallAborted.
     */
    public interface  IncomingCallListener {
        void onCallPreparing();
        void onCallAborted();
    }


    // Abstraction over Handler for scheduling delayed tasks
    public interface Scheduler {
        boolean postDelayed(Runnable r, long delayMilliseconds);
        void removeCallbacks(Runnable r);
    }

    protected FcmCallManager() {
        AppSingleton.getInstance().getBus().register(this);
    }

    /**
     * handleTimeoutOrFailure calls onCallAborted on this without a null check. It is always set
     * before either timer can be started.
     */
    private FcmCallManager.IncomingCallListener listener;
    /**
     * Non-null from the push until registration or a timeout. While it is non-null, another push
     * is rejected with ALREADY_HANDLING_INCOMING_CALL.
     */
    private  String pendingCallId = null;
    /**
     * A main-looper Handler by default, so both timeout runnables run on the main thread.
     */
    private Scheduler handler = new MainLooperHandler(Looper.getMainLooper());

    /**
     * Adapts an Android Handler bound to the given looper to Scheduler by plain delegation.
     */
    private static class MainLooperHandler implements Scheduler {
        private Handler handler;

        public MainLooperHandler(Looper looper) {
            this.handler = new Handler(looper);
        }

        @Override
        public boolean postDelayed(Runnable r, long delayMilliseconds) {
            return handler.postDelayed(r, delayMilliseconds);
        }

        @Override
        public void removeCallbacks(Runnable r) {
            handler.removeCallbacks(r);
        }
    }

    /**
     * Fires 10 s after the push if TorsaRix never registered. The error is posted before
     * handleTimeoutOrFailure, because that method clears pendingCallId and the notification reads
     * it.
     */
    private Runnable registerTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "FCMCallManager:waitForRegisterTimeoutRunnable:run() register failed to arrive, releasing wake lock and incoming message");
            AppSingleton.getInstance().getBus().post(new CallErrorNotification(getInstance().getPendingCallId(), CallsErrorCode.TORSARIX_REGISTER_TIMEOUT));

            getInstance().handleTimeoutOrFailure();
        }
    };

    /**
     * The shared end of both timeouts. It cancels both timers so neither fires later, and clears
     * the pending id so a new push is accepted again. Only then does it notify the listener.
     */
    private void handleTimeoutOrFailure() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallManager:handleTimeoutOrFailure() ");
        cancelIncomingCallTimer();
        cancelRegisterTimer();
        pendingCallId = null;
        listener.onCallAborted();
    }


    /**
     * Fires 10 s after registration if no ringing incoming call was reported. Unlike the register
     * timeout, it posts no error notification.
     */
    private Runnable incomingCallTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "FCMCallManager:waitForIncomingCallTimeoutRunnable:run() incoming call failed to arrive, releasing wake lock and incoming message");
            getInstance().handleTimeoutOrFailure();
        }
    };

    private void handleTorsaRixBecameRegistered() {
        if (null == pendingCallId) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallManager:handleTorsaRixBecameRegistered() no waiting call to be received");
            return;
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallManager:handleTorsaRixBecameRegistered() ");
        cancelRegisterTimer();
        // Clearing here lets a new push past the pending check. From then on, the
        // isTorsarixRegistered check is the one that rejects it.
        pendingCallId = null;
        startIncomingCallTimer();

    }

    /**
     * Runs on any state change with a single ringing incoming call, even when no push is pending.
     * In that case it only cancels an idle timer and calls onCallAborted on the last listener, if
     * one was ever set.
     */
    private void handleTorsaRixIncomingCall() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallManager:handleTorsaRixIncomingCall() ");
        cancelIncomingCallTimer();
        pendingCallId = null;
        if ( listener != null) {
            listener.onCallAborted();
        }
    }

    private void startIncomingCallTimer() {
        handler.postDelayed(incomingCallTimeoutRunnable, 10 * 1000);
    }

    private void startRegisterTimer() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallManager:startWaitForRegisterTimer() entered");
        handler.postDelayed(registerTimeoutRunnable, 10 * 1000);
    }

    /**
     * Handler.removeCallbacks drops every queued post of the runnable and does nothing when none
     * is queued.
     */
    private void cancelIncomingCallTimer() {
        handler.removeCallbacks(incomingCallTimeoutRunnable);
    }

    private void cancelRegisterTimer() {
        handler.removeCallbacks(registerTimeoutRunnable);
    }


    /**
     * Reads CallsManager initialization, not call state. handleFcmIncomingCallMessage uses it to
     * choose between starting TorsaRix and forwarding. It is protected, like the other
     * CallsManager calls here, so a subclass can replace it.
     */
    protected boolean isCallInProgress() {
        return CallsManager.getInstance().isInitialized();
    }

    protected boolean isTorsarixRegistered() {
        return CallsManager.getInstance().isRegistered();
    }

    public String getPendingCallId() {
        return pendingCallId;
    }

    // Starts TorsaRix (or forwards the call) for an FCM incoming-call push and waits for registration;
    // only one incoming call is handled at a time
    public void handleFcmIncomingCallMessage(String callId, IncomingCallListener listener,
                                             String from, boolean regionPrefixEnabled) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() invoked.");
        // Neither rejection below touches the listener, the timers or pendingCallId. The caller
        // learns of it only through the CallErrorNotification posted on the bus.
        if (null != pendingCallId) {
            LoggerProvider.getLogger().logWarning(Logger2.LogCategory.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() already handling a call, only one incoming call can be handled at a time");
            AppSingleton.getInstance().getBus().post(new CallErrorNotification(callId, CallsErrorCode.ALREADY_HANDLING_INCOMING_CALL));
            return;
        }

        if (isTorsarixRegistered()) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() TorsaRix already registered, the call will come thought SIP");
            AppSingleton.getInstance().getBus().post(new CallErrorNotification(callId, CallsErrorCode.TORSARIX_ALREADY_REGISTERED));
            return;
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() start flow");
        this.listener  = listener;
        listener.onCallPreparing();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallManager:handleFCMIncomingCallMessage() called startFGService()");

        // Must be set before TorsaRix is started or the call forwarded. handleTorsaRixBecameRegistered
        // ignores registration while pendingCallId is null.
        pendingCallId = callId;

        // If CallsManager reports it is initialized, the push is forwarded with newCallFromPush
        // instead of starting TorsaRix again.
        if (!isCallInProgress()) {
            startIncomingCall(from, callId, null, regionPrefixEnabled);
        } else  {
            forwardIncomingCall(callId);
        }

        // Started after the start or forward call, so the 10 s wait counts from when CallsManager
        // was asked to act.
        startRegisterTimer();
    }

    protected void forwardIncomingCall(String callId) {
        CallsManager.getInstance().newCallFromPush(callId);
    }

    protected void startIncomingCall(String from, String callId, String deviceDescription, boolean regionPrefixEnabled) {
        CallsManager.getInstance().startTorsarix(from, callId, deviceDescription, regionPrefixEnabled);
    }

    @Subscribe
    public void onCallStateChanged(CallStateChangeNotification notification) {
        if (CallsManager.getInstance().hasSingleIncomingRinging()) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallsManager processing incoming call event");
            handleTorsaRixIncomingCall();
        }
    }

    @Subscribe
    public void onSipConnectionRegistrationStatusChanged(CallsManager.SipConnectionRegistrationChangedNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "FCMCallsManager processing torsarix registration event");
        // Only the registered state matters here, so deregistration events are ignored.
        // handleTorsaRixBecameRegistered then drops the event when no push is pending.
        if (isTorsarixRegistered()) {
            handleTorsaRixBecameRegistered();
        }
    }
}
