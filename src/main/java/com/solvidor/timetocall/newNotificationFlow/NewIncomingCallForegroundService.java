/*
 * Keeps a service in the foreground while an incoming call rings. On creation it shows the
 * foreground notification, observes call state and IncomingCallActivity visibility, and subscribes
 * to media-button events. Play/pause presses pass the current incoming call to
 * MediaButtonController, and volume presses go to MediaSessionManager. State and visibility
 * changes lead to handleCallStateChange, which shows or cancels the incoming-call notification.
 * When the call ends or becomes active, the state is reset to CALL_STATE_INIT and the service
 * stops a second later. onDestroy then disposes the media-button observer and cancels the
 * notification.
 */
package com.solvidor.timetocall.newNotificationFlow;

import android.os.Handler;

import androidx.lifecycle.LifecycleService;

import notifications.CallNotificationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvidor.calls.Call;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.CallsManager.CallState;
import com.solvidor.calls.Participant;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.calls.IncomingCallActivity;
import com.solvidor.timetocall.calls.in_call.InCallActivity;

import mediabuttons.MediaButtonController;

import media.MediaButtonEvent;
import media.MediaSessionManager;

import app.logging.Logger2.LogCategory;
import logging.Logger;

import reactive.EventObserver;

public class NewIncomingCallForegroundService extends LifecycleService {

    /**
     * A single controller per service instance handles every play/pause event.
     */
    private final MediaButtonController mediaButtonController = new MediaButtonController();
    /**
     * Assigned in subscribeToMediaButtons, and disposed in onDestroy whether or not it was
     * actually subscribed.
     */
    EventObserver<MediaButtonEvent> mediaButtonObserver;

    @Override
    public void onCreate() {
        super.onCreate();

        // Promotes the service to the foreground before the observers and media buttons are set
        // up.
        startForegroundNotification();

        //region Logs
        FirebaseCrashlytics.getInstance().log("NewIncomingCallForegroundService.onCreate()");
        Logger.getInstance().info(LogCategory.GENERAL, "NewIncomingCallForegroundService:onCreate()");
        //endregion

        CallsManager.getInstance().getCallState().observe(this, this::onCallStateChanged);
        IncomingCallActivity.observeShowing(this, this::onInCallStateChanged);
        subscribeToMediaButtons();
    }

    private void subscribeToMediaButtons() {

        mediaButtonObserver = new EventObserver<MediaButtonEvent>() {
            @Override
            public void onNext(MediaButtonEvent mediaButtonEvent) {
                if (MediaButtonEvent.MediaButtonAction.MEDIA_PLAY_PAUSE.equals(mediaButtonEvent.getAction())) {
                    Logger.getInstance().debug(LogCategory.GENERAL, "NewIncomingCallForegroundService:subscribeToMediaButtons() Play Pause invoked");
                    Call incomingCall = CallsManager.getInstance().getIncomingCall();
                    // The incoming call can already be gone when the button event arrives, in
                    // which case the press is only logged.
                    if (incomingCall != null) {
                        mediaButtonController.handlePlayPause(SolvidorMobile.getInstance(), incomingCall);
                    } else {
                        Logger.getInstance().debug(LogCategory.GENERAL, "NewIncomingCallForegroundService:subscribeToMediaButtons() call was already removed");
                    }
                } else if (MediaButtonEvent.MediaButtonAction.VOLUME_PRESS.equals(mediaButtonEvent.getAction())) {
                    Logger.getInstance().debug(LogCategory.GENERAL, "NewIncomingCallForegroundService:subscribeToMediaButtons() Volume Button invoked");
                    MediaSessionManager.getInstance(getApplicationContext()).onVolumePressed();
                }
            }

            @Override
            public void onError(Throwable e) { }

            @Override
            public void onComplete() { }
        };

        // Subscribes only when the stream has no observers yet, so an existing subscriber is never
        // joined by a second handler. In that case this observer stays unsubscribed.
        if (!MediaSessionManager.getInstance(getApplicationContext()).getMediaButtonEvents().hasObservers()) {
            MediaSessionManager.getInstance(getApplicationContext()).getMediaButtonEvents().subscribe(mediaButtonObserver);
        }
    }

    @Override
    public void onDestroy() {
        Logger.getInstance().info(LogCategory.GENERAL, "NewIncomingCallForegroundService: onDestroy()");
        // Skips disposal when the observer was never created or is already disposed.
        if ((mediaButtonObserver != null) && (!mediaButtonObserver.isDisposed())) {
            Logger.getInstance().debug(LogCategory.GENERAL, "NewIncomingCallForegroundService: onDestroy() disposing mediaButtonEventObserver");
            mediaButtonObserver.dispose();
        }
        // Cancelled here as well, so the notification does not outlive the service even when no
        // ending state was observed.
        CallNotificationManager.getInstance().cancelIncomingCallNotification();
        // super.onDestroy runs last, so the lifecycle-bound LiveData observers stay attached until
        // the cleanup above has finished.
        super.onDestroy();
    }

    private void onCallStateChanged(CallState callState) {
        Logger.getInstance().debug(LogCategory.GENERAL, "NewIncomingCallForegroundService:New call state - case " + callState);

        // Both a finished call and an answered one end the ringing phase. For example,
        // CALL_STATE_ACTIVE after answering cancels the notification and stops this service.
        if (callState == CallState.CALL_STATE_NO_CALL || callState == CallState.CALL_STATE_ACTIVE) {
            // Stop and remove notification. Change call state to INIT. Stop foreground service
            CallNotificationManager.getInstance().cancelIncomingCallNotification();
            CallsManager.getInstance().setCallState(CallState.CALL_STATE_INIT);
            stopServiceDelayed();
        }
        else {
            handleCallStateChange();
        }
    }

    private void onInCallStateChanged(Boolean inCall) {
        handleCallStateChange();
    }

    private void handleCallStateChange() {
        Logger.getInstance().info(LogCategory.GENERAL, "NewIncomingCallForegroundService:handleCallStateChange() call state is " + CallState.CALL_STATE_INCOMING);
        // The notification is shown only when IncomingCallActivity and InCallActivity are both
        // hidden and the state is CALL_STATE_INCOMING. If the incoming-call activity opens, the
        // test fails and the notification is cancelled.
        if ((!IncomingCallActivity.isShowing()) && (!InCallActivity.isShowing() && CallsManager.getInstance().getCallState().getValue() == CallState.CALL_STATE_INCOMING)) {
            if (CallsManager.getInstance().getIncomingCall() != null) {
                // The first participant of the incoming call is the one shown, so the participant
                // list must hold at least one entry.
                Participant participant = (Participant) CallsManager.getInstance().getIncomingCall().getParticipants().get(0);
                Logger.getInstance().debug(LogCategory.GENERAL, "NewIncomingCallForegroundService:handleCallStateChange() participant = " + participant);
                if (participant != null) {
                    CallNotificationManager.getInstance().showIncomingCallNotification(participant);
                }
            } else {
                Logger.getInstance().warn(LogCategory.GENERAL, "NewIncomingCallForegroundService:handleCallStateChange() Active call object is null");
            }
        }
        else {
            CallNotificationManager.getInstance().cancelIncomingCallNotification();
        }
    }

    /**
     * Starts the service in the foreground with the call notification.
     */
    private void startForegroundNotification() {
        // Uses notification id 999, the same id that NewInCallForegroundService uses.
        startForeground(999, CallNotificationManager.getInstance().getForegroundNotification());
    }

    private void stopServiceDelayed() {
        startForegroundNotification();
        // Re-posts the foreground notification, then stopSelf runs 1000 ms later through a Handler
        // bound to the calling thread's looper.
        new Handler().postDelayed(this::stopSelf, 1000);
    }
}
