/*
 * Keeps the app in the foreground during calls with one foreground notification. The notification
 * is one of three kinds: an incoming call with answer and reject actions, a waiting call, or a
 * general notification that opens InCallActivity. onCreate posts a notification at once, takes a
 * one-minute CPU wake lock, and observes CallsManager values and call-screen visibility. Each
 * change runs startForegroundNotification again, which chooses the kind from hasActiveIncomingCall
 * and hasRingingCall. The service stops itself when the calls-active value is false or null.
 * onDestroy releases the wake locks, the reject receiver and the overlay helper.
 */
package com.solvidor.timetocall.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vocalocity.Administration.R;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.calls.IncomingCallActivity;
import com.solvidor.timetocall.calls.in_call.InCallActivity;

import app.chat.ContactsUtils;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.calls.dispatch.CallsViewHelper;
import app.calls.dispatch.DeviceQuirks;
import app.incall.InCallOverlay;

import java.util.concurrent.TimeUnit;

public class InCallForegroundService extends LifecycleService {

    /**
     * Set when the class loads, so each process has its own value. The reject receiver ignores
     * broadcasts whose extra does not match, including ones with no extra, which read as 0.
     */
    private static final long instanceId = System.currentTimeMillis();

    /**
     * Set by the incoming-ringing observer. In startForegroundNotification it wins over
     * hasRingingCall when both are true.
     */
    private boolean hasActiveIncomingCall = false;
    /**
     * Set by the waiting-ringing observer; null is stored as false.
     */
    private boolean hasRingingCall = false;

    private PowerManager.WakeLock cpuWakeLock;
    /**
     * Stays null when the device lacks the proximity screen-off level. The observer that uses it
     * is registered only when it was created.
     */
    private PowerManager.WakeLock proximityWakeLock;

    private InCallOverlay helper;


    private final Observer<Boolean> proximityStateObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean enabled) {
            if (enabled != null) {
                // Acquires only when the lock is not held and the value is true, and releases only
                // when it is held and the value is false. Repeated identical values therefore
                // neither stack acquisitions nor release twice.
                boolean hasProximityWakeLock = proximityWakeLock.isHeld();

                if (!hasProximityWakeLock && enabled) {
                    setProximityWakeLock(true);
                } else if (hasProximityWakeLock && !enabled)  {
                    setProximityWakeLock(false);
                }
            }
        }
    };

    private final Observer<Boolean> activeCallObserver = activeCall -> {
        onActiveCallChanged(activeCall);
    };

    private final Observer<Boolean> ringingCallObserver = waitingCall -> {
        onRingingChanged(waitingCall);
    };

    private void onActiveCallChanged(Boolean activeCall) {
        this.hasActiveIncomingCall = activeCall != null && activeCall;
        startForegroundNotification();
    }

    private void onRingingChanged(Boolean waitingCall) {
        this.hasRingingCall = waitingCall != null && waitingCall;
        startForegroundNotification();
    }

    /**
     * Both null and false count as having no call, and either one ends the service.
     */
    private void stopIfNoActiveCall(Boolean activeCalls) {

        if ((activeCalls == null) || (! activeCalls)) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.GENERAL, "InCallForegroundService: stopping service - no active call - stopping service");
            stopSelf();
        }
    }

    private void onIncomingCallActivityChanged(Boolean activityState) {
        startForegroundNotification();
    }

    private void onInCallActivityChanged(Boolean activityState) {
        startForegroundNotification();
    }

    private Notification createIncomingCallNotification() {
        CallSessionManager activeCallSession = CallsManager.getInstance().getActiveCall();

        if (activeCallSession != null && supportsCallNotifications()) {
            // Only the first participant is checked. If it is not incoming, the code falls through
            // to the general notification.
            Participant participant = activeCallSession.getParticipants().get(0);

            if (participant != null && participant.isIncoming()) {
                String farEndCallerDisplayName = CallsViewHelper.getParticipantDisplayName(this, participant);

                Intent incomingCallActivityIntent = (new Intent(this, IncomingCallActivity.class)).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // A copy of the screen intent with its own action, so IncomingCallActivity can
                // tell an answer tap from opening the screen.
                Intent answerIntent = new Intent(incomingCallActivityIntent);
                answerIntent = answerIntent.setAction("com.solvidor.timetocall.calls.IncomingCallActivity.ACTION_ANSWER");

                Intent rejectIntent = createRejectIntent(this);

                PendingIntent pendingIncomingCallScreenIntent = PendingIntent.getActivity(
                        SolvidorMobile.getInstance(),
                        0,
                        incomingCallActivityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Uses the same request code as the screen intent but a different action, so the
                // system keeps them as separate PendingIntents. FLAG_UPDATE_CURRENT only refreshes
                // the extras of an existing matching one.
                PendingIntent pendingIncomingCallAnswerIntent = PendingIntent.getActivity(
                        SolvidorMobile.getInstance(),
                        0,
                        answerIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                PendingIntent pendingIncomingCallRejectIntent = PendingIntent.getBroadcast(
                        SolvidorMobile.getInstance(),
                        0,
                        rejectIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The incoming-call channel is used only while IncomingCallActivity is not
                // showing; otherwise the general channel is used.
                String channelId = IncomingCallActivity.isShowing()
                        ? getString(R.string.notification_channel_general)
                        : NotificationChannelSetup.Companion.getIncomingCallChannelId(this, "INCOMING_CALL_CHANNEL_ID_", R.string.notification_channel_incoming_call);

                return new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(farEndCallerDisplayName)
                        .setContentText(getString(R.string.incoming_call_notification_title))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .addAction(0, getString(R.string.answer_incoming_call_notification), pendingIncomingCallAnswerIntent)
                        .addAction(0, getString(R.string.reject_incoming_call_notification), pendingIncomingCallRejectIntent)
                        .setFullScreenIntent(pendingIncomingCallScreenIntent, true)
                        .build();
            }
        }

        return createGeneralNotification();
    }

    private Notification createWaitingCallNotification() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallForegroundService:createIncomingCallWaitingNotification() InCallActivity.isStarted()="+ InCallActivity.isInCallVisible());

        CallSessionManager waitingCallSession = CallsManager.getInstance().getWaitingCall();
        if ((waitingCallSession != null) && supportsCallNotifications()) {
            Participant participant = waitingCallSession.getParticipants().get(0);

            // Only a participant still in the Ringing state gets the waiting notification; any
            // other state falls back to the general one.
            if (participant != null && participant.getCallState() == Participant.CallState.Ringing) {
                String farEndCallerDisplayName = ContactsUtils.getDisplayName(this, participant.getFarEndCallerID());

                Intent mainActivityIntent = (new Intent(this, InCallActivity.class)).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pendingIncomingCallScreenIntent = PendingIntent.getActivity(
                        SolvidorMobile.getInstance(),
                        0,
                        mainActivityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                String channelId = InCallActivity.isInCallVisible()
                        ? getString(R.string.notification_channel_general)
                        : NotificationChannelSetup.Companion.getIncomingCallChannelId(this, "INCOMING_CALL_CHANNEL_ID_", R.string.notification_channel_incoming_call);

                return new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(farEndCallerDisplayName)
                        .setContentText(getString(R.string.incoming_call_notification_title))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .addAction(0, "Open", pendingIncomingCallScreenIntent)
                        .setFullScreenIntent(pendingIncomingCallScreenIntent, true)
                        .build();
            }
        }

        return createGeneralNotification();
    }

    private Notification createGeneralNotification() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallForegroundService:createGeneralNotification() invoked.");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this,
                getString(R.string.notification_channel_general));

        Intent mainActivityIntent = new Intent(this, InCallActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 299 keeps this separate from the request-code-0 InCallActivity intent built
        // for waiting calls, which has the same component and no action.
        PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(
                this,
                299,
                mainActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return notificationBuilder
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(mainActivityPendingIntent)
                .setContentTitle(getString(R.string.notification_title_fg))
                .build();
    }

    /**
     * A value greater than P means API 29 or higher. Xiaomi devices also qualify whatever their
     * API level.
     */
    public static boolean supportsCallNotifications() {
        // Android 10 (API 29) and above, or a device quirk
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                || DeviceQuirks.isXiaomi();
    }

    private static final String ACTION_REJECT_INCOMING_CALL = "com.solvidor.timetocall.ACTION_REJECT_INCOMING_CALL";

    private BroadcastReceiver rejectCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long receivedInstanceId = intent.getLongExtra("EXTRA_INSTANCE_ID", 0);
            if (receivedInstanceId == instanceId) {
                CallSessionManager callSession = CallsManager.getInstance().getActiveCall();
                if ( callSession != null) {
                    callSession.hangup(false);
                }
            }
        }
    };

    public static Intent createRejectIntent(@NonNull Context context) {
        Intent rejectIntent = new Intent(ACTION_REJECT_INCOMING_CALL);
        // Limits delivery of the broadcast to this app's own package.
        rejectIntent.setPackage(context.getPackageName());
        rejectIntent.putExtra("EXTRA_INSTANCE_ID", instanceId);
        return rejectIntent;
    }

    private void setProximityWakeLock(boolean setWakeLock) {
        try {
            if (setWakeLock) {
                // The 60-minute timeout limits how long the screen-off lock stays held if it is
                // never released.
                proximityWakeLock.acquire(TimeUnit.MINUTES.toMillis(60));
            } else { // clear the wake lock
                // Releasing a lock that is not held throws a RuntimeException, which is caught and
                // logged below.
                proximityWakeLock.release();
            }
        } catch (RuntimeException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.GENERAL, "InCallForegroundService:setProximityWakeLock()", e);
        }
    }

    public static void start() {
        FirebaseCrashlytics.getInstance().log("InCallForegroundService:start");
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.GENERAL, "InCallForegroundService:start()");
        Intent intent = new Intent(SolvidorMobile.getInstance(), InCallForegroundService.class);
        // startForegroundService requires the service to call startForeground soon; both onCreate
        // and onStartCommand do this.
        ContextCompat.startForegroundService(SolvidorMobile.getInstance(), intent);
    }

    private void startForegroundNotification() {

        // Call notifications use their own notification id
        int notificationId = 839;
        if (InCallForegroundService.supportsCallNotifications() && (this.hasActiveIncomingCall || this.hasRingingCall)) {
            // Example: on API 29 with an incoming call ringing the id becomes 840. On API 28
            // without the Xiaomi quirk it stays 839, and the incoming-call builder returns the
            // general notification anyway.
            notificationId = 840;
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallForegroundService:startForeground() notificationId =  " + notificationId);

        if (this.hasActiveIncomingCall) {
            startForeground(notificationId, createIncomingCallNotification());
        } else if (this.hasRingingCall) {
            startForeground(notificationId, createWaitingCallNotification());
        } else {
            startForeground(notificationId, createGeneralNotification());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics.getInstance().log("InCallForegroundService.onCreate()");
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallForegroundService:onCreate()");


        // Runs first, before wake locks and observers, so the foreground call follows the
        // startForegroundService request without delay.
        startForegroundNotification();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VBC:InCallForegroundService:wakelock");
        // Held for one minute at most, and this class does not renew it.
        cpuWakeLock.acquire(TimeUnit.MINUTES.toMillis(1));

        if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "VBC:PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            // Observing with the service as lifecycle owner removes the observer automatically
            // when the service is destroyed.
            CallsManager.getInstance().getEarpieceActive().observe(this, proximityStateObserver);
        }

        CallsManager.getInstance().getIncomingRinging().observe(this, activeCallObserver);
        CallsManager.getInstance().getWaitingRinging().observe(this, ringingCallObserver);
        // stopSelf here leads to onDestroy, which releases everything acquired in onCreate.
        CallsManager.getInstance().getCallsActive().observe(this, activeCall -> {stopIfNoActiveCall(activeCall);});

        IncomingCallActivity.observeShowing(this, activityState -> { onIncomingCallActivityChanged(activityState) ;});
        // Changes in the visibility of either call screen rebuild the notification, because the
        // channel choice depends on it.
        InCallActivity.observeInCallVisibility(this, activityState -> { onInCallActivityChanged(activityState) ;});

        registerReceiver(rejectCallReceiver, new IntentFilter(ACTION_REJECT_INCOMING_CALL));

        helper = new InCallOverlay(getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallForegroundService:onDestroy()");

        // The CPU lock expires after its one-minute timeout, so isHeld is checked before releasing
        // it.
        if (cpuWakeLock.isHeld()) {
            try {
                cpuWakeLock.release();
            } catch (RuntimeException e) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.GENERAL, "InCallForegroundService:onDestroy()", e);
            }
        }

        // The null check covers devices where the proximity lock was never created.
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            try {
                proximityWakeLock.release();
            } catch (RuntimeException e) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.GENERAL, "InCallForegroundService:onDestroy()", e);
            }
        }

        unregisterReceiver(rejectCallReceiver);

        helper.destroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InCallForegroundService:onStartCommand()");

        // Posting the notification again on each start keeps the foreground state in place for
        // repeated start calls.
        startForegroundNotification();

        return super.onStartCommand(intent, flags, startId);
    }
}
