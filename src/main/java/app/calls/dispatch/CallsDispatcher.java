/*
 * Reacts to call state changes posted on the event bus. It hangs up incoming calls that the block
 * or mute settings reject, queues finished calls for saving to recents on a background handler,
 * and keeps call audio in step through the media service. It also raises the incoming-call or
 * in-call screen. init must run once before any notification arrives, because it creates the
 * handler that handler.post uses and only then registers with the bus. The mediaService field
 * carries state from one notification to the next.
 */
package app.calls.dispatch;

import android.os.Build;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.calls.IncomingCallActivity;
import com.solvidor.timetocall.calls.in_call.InCallActivity;
import com.solvidor.timetocall.model.InCallForegroundService;

import analytics.IncomingCallAnalyticsReporter;
import app.actions2.ToggleFeatureManager;
import app.analytics.OpenAppReporter;
import app.environment.EnvironmentList;
import app.events.AppSingleton;
import app.factory.ReaderFactory;
import app.launch.CallLauncher;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import com.squareup.otto.Subscribe;
import dispatch.DispatchHandler;
import dispatch.MessageHandler;

@SuppressWarnings( "unused" )
public class CallsDispatcher {

    /**
     * Eagerly built singleton, so the launcher and reader factory below are created once for the
     * whole process.
     */
    private static final CallsDispatcher instance = new CallsDispatcher();

    public static CallsDispatcher getInstance () { return instance; }


    private final CallLauncher callLauncher;
    private final ReaderFactory contactsProvider;
    /**
     * Volatile so that the handler assigned in init is visible to any other thread that later
     * delivers notifications.
     */
    private volatile MessageHandler handler;

    private CallsDispatcher () {
        callLauncher = new CallLauncher();
        contactsProvider = new ReaderFactory();
    }

    /**
     * The thread must not have been started yet, since Thread.start throws
     * IllegalThreadStateException on a second start. It is started before getLooper so that a
     * looper exists, and bus registration comes last so no notification can reach handler.post
     * while handler is still null.
     */
    public void init (@NonNull HandlerThread handlerThread) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcher:init() invoked. ");
        handlerThread.start();
        handler = new DispatchHandler(handlerThread.getLooper());
        AppSingleton.getInstance().getBus().register(this);
        // The observer is never removed. It starts the foreground service each time the
        // active-calls value becomes true.
        CallsManager.getInstance().getCallsActive().observeForever(CallsDispatcher::stopForegroundService);
    }

    @Subscribe
    public void onCallStateChangeNotification (final CallStateChangeNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcher:onCallStateChangeNotification() [notification = "+notification+"]");

        final CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();

        // Blocking is checked before anything else, so a rejected call returns here without being
        // queued for recents or touching audio and screens.
        if (isBlockingCall(activeCall)) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CallsDispatcher:onCallStateChangeNotification() Blocking active call: " + activeCall);
            notifyCallBlocked(activeCall, "Block Incoming Calls");
            activeCall.getParticipants().get(0).hangup(false);
            return;
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcher:onCallStateChangeNotification() Active call: " + activeCall);

        // Saving runs on the handler thread, but the contacts reader is created here on the
        // delivering thread and handed to the worker.
        if (shouldSaveToRecents(notification)) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcher:onCallStateChangeNotification() call state is idle. Saving to recents");
            handler.post(
                new RecentsWorker(contactsProvider.readWithContext(SolvidorMobile.getInstance().getApplicationContext()), notification)
            );
        }

        if (activeCall == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcher:onCallStateChangeNotification() no active call object");

            // mediaService stays null until the first active call is seen. Audio is released only for
            // calls that never connected and did not end busy.
            if (mediaService != null && notification.getParticipant().getCallConnectedTime() == null)
                if (notification.getCallEndParam() != CallStateChangeNotification.CallEndedParam.busy)
                    mediaService.releaseAudio();
            return;
        }

        // This is the only place mediaService is assigned.
        mediaService = CallsMediaService.getInstance(SolvidorMobile.getInstance().getApplicationContext());
        mediaService.updateCallMediaIfNeeded();

        // Only the first participant is inspected, so the call must have at least one participant
        // or get(0) throws.
        final Participant participant = activeCall.getParticipants().get(0);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcher:onCallStateChangeNotification() Active participant: " + participant);

        // With a null origin, notifyCallBlocked only marks an existing analytics report and does
        // not set a status.
        if (participant.isIncoming() && participant.getCallState() == Participant.CallState.Ringing) {
            OpenAppReporter.getInstance().reportOpen(OpenAppReporter.OpenSource.INCOMING_CALL_NOTIFICATION);
            notifyCallBlocked(activeCall, null);
            // The Crashlytics breadcrumb is written only above API 27.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1)
                FirebaseCrashlytics.getInstance().log("Incoming call - call dispatch");

            // The activity is launched directly only when the foreground service cannot show call
            // notifications itself.
            if (!InCallForegroundService.supportsCallNotifications())
                IncomingCallActivity.start(SolvidorMobile.getInstance());
        }

        final CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();
        if (waitingCall != null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcher:onCallStateChangeNotification() waitingCall is not null. WaitingCall: "+waitingCall);

            Participant joinParticipant = waitingCall.getParticipants().get(0);
            if (joinParticipant.getCallState() == Participant.CallState.Ringing) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsDispatcher:onCallStateChangeNotification() call state is ringing. Attempting to start the inCallActivity.");
                // For a ringing waiting call, the in-call screen is started here only on API 28
                // and below.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                    InCallActivity.start(SolvidorMobile.getInstance().getApplicationContext());
            }
        }
    }

    @VisibleForTesting
    public CallsMediaService mediaService;

    /**
     * Only idle calls qualify. With blocking off every idle call is saved; with blocking on only
     * outgoing ones are. For example, an idle incoming call with blocking on returns false.
     */
    private boolean shouldSaveToRecents (CallStateChangeNotification notification) {
        final Participant participant = notification.getParticipant();
        if (participant.getCallState() != Participant.CallState.Idle)
            return false;

        if (!callLauncher.isBlockIncomingCalls(SolvidorMobile.getInstance().getApplicationContext()))
            return true;
        else
            return !participant.isIncoming();
    }

    /**
     * With blocking off, an incoming call is rejected in any state when notifications are muted.
     * With blocking on, it is rejected only while ringing. A null session is never blocked.
     */
    private boolean isBlockingCall (CallSessionManager session) {
        if (session == null)
            return false;
        final Participant participant = session.getParticipants().get(0);
        if (!callLauncher.isBlockIncomingCalls(SolvidorMobile.getInstance().getApplicationContext()))  {
            return participant.isIncoming() && Pref.getInstance().isMuteNotifications();
        } else {
            return participant.getCallState() == Participant.CallState.Ringing && participant.isIncoming();
        }
    }

    /**
     * Only a true value starts the service; null or false does nothing.
     */
    private static void stopForegroundService (Boolean callsActive) {
        if (callsActive == null || !callsActive)
            return;
        InCallForegroundService.start();
    }

    /**
     * The report keyed by the first participant's server ID is flagged only if one already exists,
     * and its status is set only when an origin is given.
     */
    private void notifyCallBlocked (CallSessionManager session, String origin) {
        String serverId = session.getParticipants().get(0).getServerID();
        if (IncomingCallAnalyticsReporter.getInstance().hasReport(serverId))
            IncomingCallAnalyticsReporter.getInstance().setReportOrigin(serverId, true);
        if (origin != null)
            IncomingCallAnalyticsReporter.getInstance().setReportStatusFromCall(session, origin);
    }

    /**
     * Resolves the UCaaS endpoint URL to an environment name and starts the calls stack with it.
     * The "enable-dead-rtp-logic" toggle defaults to false when unknown.
     */
    public static void startCallsService (String origin) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1)
            FirebaseCrashlytics.getInstance().log("Start calls service " + origin);

        final String endpoint = RetrofitFactory.getEnvironmentUrl(RetrofitFactory.Environment2.UCaaS);
        final String e = EnvironmentList.getDefaultEnvironmentName(endpoint);

        CallsManager.getInstance()
                .startTorsarix(e, null, null, ToggleFeatureManager.INSTANCE.isFeatureEnabled("enable-dead-rtp-logic", false));
    }

}
