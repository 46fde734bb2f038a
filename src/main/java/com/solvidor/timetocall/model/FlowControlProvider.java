/*
 * Runs the per-user lifecycle of the app as one process-wide object: it tracks a LoginStatus,
 * starts the calling, messaging, voicemail, meetings, analytics and push parts once a user is
 * logged in, and hands sign-out to SignOutActivity and SignOutService. init must be called first.
 * It registers this object on the AppSingleton bus, and from then on the @Subscribe handlers
 * receive login results, app lifecycle events, sign-out completion, SIP data changes and user
 * settings changes. A successful login, or a session that is already logged in at init, sets
 * LOGGED_IN and runs initializeForUser. Each VISIBLE event then runs syncData, which leaves part
 * of its work to onFirstContactsSynced until the first contacts sync is done. Sign-out is accepted
 * only from LOGGED_IN, passes through IN_SIGN_OUT_PROCESS, and returns to SIGNED_OUT when
 * SignOutFinishEvent arrives.
 */
package com.solvidor.timetocall.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.core.content.ContextCompat;

import account.AccountDataSync;
import account.AccountManager;
import app.account2.UserAccount;
import app.analytics2.AnalyticsTracker;
import app.events.AppSingleton;
import messaging.events.AttachmentIdHolder;
import unread.badges.ApplicationBadgeManager;
import bus.BusManager;
import syrabex.SyraBexChangesObserver;
import app.calllog.RecentCallsManager;
import app.calls.dispatch.CallsDispatcher;
import app.contacts.actions.ContactsSyncListener;
import app.contacts.actions.FirstContactsSyncHandler;
import com.squareup.otto.Subscribe;
import groups.CallDetailsFormatter;
import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import meeting.session.VelveRex;
import meetings.MeetingsHandler;
import app.messaging.MessagingApiProxy;
import app.missedcalls.MissedCallsApiProxy;
import app.meeting.conflict.MissedMeetingsProxy;
import app.net.logging.NetworkStateManager;
import app.push.registration.VbsFirebaseRegistrationManager;
import recordings.RecordingRepository;
import remoteconfig.RemoteConfigManager;
import app.chat.AppInitializer;
import app.chat.SessionRecordingManager;
import voicemail2.VoicemailApiProxy;
import voicemail2.VoicemailManager;

import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.SIPData;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.SipDataChangedEvent;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.infrastructure.loggly.LogglyLogger;
import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.timetocall.FeatureFlags;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.calls.IncomingCallActivity;
import com.solvidor.timetocall.features.FeaturesManager;
import com.solvidor.timetocall.firebase.UpdatePushProviderWorker;
import com.solvidor.timetocall.navigation.drawer.BIXDataManager;
import com.solvidor.timetocall.signout.SignOutActivity;
import com.solvidor.timetocall.signout.SignOutService;
import com.solvidor.timetocall.utils.LockedPhoneHandler;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;
import com.solvidor.vbs.account.AccountErrorsEnum;

/**
 * Also acts as the ContactsSyncListener given to FirstContactsSyncHandler in syncData, so the
 * syncs held back before the first contacts sync run later in onFirstContactsSynced.
 */
public class FlowControlProvider implements ContactsSyncListener {

    /**
     * Created eagerly when the class loads; the private constructor below means this is the only
     * instance.
     */
    private static final FlowControlProvider instance = new FlowControlProvider();

    /**
     * Built with the object but only given the application context in initializeForUser, so
     * getLockedPhoneHandler can return it before that init has run.
     */
    private LockedPhoneHandler lockedPhoneHandler = new LockedPhoneHandler();

    /**
     * Starts as SIGNED_OUT and changes only through setCurrentStatus: LOGGED_IN on init or login,
     * IN_SIGN_OUT_PROCESS in performSignOut, SIGNED_OUT on SignOutFinishEvent.
     */
    private LoginStatus currentStatus = LoginStatus.SIGNED_OUT;

    public static FlowControlProvider getInstance() {
        return instance;
    }

    private FlowControlProvider(){
    }

    // called on init for an already logged-in user and after a successful sign in
    private void initializeForUser() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "FlowControlProvider:initializeForUser() ");

        lockedPhoneHandler.init(SolvidorMobile.getInstance().getApplicationContext());

        // The session is used without a null check; init checks that it is non-null and logged in
        // before calling here.
        IAccountData accountData = AccountManager.getInstance().getSession();

        AppInitializer.INSTANCE.setUserId(accountData.getUserId());

        // set display name in Torsarix
        CallsManager.getInstance().setDisplayName(accountData.getDisplayName());

        FeaturesManager featuresManager = FeaturesManager.INSTANCE;
        // register to be ready for incoming meetings
        featuresManager.registerMeetingsReceiver();

        VbsFirebaseRegistrationManager.getInstance().registerCurrentToken();

        // The foreground state comes from the BUS_DEBUG flag and is set before connect, so the
        // connection opens with that state.
        BusManager.getInstance().setForegroundState(FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.BUS_DEBUG));
        BusManager.getInstance().connect();

        // Proxies get the application context, not an activity, so they are not tied to any one
        // screen; on a successful login they are set up here just before syncData starts their
        // notifications.
        MessagingApiProxy.init(SolvidorMobile.getInstance().getApplicationContext());
        VoicemailApiProxy.getInstance().init(SolvidorMobile.getInstance().getApplicationContext());
        MissedCallsApiProxy.getInstance().init(SolvidorMobile.getInstance().getApplicationContext());
        MissedMeetingsProxy.INSTANCE.init();
        RecordingRepository.init(SolvidorMobile.getInstance().getApplicationContext());
        MeetingsHandler.INSTANCE.setMeetingsFeatureFlags(featuresManager.getFeatureFlags() );

        // The badge refresh runs on a new background thread so that it does not hold up the rest
        // of this setup.
        new Thread(ApplicationBadgeManager::refresh).start();

        MessagingManager.getInstance().getGroupCache().refreshAsync(AccountManager.getInstance().getSession());
        SyraBexChangesObserver.getInstance().onUserLoggedIn();
        // The mute status is fetched only when CountryRelatedValues reports that SMS is available.
        if(CountryRelatedValues.getSmsAvailability())
            MessagingManager.getInstance().fetchMuteStatus(true);

        // request app settings
        AppCenterManager.getInstance().load();
        // request app center
        AppCenterManager.getInstance().init();

        // update loggly metadata
        sendLogglyMetadata();

        initAnalyticsReporter(accountData);

        SessionRecordingManager.INSTANCE.refresh();

        MessagingManager.getInstance().getGroupCache().refreshAsync(accountData);

        // Called only to create the BIXDataManager singleton; the returned value is not used.
        BIXDataManager.getInstance();
    }

    /**
     * Target of the main-looper post in signOut; it just delegates to performSignOut, which then
     * runs on the UI thread.
     */
    private void signOutFromUiThread(SignOutService.SignOutReason reason) {
        performSignOut(reason);
    }

    private void initAnalyticsReporter(IAccountData accountData) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(LogCategory.GENERAL, "FlowControlProvider:initAnalyticsReporter() - UserId: " + accountData.getUserId()
                + " AccountId: " + accountData.getAccountId());

        // Session id and user id both come from the user id; the device id comes from the account
        // id.
        AnalyticsTracker.getInstance().setSessionId(accountData.getUserId());
        AnalyticsTracker.getInstance().setUserId(accountData.getUserId());
        AnalyticsTracker.getInstance().setDeviceId(accountData.getAccountId());
        AnalyticsTracker.getInstance().logEvent("User Role", accountData.getUserRole().name());
        // Logs "Yes" for any non-empty World Office locale and "No" for null or "", for example ""
        // gives "No"; the next line logs the raw locale, which may be empty.
        AnalyticsTracker.getInstance().logEvent("World Office", TextUtils.isEmpty(accountData.getWorldOfficeLocale()) ? "No" : "Yes");
        AnalyticsTracker.getInstance().logEvent("Extension Country", accountData.getWorldOfficeLocale());

    }

    /**
     * Runs on each FOREGROUND event, but the calls service is started only when CallsManager is
     * not initialized, so repeated foreground events do not start it again.
     */
    private void checkTorsarixOnForeground() {
        boolean isChatTorsarixCreated = com.solvidor.calls.CallsManager.getInstance().isInitialized();
        LoggerProvider.getLogger().logMessage("FlowControlProvider:onAppLifecycleEventForeground isTorsarixInitialized = " + isChatTorsarixCreated);

        if (!isChatTorsarixCreated) {
            // starts calls service (that will initialize Torsarix)
            CallsDispatcher.startCallsService("FCP");
        }
    }

    /**
     * A rotation makes the activity invisible and then visible again with isChangingConfigurations
     * true, so that check keeps a running VelveRex session from being paused and resumed on every
     * rotation.
     */
    private void onActivityInvisible(Activity activity) {
        VelveRex velveRex = MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue();
        // if velveRex currently running and the activity is becoming invisible *not* due to rotation
        if (velveRex != null && !activity.isChangingConfigurations()) {
            velveRex.pauseSession();
        }
    }

    /**
     * Runs on every VISIBLE event: it forces a settings fetch, logs the locale, refreshes the
     * network state, runs a full syncData and then refreshes device info and remote config.
     */
    private void onActivityVisible(Activity activity) {
        // force updating state
        markAccountDirty();

        IAccountData userDetails = AccountManager.getInstance().getSession();
        String accountLocale = userDetails.getLocaleString(IAccountData.eLocaleType.NONE_NUMBERS);
        AnalyticsTracker.getInstance().logEvent( "Extension Locale", accountLocale);

        NetworkStateManager.getInstance().refreshNetworkState();
        syncData();

        // When CallsManager reports a single incoming call ringing, the incoming-call screen is
        // opened again as the app becomes visible.
        if (CallsManager.getInstance().hasSingleIncomingRinging()) {
            IncomingCallActivity.start(SolvidorMobile.getInstance().getApplicationContext());
        }

        // refresh updated properties
        AccountManager.getInstance().requestDeviceInfo();

        // fetch remote config
        RemoteConfigManager.getInstance().fetch();

        VelveRex velveRex = MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue();
        // if velveRex currently running and the activity is returning to visibility *not* due to rotation
        if (velveRex != null && !activity.isChangingConfigurations()) {
            velveRex.resumeSession();
        }
    }

    /**
     * Shared by onActivityVisible and onSipDataChangedNotification; passing true to
     * fetchUserSettings is what makes it a forced fetch.
     */
    private void markAccountDirty() {
        // force updating state in watcher
        AccountManager.getInstance().getSession().fetchUserSettings(true);
    }

    /**
     * Used when a login result is SIP_VERIFICATION_FAILED. It sets the display name and then
     * pushes the session's SIP proxy server, port, user id and password into CallsManager.
     */
    private void registerSip() {
        UserAccount userAccount = AccountManager.getInstance().getSession();
        SIPData sipData = userAccount.getSipData();

        CallsManager.getInstance().setDisplayName(userAccount.getDisplayName());

        CallsManager
                .getInstance()
                .updateSipServer(
                        sipData.getProxyServer(),
                        sipData.getProxyPort(),
                        sipData.getUserId(),
                        sipData.getPassword());
    }

    /**
     * The only place that writes currentStatus; it logs each old-to-new change.
     */
    private void setCurrentStatus(LoginStatus newStatus) {
        LoggerProvider
                .getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:setCurrentStatus() oldCurrentStatus = " + currentStatus + " new status = " + newStatus);
        currentStatus = newStatus;
    }

    private void sendLogglyMetadata() {

        ArrayMap<String, String> metadata = new ArrayMap<>();

        // send debug attributes to loggly service:
        metadata.put("muteThisDevice", Boolean.toString(Pref.getInstance().isMuteNotifications()));

        metadata.put("buildtype", "release");
        metadata.put("torsarixVersion", "9.00.730");

        LogglyLogger.addSessionData(metadata);
    }

    /**
     * Makes sign-out run only once: a request made while IN_SIGN_OUT_PROCESS or SIGNED_OUT is
     * logged and dropped.
     */
    private void performSignOut(SignOutService.SignOutReason reason) {
        // currently we can not enqueue logout while already login out or user was logged out
        if (currentStatus != LoginStatus.LOGGED_IN) {
            LoggerProvider
                    .getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:signOut() logout service is running or user loggedOut, ignore current signOut. signOut status = " + currentStatus);
            return;
        }

        // The status is set before anything is launched, so a second signOut that arrives while
        // this one runs hits the guard above.
        setCurrentStatus(LoginStatus.IN_SIGN_OUT_PROCESS);

        SignOutActivity.launch(SolvidorMobile.getInstance(), reason);

        // SignOutService is started as a foreground service with the application context;
        // onSignOutFinish later moves the status to SIGNED_OUT.
        ContextCompat.startForegroundService(
                SolvidorMobile.getInstance().getApplicationContext(),
                new Intent(SolvidorMobile.getInstance().getApplicationContext(), SignOutService.class));
    }

    private void syncData() {
        LoggerProvider
                .getLogger()
                .logDebugMessage(LogCategory.GENERAL, "FlowControlProvider:syncData invoked.");

        SyncContactsManager syncManager = SyncContactsManager.getInstance();
        // Until the first contacts sync completes, only the contacts sync starts here. The
        // FirstContactsSyncHandler is given this object and is not kept, and the call log,
        // voicemail, app center and meetings syncs wait for onFirstContactsSynced.
        if (!syncManager.isFirstSyncCompleted()) {
            new FirstContactsSyncHandler(this);
            syncManager.sync();
        } else {
            // After the first sync, each visible transition restarts the notification pollers and
            // syncs all data sources, and also resets messaging state and clears its conversation
            // binding.
            syncManager.sync();
            VoicemailApiProxy.getInstance().startVoicemailNotifications();
            MissedCallsApiProxy.getInstance().getNotifications().start();
            MissedMeetingsProxy.INSTANCE.start();
            RecentCallsManager.getInstance().syncCallLog();
            MessagingManager.getInstance().fetchMuteStatus(false);
            MessagingManager.getInstance().resetState();
            MessagingManager.getInstance().setConversationBinding(null);
            MessagingManager.getInstance().stopSync();
            VoicemailManager.getInstance().syncVoicemail();
            AppCenterManager.getInstance().syncUserData();
            MeetingsHandler.INSTANCE.syncMeetings();
        }

        // sync account data
        AccountDataSync.sync();
        CountryRelatedValues.updateCountryRelatedValues();
        MessagingManager.getInstance().getGroupCache().refreshAsync(AccountManager.getInstance().getSession());
    }

    /**
     * The sign-out flow only moves SIGNED_OUT to LOGGED_IN to IN_SIGN_OUT_PROCESS and back to
     * SIGNED_OUT; performSignOut acts only from LOGGED_IN.
     */
    public enum LoginStatus {
        SIGNED_OUT,
        IN_SIGN_OUT_PROCESS,
        LOGGED_IN
    }

    /**
     * Callback for the first contacts sync. It runs the syncs that syncData held back and sets up
     * a one-shot subscriber that starts missed-call notifications after the next CallLogRefresh.
     */
    @Override
    public void onFirstContactsSynced() {
        LoggerProvider
                .getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:onFirstContactsSyncFinished() invoked. ");

        MessagingManager.getInstance().resetState();

        AppSingleton singleton = AppSingleton.getInstance();
        // The anonymous subscriber is registered before syncCallLog below is started.
        singleton.getBus().register(new Object() {
            private static void refreshNotifications() {
                // Returns without action when MissedCallsApiProxy has no notifications object yet.
                if (MissedCallsApiProxy.getInstance().getNotifications() == null) {
                    return;
                }

                MissedCallsApiProxy.getInstance().getNotifications().start();
            }

            @Subscribe
            public void onRecentsChanged(RecentCallsManager.CallLogRefresh event) {
                AppSingleton singleton = AppSingleton.getInstance();
                // Unregisters itself on the first event, so only one CallLogRefresh is handled.
                singleton.getBus().unregister(this);

                // Posted to the main looper so that the notifications start on the UI thread,
                // whatever thread delivered the event.
                new Handler(Looper.getMainLooper()).post(() -> refreshNotifications());
            }
        });

        RecentCallsManager.getInstance().syncCallLog();
        VoicemailManager.getInstance().syncVoicemail();
        AppCenterManager.getInstance().syncUserData();
        MeetingsHandler.INSTANCE.syncMeetings();
    }


    public LockedPhoneHandler getLockedPhoneHandler() {
        return lockedPhoneHandler;
    }

    /**
     * Every read is logged together with the current value.
     */
    public LoginStatus getCurrentStatus() {
        LoggerProvider
                .getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:isInSignOutProcess() invoked currentStatus = " + currentStatus);
        return currentStatus;
    }

    /**
     * Must run once before anything else. It registers for bus events and, if a logged-in session
     * already exists, restores LOGGED_IN and initializes without waiting for a login event.
     */
    public void init(){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "FlowControlProvider:init() - registering to signIn notification");

        AppSingleton singleton = AppSingleton.getInstance();
        singleton.getBus().register(this);

        IAccountData accountData = AccountManager.getInstance().getSession();
        if (accountData != null && accountData.isLoggedIn()) {
            setCurrentStatus(LoginStatus.LOGGED_IN);
            initializeForUser();
        }
    }

    /**
     * Lifecycle events are ignored unless a logged-in session exists. VISIBLE turns LogglyLogger
     * off and INVISIBLE turns it back on; any other status has no case and does nothing.
     */
    @Subscribe
    public void onApplicationLifecycleEvent(MyAppLifecycleEvent lifecycleEvent) {
        LoggerProvider.getLogger().logMessage("FlowControlProvider:onApplicationLifecycleEvent event=" + lifecycleEvent);

        IAccountData userDetails = AccountManager.getInstance().getSession();
        if (userDetails == null || !userDetails.isLoggedIn()) {
            return;
        }

        MyAppLifecycleEvent.MyApplicationStatusEnum status = lifecycleEvent.getMyApplicationStatusEnum();

        LoggerProvider.getLogger().logMessage("FlowControlProvider:onApplicationLifecycleEvent - user is registered, event = " + status);

        switch (status) {
            case VISIBLE:
                LogglyLogger.setLoggingEnabled(false);
                onActivityVisible(lifecycleEvent.getActivity());
                break;

            case FOREGROUND:
                checkTorsarixOnForeground();
                break;

            case INVISIBLE:
                LogglyLogger.setLoggingEnabled(true);
                onActivityInvisible(lifecycleEvent.getActivity());
                break;
        }
    }

    /**
     * The event's contents are not read; any CallDetailsFormatter notification reloads
     * BIXDataManager from config.
     */
    @Subscribe
    public void onTelneLixCacheChangedNotification(CallDetailsFormatter event) {
        com.solvidor.timetocall.navigation.drawer.BIXDataManager.getInstance().reloadFromConfig();
    }

    /**
     * The attachment id is only logged; any such event refreshes the group cache for the current
     * session.
     */
    @Subscribe
    public void onTelneLixUpdatedNotification(AttachmentIdHolder event) {
        LoggerProvider
                .getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:TelneLixUpdatedNotification() telneLix id" + event.getAttachmentId());

        MessagingManager.getInstance().getGroupCache().refreshAsync(AccountManager.getInstance().getSession());
    }

    /**
     * Ends the sign-out flow, so that a later signOut is again limited only by the LOGGED_IN
     * guard.
     */
    @Subscribe
    public void onSignOutFinish(SignOutService.SignOutFinishEvent event) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:onSignOutFinish() invoked");

        setCurrentStatus(LoginStatus.SIGNED_OUT);
    }

    /**
     * Does no SIP work here; for a logged-in user it forces a settings fetch, and nothing happens
     * when there is no session or it is logged out.
     */
    @Subscribe
    public void onSipDataChangedNotification(SipDataChangedEvent event) {
        LoggerProvider
                .getLogger()
                .logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:onSipDataChangedNotification event=" + event);

        IAccountData userDetails = AccountManager.getInstance().getSession();

        // check credential only if user is already logged in
        if (userDetails != null && userDetails.isLoggedIn()) {
            // set dirty so next onResume will trigger device info request
            markAccountDirty();
        }
    }

    /**
     * Callable from any thread: off the main thread the request is posted to the main looper, so
     * performSignOut and its status checks always run on the UI thread.
     */
    public void signOut(SignOutService.SignOutReason reason) {
        LoggerProvider.getLogger().logInfoMessage(LogCategory.ACTIVITIES, "FlowControlProvider:signOut() invoked.");

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            LoggerProvider
                    .getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES, "FlowControlProvider:signOut() post to UI thread");
            new Handler(Looper.getMainLooper()).post(() -> signOutFromUiThread(reason));
        } else {
            performSignOut(reason);
        }
    }

    @Subscribe
    public void signInNotification(UserAccount.LoginResultEvent event) {
        // A null status becomes GENERAL_ERROR, which matches no case below and falls to default,
        // so nothing is done.
        AccountErrorsEnum error = AccountErrorsEnum.GENERAL_ERROR;
        if (event.getStatus() != null) {
            error = event.getStatus();
        }
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "FlowControlProvider:mSignInReceiver.onReceive(), error=" + error);
        switch (error) {
            case NO_ERROR:
                // LOGGED_IN is set before initialization so that a sign-out asked for during or
                // after it passes performSignOut's guard.
                setCurrentStatus(LoginStatus.LOGGED_IN);
                initializeForUser();
                syncData();

                CountryRelatedValues.downloadIsInternationalUser();

                // The messaging storage is cleared after initialization and syncData, and only on
                // a fresh successful login, not on init for a session that was already logged in.
                MessagingManager.getInstance().clearStorage();

                break;

            case VERIFICATION_FAILED:
            // signOut acts only when the status is LOGGED_IN, so this path takes effect only for a
            // session already marked as logged in.
            case BAD_TOKEN:
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACCOUNT, "FlowControlProvider:mSignInReceiver.onReceive(), calling signOut");
                signOut(SignOutService.SignOutReason.Error);
                break;

            case SIP_VERIFICATION_FAILED:
                // Turns the pushme flag off and runs the push provider worker if it is needed,
                // then registers SIP again with the session's current data.
                VbsFirebaseRegistrationManager.getInstance().setPushmeEnabled(false);
                UpdatePushProviderWorker.executeIfNeeded();
                registerSip();
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void userSettingsNotification(UserAccount.UserSettingsUpdatedEvent event) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoginActivity:loginNotification() invoked. Event: " + event);

        // Reapplies the session's SRTP setting to CallsManager on each settings update; the event
        // is only logged.
        CallsManager.getInstance().setSrtp(AccountManager.getInstance().getSession().isSrtpEnabled());
    }
}
