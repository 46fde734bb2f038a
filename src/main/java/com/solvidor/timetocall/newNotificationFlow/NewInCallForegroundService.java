/*
 * Keeps a service in the foreground for the length of a call. On creation it shows the foreground
 * notification, takes a one-minute partial wake lock and, when the device supports it, sets up a
 * proximity wake lock driven by CallsManager's proximity flag. It then observes call state and
 * InCallActivity visibility, and marks foreground as active in ForegroundStateManager. Both
 * observers lead to handleCallStateChange, which shows or cancels the waiting-call notification. A
 * CALL_STATE_NO_CALL state resets the call state to CALL_STATE_INIT and stops the service a second
 * later, and onDestroy releases whatever is still held.
 */
package com.solvidor.timetocall.newNotificationFlow;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import notifications.CallNotificationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.CallsManager.CallState;
import com.solvidor.calls.Participant;
import com.solvidor.timetocall.calls.in_call.InCallActivity;

import foreground.ForegroundStateManager;

import app.logging.Logger2.LogCategory;
import logging.Logger;

import callsession.CallSessionHelper;

import java.util.concurrent.TimeUnit;

public class NewInCallForegroundService extends LifecycleService {

    /**
     * Created only when proximity screen-off locks are supported, so it stays null otherwise, and
     * onDestroy checks for null before using it.
     */
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Created in every onCreate with a one-minute timeout, so the lock may already have lapsed by
     * the time onDestroy checks isHeld.
     */
    private PowerManager.WakeLock partialWakeLock;
    private CallSessionHelper callHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        // Promotes the service to the foreground before any wake locks or observers are set up.
        startForegroundNotification();

        //region Logs
        FirebaseCrashlytics.getInstance().log("NewInCallForegroundService.onCreate()");
        Logger.getInstance().info(LogCategory.GENERAL, "NewInCallForegroundService:onCreate()");
        //endregion

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VBC:NewInCallForegroundService:wakelock");
        // The timeout is TimeUnit.MINUTES.toMillis(1) = 60000 ms, after which the lock releases
        // itself even if onDestroy never runs.
        partialWakeLock.acquire(TimeUnit.MINUTES.toMillis(1));

        if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            this.proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "VBC:PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            // The proximity observer is attached only inside this branch because it dereferences
            // proximityWakeLock, which is null when the level is unsupported.
            CallsManager.getInstance().getProximityEnabled().observe(this, proximityObserver);
        }

        // Both observers are bound to this service's lifecycle, so LiveData detaches them when the
        // service is destroyed.
        CallsManager.getInstance().getCallState().observe(this, this::onCallStateChanged);
        InCallActivity.observeShowing(this, this::onInCallStateChanged);

        callHelper = new CallSessionHelper(getApplication());

        // Paired with setForegroundActive(false) at the end of onDestroy.
        ForegroundStateManager.getInstance().setForegroundActive(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.getInstance().info(LogCategory.GENERAL, "NewInCallForegroundService:onDestroy()");

        // isHeld guards the release because the one-minute timeout may already have freed the
        // lock. Releasing an unheld wake lock throws a RuntimeException, which the catch logs.
        if (partialWakeLock.isHeld()) {
            try {
                partialWakeLock.release();
            } catch (RuntimeException e) {
                Logger.getInstance().error(LogCategory.GENERAL, "NewInCallForegroundService:onDestroy()", e);
            }
        }

        if ((proximityWakeLock != null) && (proximityWakeLock.isHeld())) {
            try {
                proximityWakeLock.release();
            } catch (RuntimeException e) {
                Logger.getInstance().error(LogCategory.GENERAL, "NewInCallForegroundService:onDestroy()", e);
            }
        }

        // Releases the session helper created in onCreate.
        this.callHelper.release();

        ForegroundStateManager.getInstance().setForegroundActive(false);
    }

    private void onCallStateChanged(CallsManager.CallState callState) {
        Logger.getInstance().debug(LogCategory.GENERAL, "NewInCallForegroundService:New call state - case " + callState);

        if (callState == CallState.CALL_STATE_NO_CALL) {
            // Stop and remove notification. Change call state to INIT. Stop foreground service
            CallNotificationManager.getInstance().cancelWaitingCallNotification();
            CallsManager.getInstance().setCallState(CallState.CALL_STATE_INIT);
            stopServiceDelayed();
        }
        else {
            // Any state other than NO_CALL re-evaluates whether the waiting-call notification
            // should be shown.
            handleCallStateChange();
        }
    }

    /**
     * Acquires or releases the proximity wake lock when the proximity state changes.
     */
    private final Observer<Boolean> proximityObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean screenOff) {
            // Null values are ignored, and the lock changes only when its held state differs from
            // the requested one. For example, screenOff true with the lock free acquires it, while
            // true with the lock already held does nothing.
            if (screenOff != null) {
                boolean isHeld = proximityWakeLock.isHeld();
                if (!isHeld && screenOff) {
                    setProximityWakeLock(true);
                }
                else if (isHeld && !screenOff) {
                    setProximityWakeLock(false);
                }
            }
        }
    };

    /**
     * handleCallStateChange reads InCallActivity.isShowing() itself, so each visibility change
     * simply triggers a fresh evaluation.
     */
    private void onInCallStateChanged(Boolean inCall) {
        handleCallStateChange();
    }

    private void handleCallStateChange() {
        Logger.getInstance().info(LogCategory.GENERAL, "NewInCallForegroundService:handleCallStateChange() call state is " + CallState.CALL_STATE_INCOMING);
        // The notification is shown only when InCallActivity is hidden and the state is
        // CALL_STATE_INCOMING_WAITING. If the activity comes back on screen, the first test fails
        // and the else branch cancels the notification.
        if ((!InCallActivity.isShowing() && CallsManager.getInstance().getCallState().getValue() == CallState.CALL_STATE_INCOMING_WAITING)) {
            if (CallsManager.getInstance().getActiveCall() != null) {
                // The first participant of the active call is the one shown, so the participant
                // list must hold at least one entry.
                Participant participant = (Participant) CallsManager.getInstance().getActiveCall().getParticipants().get(0);
                Logger.getInstance().debug(LogCategory.GENERAL, "NewInCallForegroundService:handleCallStateChange() participant = " + participant);
                if (participant != null) {
                    CallNotificationManager.getInstance().showWaitingCallNotification(participant);
                }
            } else {
                Logger.getInstance().warn(LogCategory.GENERAL, "NewInCallForegroundService:handleCallStateChange() Active call object is null");
            }
        }
        else {
            CallNotificationManager.getInstance().cancelWaitingCallNotification();
        }
    }

    private void setProximityWakeLock(boolean enable) {
        try {
            if (enable) {
                // Acquired with a 60-minute timeout (3600000 ms), so the proximity lock lapses on
                // its own during very long calls.
                proximityWakeLock.acquire(TimeUnit.MINUTES.toMillis(60));
            } else {
                proximityWakeLock.release();
            }
        } catch (RuntimeException e) {
            // Acquire or release failures are logged here rather than thrown out of the proximity
            // observer.
            Logger.getInstance().error(LogCategory.GENERAL, "NewInCallForegroundService:setProximityWakeLock()", e);
        }
    }

    /**
     * Starts the service in the foreground with the call notification.
     */
    private void startForegroundNotification() {
        // Uses notification id 999, the same id that NewIncomingCallForegroundService uses for its
        // foreground notification.
        startForeground(999, CallNotificationManager.getInstance().getForegroundNotification());
    }

    private void stopServiceDelayed() {
        // Re-posts the foreground notification, then stopSelf runs 1000 ms later through a Handler
        // bound to the calling thread's looper.
        startForegroundNotification();
        new Handler().postDelayed(this::stopSelf, 1000);
    }
}
