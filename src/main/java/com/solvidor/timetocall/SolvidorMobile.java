package com.solvidor.timetocall;

import com.solvidor.contacts.Reader;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.contacts.syncContacts.NativeContactsObserver;
import com.solvidor.contacts.syncContacts.NativeContactsSyncAdapter;
import android.app.Application;
import android.content.Context;

import account.AccountManager;
import app.account.InfrastructureManager;
import app.analytics.AmplitudeDestination;
import app.analytics.OpenAppReporter;
import app.analytics2.AnalyticsTracker;
import app.logging.LoggerProvider;

import com.solvidor.calls.CallNotificationInfo;
import com.solvidor.calls.CallsSdk;
import com.solvidor.infrastructure.loggly.LogglyLogger;
import com.solvidor.infrastructure.utils.MyAppLifecycleCallbacks;
import com.vocalocity.Administration.R;

import remoteconfig.RemoteConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatDelegate;

import com.solvidor.timetocall.settings.theme.ThemeMode;
import com.solvidor.timetocall.settings.theme.ThemeRepository;

import dagger.hilt.android.HiltAndroidApp;

/**
 * The application: sets up what the app expects ready at start, then tells its listeners (the
 * splash screen waits on it) that it is initialized.
 */
// Hilt's application component (Hilt_SolvidorMobile, generated, extends Application)
@HiltAndroidApp(Application.class)
public class SolvidorMobile extends Hilt_SolvidorMobile implements androidx.work.Configuration.Provider // WorkManager
{
    /**
     * Notified once the application finished its initialization.
     */
    public interface Listener
    {
        void onApplicationCreated(SolvidorMobile application);
    }

    private static SolvidorMobile instance;

    private final List<Listener> listeners = new ArrayList<>();

    private boolean initialized = false;

    private final MyAppLifecycleCallbacks lifecycleCallbacks = new MyAppLifecycleCallbacks();

    public static SolvidorMobile getInstance()
    {
        return instance;
    }

    public static SolvidorMobile get()
    {
        return instance;
    }

    public static SolvidorMobile instance()
    {
        return instance;
    }

    public static Context getAppContext()
    {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        startFirebase();
        startFoundation();
        applySavedTheme();
        startShell();
        startContacts();
        startCalls();
        startMeetings();
        startMessaging();
        startPermissions();
        startFlowControl();
        voicemail2.VoicemailManager.getInstance().init(this); // local voicemails and their sync
        initialized = true;
        for (Listener listener : new ArrayList<>(listeners))
        {
            listener.onApplicationCreated(this);
        }
    }

    // Firebase (push token, crash breadcrumbs) from the app's own settings (google_app_id etc.
    // in strings_shell.xml); once per process, as FirebaseApp keeps its default instance
    private void startFirebase()
    {
        if (com.google.firebase.FirebaseApp.getApps(this).isEmpty())
        {
            com.google.firebase.FirebaseApp.initializeApp(this, com.google.firebase.FirebaseOptions.fromResource(this));
        }
    }

    // the sign-in/sign-out flow listens from the start
    private void startFlowControl()
    {
        com.solvidor.timetocall.model.FlowControlProvider.getInstance().init();
    }

    // the signed-in account's session, which the splash, sign-in and main screens read
    private void startShell()
    {
        AccountManager.getInstance().init(this);
        // the notification channels (general, calls, meetings, messages, voicemail) that notifications post to
        new com.solvidor.timetocall.model.NotificationChannelSetup().setupChannels(this);
        // the version's fresh-install/upgrade state, which the tour and the about screen read
        app.chat.VersionInfoManager.getInstance().refreshVersionInfo(this);
        app.inappupdate.InAppUpdatesManager.INSTANCE.setAppUpdateManager(
                com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this));
    }

    // the message store and groups in the app's SQLite database; the rest starts with
    // MessagingApiProxy.init after sign-in
    private void startMessaging()
    {
        com.solvidor.messaging.MessagingManager.initWithDatabase(this,
                new app.database.VmDatabaseHelper(this, "messaging.db", 1));
    }

    // the runtime-permission handlers (after contacts: a denied contacts permission syncs them)
    private void startPermissions()
    {
        com.solvidor.timetocall.permissions.PermissionManager.getInstance().init(this);
    }

    // the calls SDK (call manager, VoIP engine proxy, recents, push-call manager, NQT)
    private void startCalls()
    {
        // the signed-in session is the account data the call log, call and recording syncs read
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        recordings.RecordingRepository.init(this);
        CallsSdk.initialize(this, new CallNotificationInfo(null, 1, "calls", getString(R.string.app_name),
                getString(R.string.app_name), getPackageName()));
        // the dispatcher follows call states: saves ended calls to recents, opens the call screens
        app.calls.dispatch.CallsDispatcher.getInstance().init(new android.os.HandlerThread("CallsDispatcher"));
    }

    // lifecycle events, infrastructure context, remote settings and logging
    private void startFoundation()
    {
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        InfrastructureManager.getInstance().init(this);
        // online checks (meeting launches and others) read NetworkStateManager.getInstance()
        app.net.logging.NetworkStateManager.initialize(this);
        RemoteConfigManager.init(this, getString(R.string.remote_config_environment));
        // push providers are re-checked after each remote settings fetch
        com.solvidor.timetocall.firebase.UpdatePushProviderWorker.registerReceiver(this);
        String version;
        try
        {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            version = "";
        }
        LoggerProvider.getLogger().init(getString(R.string.app_name), version,
                new File(getFilesDir(), "logs").getAbsolutePath());
        LogglyLogger.initialize(this, getString(R.string.loggly_input_key), android.util.Log.ASSERT + 1,
                getString(R.string.app_name));
        // analytics: app-open reports from lifecycle events; Amplitude stays idle without a key
        OpenAppReporter.getInstance();
        AnalyticsTracker.getInstance().addListener(new AmplitudeDestination(this, getString(R.string.amplitude_api_key)));
    }

    // WorkManager is set up on first use from this configuration (no manifest initializer)
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration()
    {
        return new androidx.work.Configuration.Builder().build();
    }

    public MyAppLifecycleCallbacks getLifecycleCallbacks()
    {
        return lifecycleCallbacks;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    // the theme chosen in settings (ChangeThemeViewModel), applied at start too
    private void applySavedTheme()
    {
        ThemeRepository themes = new ThemeRepository(this);
        if (themes.loadSystemDefault())
        {
            useSystemDefault();
        }
        else
        {
            applyMode(themes.loadMode());
        }
    }

    public void applyMode(ThemeMode mode)
    {
        AppCompatDelegate.setDefaultNightMode(mode == ThemeMode.DARK_MODE
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void useSystemDefault()
    {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    // the application as ChangeThemeViewModel injects it
    @dagger.Module
    @dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent.class)
    public static final class ApplicationBinding
    {
        @dagger.Provides
        static SolvidorMobile application(android.app.Application application)
        {
            return (SolvidorMobile) application;
        }
    }

    // the contacts store and the adapters that fill it (company directory and personal
    // address book from the server, phone contacts from the device); sync() runs them in turn;
    // the presence poller reads that store (a finished directory sync starts it)
    private void startContacts()
    {
        Reader reader = new Reader(this);
        SyncContactsManager.getInstance().init(this);
        SyncContactsManager.getInstance().addSyncAdapter(new CompanyDirectorySyncAdapter(this, reader));
        SyncContactsManager.getInstance().addSyncAdapter(new NativeContactsSyncAdapter(this,
                new NativeContactsObserver(new android.os.Handler(android.os.Looper.getMainLooper())), reader));
        presence.PresenceManager.getInstance().init(this);
        // the contacts tab's invite-a-team-member banner reads its shown/dismissed state from these
        invite.InvitePreferences.init(this);
    }

    // the meetings handler and its database (meeting sync starts once sign-in sets its flags)
    private void startMeetings()
    {
        meetings.MeetingsHandler.INSTANCE.init(this);
        // the key of the stored server selection (NetworkUtils sets it when the server is picked)
        meetings.MeetingsHandler.INSTANCE.setOpenTokApiKey(app.meeting.conflict.MeetingParticipantUtils.getAccountIdForEnvironment());
        // the meetings follow the account's "meetings" app permission once it arrives
        app.events.AppSingleton.getInstance().getBus().register(com.solvidor.timetocall.features.FeaturesManager.INSTANCE);
        // the bubble over other screens while a meeting runs (it follows the activities itself)
        new app.meetings.active.VelveRexOverlay(this);
        // an invitation the meetings handler offers is shown as a notification (answer / decline)
        notifications.MeetingsNotifications.start();
    }
}
