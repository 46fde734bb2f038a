package com.solvidor.timetocall.signout;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.calllog.RecentCallsManager;
import app.events.AppSingleton;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.meetings.db.MeetingsClearedEvent;
import app.push.registration.PushTokenRegistrar;
import com.vocalocity.Administration.R;
import com.solvidor.calls.notes.LanvoRixManager;
import messaging.events.FlagHolder;
import voicemail2.VoicemailManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dispatch.DispatchHandler;
import dispatch.MessageHandler;

import com.squareup.otto.Subscribe;

/**
 * This is a foreground service which is used as part of
 * the signout process of the application.
 * <br>
 * While the service is running, it shows a notification to the user,
 * to let he/she know the signout process is running.
 * <br>
 * The steps that this service waits for are listed in the {@link SignOutStep}
 * enumeration.
 * <br>
 * To track the callbacks of all necessary steps, we have an internal Map of all steps.
 * Once a callback is received, we update the map, and once all steps are completed, we stop the service.
 * If not all steps are completed after {@link #SIGNOUT_TIMEOUT_MILLI}, the service is stopped as well.
 */
public class SignOutService extends Service {

    /**
     * Id of the foreground notification shown while the service runs.
     */
    private static final int SIGN_OUT_NOTIFICATION_ID = 853;
    /**
     * Five seconds, counted from each onStartCommand. After that the finish event is posted even
     * if some steps never reported.
     */
    private static final int SIGNOUT_TIMEOUT_MILLI = 5000;
    private static final String EXTRA_ERROR_MESSAGE = "errorMsg";

    /**
     * Extra key for the {@link SignOutReason} that is passed on when the app is restarted.
     */
    public static String EXTRA_SIGN_OUT_TYPE = "sign_out_type";

    public enum SignOutReason {
        Error,
        Blocked
    }

    /**
     * Holds every SignOutStep, each false until its finish event arrives. It is filled in
     * onCreate.
     */
    private final Map<SignOutStep, Boolean> completedSteps = new ConcurrentHashMap<>();
    /**
     * Timeouts and the ClearAppWorker both run on the main thread.
     */
    private final MessageHandler handler = new DispatchHandler(Looper.getMainLooper());

    private String errorMessage;
    private int startId;

    /**
     * Checks if all steps in completedSteps have been completed.
     * It does that by checking that the map does not contain "false" as one of the values.
     *
     * Returns true if all steps completed. Returns false otherwise.
     */
    private boolean allStepsComplete() {
        // Relies on the map holding every step, because an empty map would count as complete.
        return !completedSteps.values().contains(false);
    }

    @NonNull
    private ClearAppWorker createClearAppWorker() {
        return new ClearAppWorker(getApplicationContext(), errorMessage);
    }

    private Notification createForegroundNotification() {
        return new NotificationCompat.Builder(this, getString(R.string.notification_channel_general))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.notification_title_signing_out))
                .build();
    }

    private SignOutFinishEvent newFinishEvent() {
        return new SignOutFinishEvent();
    }

    private void handleTimeout() {
        // If all steps already finished, stopService has posted the finish event, so nothing is
        // posted again.
        if (!allStepsComplete()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: received timeout.");
            AppSingleton.getInstance().getBus().post(newFinishEvent());
            // stopSelf without an id stops the service regardless of any newer start request.
            stopSelf();
        }
    }

    /**
     * Schedules the timeout for the given steps to complete.
     */
    private void scheduleTimeout() {
        // The timeout is never cancelled; handleTimeout checks the step state instead. Each start
        // schedules its own timeout.
        handler.postDelayed(this::handleTimeout, SIGNOUT_TIMEOUT_MILLI);
    }

    private void startSignOut() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: signout()");
        // Posted rather than run inline, so the clearing runs on the main looper after
        // onStartCommand returns.
        handler.post(createClearAppWorker());
    }

    private void stopService() {
        AppSingleton.getInstance().getBus().post(newFinishEvent());
        // Stops only if startId is still the latest start request, so a newer start keeps the
        // service alive.
        stopSelf(startId);
    }

    /**
     * This is the callback function that should be called by all the flows needed,
     * once the flow has finished and has completed its action.
     *
     * @param completedStep A step per the list of SignOutStep that was completed.
     */
    public void onCallbackReceived(SignOutStep completedStep) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onCallbackReceived() with " + completedStep.toString());
        // A step reported twice simply stays true.
        completedSteps.put(completedStep, true);
        if (allStepsComplete()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onCallbackReceived() stopping service");
            stopService();
        }
    }

    @Subscribe
    public void onClearLanvoRixFinish(LanvoRixManager.NotesClearedNotification event) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onClearLanvoRixFinish()");
        onCallbackReceived(SignOutStep.CLEAR_CALL_NOTES);
    }

    @Subscribe
    public void onClearMeetingsFinish(MeetingsClearedEvent event) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onClearMeetingsFinish()");
        onCallbackReceived(SignOutStep.CLEAR_MEETINGS);
    }

    @Subscribe
    public void onClearMessagingFinish(FlagHolder messagingFinish) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onClearMessagingFinish(). isCleared = " + messagingFinish.getFlag());
        // A false flag does not count, and the step stays pending.
        if (messagingFinish.getFlag()) {
            onCallbackReceived(SignOutStep.CLEAR_MESSAGING);
        }
    }

    @Subscribe
    public void onClearRecentsFinish(RecentCallsManager.CallLogRefresh clearDbFinish) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onClearRecentsFinish(). isCleared = " + clearDbFinish.isCleared());
        if (clearDbFinish.isCleared()) {
            onCallbackReceived(SignOutStep.CLEAR_RECENTS_DB);
        }
    }

    @Subscribe
    public void onClearVoicemailsFinish(VoicemailManager.QueryOptions clearDbFinish) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onClearVoiceailsFinish(). isCleared = " + clearDbFinish.getFlag());
        if (clearDbFinish.getFlag()) {
            onCallbackReceived(SignOutStep.CLEAR_VOICEMAILS_DB);
        }
    }

    @Override
    public void onCreate() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: created.");
        AppSingleton.getInstance().getBus().register(this);

        // Every step starts false, so the service cannot finish until each one has reported.
        for (SignOutStep signOutStep : SignOutStep.values()) {
            completedSteps.put(signOutStep, false);
        }

        super.onCreate();

        // Shows the signing-out notification and keeps the service in the foreground until it
        // stops.
        startForeground(SIGN_OUT_NOTIFICATION_ID, createForegroundNotification());
    }

    @Override
    public void onDestroy() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onDestroy(). startId: " + startId);

        AppSingleton.getInstance().getBus().unregister(this);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onStartCommand(). intent: " + intent + ", flags: " + flags + ", startId: " + startId);

        this.startId = startId;
        // When the intent is null, the previous error message is kept.
        if (intent != null) {
            // Passed to ClearAppWorker as the logout reason. A missing extra means a
            // user-initiated sign-out.
            errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
        }

        scheduleTimeout();

        startSignOut();

        // If the process is killed, the service is not recreated and the sign-out is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Posted when the signout process is finished.
     */
    public static class SignOutFinishEvent {
    }

    /**
     * Marks UNREGISTER_PUSHME when the push tokens are reported as unregistered.
     */
    @Subscribe
    public void onUnregisterPushmeFinish(PushTokenRegistrar.PushTokensUnregisteredEvent pushMeInfo) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: onUnregisterPushmeFinish()");
        onCallbackReceived(SignOutStep.UNREGISTER_PUSHME);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
