/*
 * Runs the sign-out cleanup as one synchronous pass on whichever thread calls run. SignOutService
 * posts it to a main-looper handler and passes its error message as the reason. run first clears
 * login-related holders and caches, then reports the logout to analytics and wipes the analytics
 * identity. It then unregisters push tokens, clears preferences, deletes local data, removes
 * notifications, stops the call service and app-center workers, and resets the badge. The worker
 * never waits for asynchronous cleanup to finish; SignOutService tracks completion separately
 * through bus events.
 */
package com.solvidor.timetocall.signout;

import android.content.Context;

import androidx.annotation.NonNull;

import app.actions.AppActionsManager;
import app.actions2.ToggleFeatureManager;
import app.analytics2.AnalyticsTracker;
import app.calllog.RecentCallsManager;
import app.jalvoto.JalvoToManager;
import app.chat.SessionRecordingManager;
import app.launch.CallLauncher;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.messaging.MessagingApiProxy;
import app.meeting.conflict.MissedMeetingsProxy;
import app.push.registration.PushTokenRegistrar;
import app.push.registration.VbsFirebaseRegistrationManager;
import account.AccountManager;
import bus.BusManager;
import syrabex.SyraBexChangesObserver;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.notes.LanvoRixManager;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.infrastructure.loggly.LogglyLogger;
import com.solvidor.timetocall.NotificationHelper;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.model.FlowControlProvider;
import com.solvidor.timetocall.permissions.PermissionsTeaserActivity;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;
import factories.ContextFactory;
import meetings.MeetingsHandler;
import app.missedcalls.MissedCallsApiProxy;
import unread.badges.ApplicationBadgeManager;
import recordings.RecordingRepository;
import voicemail2.VoicemailApiProxy;
import voicemail2.VoicemailManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Clears the application's user data as part of the signout process.
 */
public class ClearAppWorker implements Runnable {

    private final Context context;
    /**
     * Null means the user signed out on their own; any other value is sent to analytics as the
     * reason for an automatic sign-out.
     */
    private final String reason;

    ClearAppWorker(@NonNull Context context, String reason) {
        this.context = context;
        this.reason = reason;
    }

    /**
     * Cleans the voicemail, missed-call and missed-meeting proxies first, then cancels
     * notifications through NotificationHelper, both the service one and all others.
     */
    private void clearNotifications() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: clearNotifications()");
        VoicemailApiProxy.getInstance().clean();
        MissedCallsApiProxy.getInstance().clean();
        MissedMeetingsProxy.INSTANCE.clean();
        NotificationHelper.cancelService(context);
        NotificationHelper.cancelAll(context);
    }

    /**
     * Clearing application's preferences
     */
    private void clearPrefs() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: clearPrefs()");
        // Wipes general preferences first, then each component resets its own stored settings; the
        // account reset and audio-settings reset follow the shared preference clear.
        Pref.getInstance().clear4();
        AccountManager.getInstance().reset();
        CallsManager.getInstance().resetAudioSettings();
        VbsFirebaseRegistrationManager.getInstance().clearPreferences();
        new CallLauncher().clearPreferences(context);
        new ContextFactory().readWithContext(context).clearDefault();
        PermissionsTeaserActivity.clearPreferences(context);
        ToggleFeatureManager.INSTANCE.clear();
        AppActionsManager.INSTANCE.clearPreferences();
        LogglyLogger.reset();
        SessionRecordingManager.INSTANCE.clear();
    }

    /**
     * Several of these clears finish asynchronously; SignOutService counts the recents, voicemail,
     * call-note, meeting and messaging steps done only when their completion events reach the bus,
     * or gives up after its timeout.
     */
    private void deleteLocalDBs() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: deleteLocalDBs()");
        MessagingApiProxy.release();
        RecentCallsManager.getInstance().clearAll();
        VoicemailManager.getInstance().clearAll();
        SyncContactsManager.getInstance().delete();
        LanvoRixManager.getInstance().clearAll();
        RecordingRepository.getInstance().clear();
        AppCenterManager.getInstance().clean();
        JalvoToManager.getInstance().clear();
        MeetingsHandler.INSTANCE.clean();
    }

    /**
     * Builds the Logout event parameters from reason: with null, both Reason and Type are "user
     * initiated"; with, say, "session expired", Reason is "session expired" and Type is "auto
     * signOut". Both the event and a Logout screen view are logged.
     */
    private void reportLogout() {
        Map<String, Object> params = new HashMap<>(2);
        if (reason == null) {
            params.put("Reason", "user initiated");
            params.put("Type", "user initiated");
        } else {
            params.put("Reason", reason);
            params.put("Type", "auto signOut");
        }
        AnalyticsTracker.getInstance().logEventWithParams("Logout", params);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SignOutService:reportLogout() - sending screen to analytics: Logout");
        AnalyticsTracker.getInstance().logScreen("Logout");
    }

    /**
     * Nulls the session, user and device ids on the shared tracker and resets session recording,
     * so anything tracked afterwards carries none of them.
     */
    private void resetAnalytics() {
        AnalyticsTracker.getInstance().setSessionId(null);
        AnalyticsTracker.getInstance().setUserId(null);
        AnalyticsTracker.getInstance().setDeviceId(null);
        SessionRecordingManager.INSTANCE.resetRecording();
    }

    private void stopServices() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "SignOutService: stopServices()");
        CallsManager.getInstance().stopService();
    }

    private void stopAppCenter() {
        AppCenterManager.getInstance().cancelWorkers();
    }

    /**
     * Push-token unregistration completes asynchronously; SignOutService marks UNREGISTER_PUSHME
     * done when the push-tokens-unregistered event arrives.
     */
    private void clearLocalState() {
        new PushTokenRegistrar().unregisterPushme();
    }

    @Override
    public void run() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ClearAppWorker:run() invoked.");

        // Clears the locked-phone handler and signals logout to the observer before the bus cache
        // and user-specific country values are emptied.
        FlowControlProvider.getInstance().getLockedPhoneHandler().clear(context);

        SyraBexChangesObserver.getInstance().onUserLoggedOut();
        BusManager.getInstance().clearCache();
        CountryRelatedValues.clearUserProperties();


        // Order matters here: the logout is reported while the analytics ids are still set,
        // because resetAnalytics on the next line nulls them.
        reportLogout();
        resetAnalytics();
        clearLocalState();
        clearPrefs();
        deleteLocalDBs();
        clearNotifications();
        stopServices();
        stopAppCenter();
        ApplicationBadgeManager.reset();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ClearAppWorker:run() finished.");
    }
}
