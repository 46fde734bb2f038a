/*
 * Hosts the app's main screen: a data-bound layout with a toolbar avatar that toggles a drawer, a
 * bottom page navigator, a search controller and a floating button. It also routes launch intents
 * to pages, the dialer, help and support, or permission prompts. onCreate wires these in a fixed
 * order (drawer, toolbar, fab, search controller, page navigator) and only then applies the intent
 * or the restored page position. Search requests come back through performSearch and
 * onSearchFinished, which send the query to whichever matching fragments the fragment manager
 * currently holds. In-app update status, a bus contact-sync event and the drawer's status live
 * data each update the dialog, avatar or drawer, while the first-launch screens are chained
 * through request codes handled in onActivityResult.
 */
package com.solvidor.timetocall.navigation.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vocalocity.Administration.R;
import com.solvidor.calls.CallsManager;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.activities.HelpAndSupportActivity;
import com.solvidor.timetocall.dialer.Dialer;
import com.solvidor.timetocall.login.CompleteYourProfileActivity;
import com.solvidor.timetocall.navigation.drawer.BIXDataManager;
import com.solvidor.timetocall.navigation.drawer.DrawerController;
import com.solvidor.timetocall.navigation.drawer.InboxFilterCellData;
import com.solvidor.timetocall.navigation.fragments.tablayout.AppCenterFragment;
import com.solvidor.timetocall.navigation.fragments.tablayout.CallsFragment;
import com.solvidor.timetocall.navigation.fragments.tablayout.MeetingsFragment;
import com.solvidor.timetocall.navigation.pages.MainPage;
import com.solvidor.timetocall.navigation.pages.NavigationPage;
import com.solvidor.timetocall.network.RefreshTokenScheduler;
import com.solvidor.timetocall.permissions.PermissionManager;
import com.solvidor.timetocall.permissions.PermissionsTeaserActivity;
import com.solvidor.timetocall.ui.AvatarView;
import com.solvidor.timetocall.ui.GeneralInfoDialogFragment;
import com.solvidor.timetocall.whatsnew.WhatsNewActivity;

import app.util.StringUtils;

import app.inappupdate.InAppUpdatesManager;

import app.chat.ContactsUtils;
import app.chat.EmptyActions;
import app.chat.OverridableReader;
import app.chat.OverridableLoader;
import app.chat.VersionInfoManager;

import app.databinding2.NavigationDrawerBinding;

import app.navigation.BottomNavigationBar;

import app.messages.MessagesFragment;
import app.messages.Refreshable;

import app.meetings.active.VelveRexAnalyticsReporter;

import meetings.log.ui.BaseMeetingsLogFragment;

import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;

import app.events.AppSingleton;

import account.AccountManager;

import app.account2.UserAccount;

import app.calls.dispatch.CallsDispatcher;

import factories.ContextFactory;

import com.squareup.otto.Subscribe;

import com.solvidor.contacts.SyncContactsManager.ContactSyncFinish;

/**
 * Main activity hosting the bottom navigation pages.
 * <p>
 * Tapping on the avatar toggles a Drawer ({@link DrawerController}).
 */
public class MainNavigationActivity extends AppCompatActivity implements Refreshable, NavigationPage.NavigationListener, SearchController.SearchHost {
    /**
     * Supplies the application context rather than the activity, so the SharedPreferences read in
     * checkAndUpdateVersion go through the application.
     */
    private final OverridableReader<Context> contextProvider = new OverridableReader<Context>() {
        @Override
        public Context read() {
            return getApplication();
        }
    };
    /**
     * Yields this activity; it is the host passed to DrawerController and to Dialer.
     */
    private final OverridableLoader<AppCompatActivity> activityProvider = new OverridableLoader<AppCompatActivity>() {
        @Override
        public AppCompatActivity load() {
            return MainNavigationActivity.this;
        }
    };
    /**
     * Returns the support fragment manager on each load, so the search routing below sees the
     * fragments attached at that moment.
     */
    private final OverridableLoader<androidx.fragment.app.FragmentManager> fragmentManagerProvider = new OverridableLoader<androidx.fragment.app.FragmentManager>() {
        @Override
        public androidx.fragment.app.FragmentManager load() {
            return getSupportFragmentManager();
        }
    };
    /**
     * Static, so one scheduler is shared by every instance of this activity; onCreate schedules it
     * and onDestroy cancels it.
     */
    private final static RefreshTokenScheduler tokenScheduler = new RefreshTokenScheduler();
    private BottomNavigationBar pageNavigator;
    private DrawerController drawerController;
    private AvatarView avatarView;
    /**
     * Holds the dialog returned by the immediate update flow so that dismissDialog can close it
     * later.
     */
    private AlertDialog dialog;
    /**
     * Read only by shouldShowWhatsNew, where it must be true together with a version change.
     */
    private boolean firstTime = false;
    private SearchController searchController;
    private FloatingActionButton fab;
    private NavigationDrawerBinding binding;

    public MainNavigationActivity() {
        new ContextFactory();
    }

    /**
     * Copies the source intent, when given, so its action, data and extras reach handleIntent,
     * then retargets it at this activity. A null source starts the activity with an empty intent,
     * which skips the page-selection branch in handleIntent.
     */
    public static void start(Context context, Intent srcIntent) {
        Intent intent;
        if (srcIntent == null)
            intent = new Intent();
        else
            intent = new Intent(srcIntent);
        intent.setClass(context, MainNavigationActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Refreshing only re-expands the app bar, with animation, through showBottomNavigation.
     */
    @Override
    public void refresh() {
        showBottomNavigation();
    }

    @Override
    public void performSearch(int type, String query) {
        androidx.fragment.app.FragmentManager fm = fragmentManagerProvider.load();
        // The type picks which fragment classes receive the query, and every attached fragment of
        // that class is updated; an unknown type changes nothing. Example: type 0 with query "ann"
        // filters each MessagesFragment and then, through the fall-through, each
        // AppCenterFragment, while type 4 reaches only the AppCenterFragments.
        switch (type) {
            case 0:
                for (androidx.fragment.app.Fragment fragment : fm.getFragments()) {
                    if (fragment instanceof MessagesFragment) {
                        ((MessagesFragment) fragment).filterSearch(query);
                    }
                }
                // falls through: the app center fragments are filtered as well
            case 4:
                for (androidx.fragment.app.Fragment fragment : fm.getFragments()) {
                    if (fragment instanceof AppCenterFragment) {
                        ((AppCenterFragment) fragment).onSearchTermChanged(query);
                    }
                }
                break;
            case 1:
                for (androidx.fragment.app.Fragment fragment : fm.getFragments()) {
                    if (fragment instanceof MeetingsFragment) {
                        ((MeetingsFragment) fragment).onSearchTermChanged(query);
                    }
                }
                break;
            case 2:
                for (androidx.fragment.app.Fragment fragment : fm.getFragments()) {
                    if (fragment instanceof CallsFragment) {
                        ((CallsFragment) fragment).onSearchTermChanged(query);
                    }
                }
        }
    }

    @Override
    public boolean hasSecondaryView() {
        // Every page except position 4 reports a secondary view.
        return pageNavigator.getCurrentPosition() != 4;
    }

    @Override
    public void onSearchRequested(int mode) {
        androidx.fragment.app.FragmentManager fm = fragmentManagerProvider.load();
        // Mode 0 also reveals the search UI inside each MessagesFragment; the other known modes
        // only start the controller, and unknown modes do nothing.
        switch (mode) {
            case 0:
                searchController.startSearch(0);
                for (androidx.fragment.app.Fragment fragment : fm.getFragments()) {
                    if (fragment instanceof MessagesFragment) {
                        ((MessagesFragment) fragment).setSearchVisible(true);
                    }
                }
                break;
            case 4:
                searchController.startSearch(4);
                break;
            case 1:
                searchController.startSearch(1);
                break;
            case 2:
                searchController.startSearch(2);
                break;
        }
    }

    @Override
    public void onSearchFinished(int mode) {
        // Rebuilds the toolbar by inflating its layout again and rebinding the avatar, then
        // reattaches it to the navigator and expands the app bar.
        initToolbar();
        updateAvatar();
        pageNavigator.attachToolbar(binding.mainNavigation.toolbar);
        showBottomNavigation();
        androidx.fragment.app.FragmentManager fm = fragmentManagerProvider.load();
        // Mode 0 hides the search UI that onSearchRequested revealed; mode 2 clears the search
        // text of each BaseMeetingsLogFragment by passing null.
        if (mode == 0) {
            for (androidx.fragment.app.Fragment fragment : fm.getFragments()) {
                if (fragment instanceof MessagesFragment) {
                    ((MessagesFragment) fragment).setSearchVisible(false);
                }
            }
        }
        if (mode == 2) {
            for (androidx.fragment.app.Fragment fragment : fm.getFragments()) {
                if (fragment instanceof BaseMeetingsLogFragment) {
                    ((BaseMeetingsLogFragment) fragment).setSearchText(null);
                }
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Leaves any active search first, passing false to exitSearch (onBackPressed passes true), and
     * only then navigates.
     */
    private void selectPage(int pagePosition, Bundle args, boolean animate) {
        if (searchController.isSearching()) {
            searchController.exitSearch(false);
        }
        pageNavigator.navigateTo(pagePosition, args, animate);
    }

    /**
     * Returns true once per version change and records the new name as a side effect, so a second
     * call in the same version returns false. Example: stored "A", current "B": "B" is written and
     * true is returned; the next call compares "B" with "B" and returns false. On first install
     * nothing is stored, so the null last version differs from the current name.
     */
    private boolean checkAndUpdateVersion() {
        SharedPreferences preferences = contextProvider.read().getSharedPreferences("MainPref", MODE_PRIVATE);
        String lastVersionName = preferences.getString("LastVersion", null);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:getAndResetIsStartedForTheFirstTime() vim: " + VersionInfoManager.getInstance());
        String versionName = VersionInfoManager.getInstance().getVersionName();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "Main:getAndResetIsStartedForTheFirstTime() invoked. last version - "
                + lastVersionName + "  , current Version - " + versionName);
        if (!StringUtils.equalsNullSafe(lastVersionName, versionName)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LastVersion", versionName);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Switches to the conversations tab without animation, then hands the parcelled filter cell to
     * the shared BIXDataManager. The bundle passed in is the intent's extras, despite the
     * parameter name.
     */
    private void handleFilterInbox(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity : handleFilterInbox ");
        pageNavigator.selectTab(MainPage.CONVERSATIONS.getPosition(), false);
        InboxFilterCellData receivedData = savedInstanceState.getParcelable("filter_inbox_cell");
        BIXDataManager.getInstance().setSelection(receivedData);
    }

    private void setUpEventHandlers() {
        // Both observers are registered with this activity: a finished download leads to the
        // update snackbar, and status changes drive onDialogResult.
        InAppUpdatesManager updates = InAppUpdatesManager.INSTANCE;
        updates.observeDownloaded(this, this::onAppBarReady);
        updates.observeUpdateStatus(this, this::onDialogResult);
    }

    private void handleIntent(Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:handleIntent() invoked. Self: " + this);
        // The main bundle is processed independently of the chain below: a number to call opens
        // the dialer and the NQT_SESSION_KEY flag opens help and support, and both can happen for
        // one intent.
        Bundle mainBundle = intent.getBundleExtra("MAIN_BUNDLE");
        if (mainBundle != null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:handleIntent() mainBundle: " + mainBundle);
            String numberToCall = mainBundle.getString("number_to_call", null);
            if (numberToCall != null) {
                openDialer(numberToCall);
            }
            if (mainBundle.getBoolean("NQT_SESSION_KEY")) {
                LoggerProvider.getLogger().logInfo("MainNavigationActivity:handleIntent() NQT session is running");
                openHelpAndSupport("NQT_SESSION_KEY");
            }
        }

        // Only one of these three branches runs, in this priority order. Any intent that carries
        // extras but neither flag falls into page selection, defaulting to the current page, so an
        // intent holding only MAIN_BUNDLE re-selects the current page.
        boolean handleNoAudioPermissionOnIncomingCall = intent.getBooleanExtra("handle_no_audio_permission_incoming_call", false);
        if (handleNoAudioPermissionOnIncomingCall) {
            requestRecordAudioPermission();
        } else if (intent.getParcelableExtra("filter_inbox_cell") != null) {
            handleFilterInbox(intent.getExtras());
        } else if (intent.getExtras() != null) {
            int pagePosition = intent.getIntExtra("EXTRA_SELECTED_PAGE_POSITION", pageNavigator.getCurrentPosition());
            selectPage(pagePosition, intent.getBundleExtra("extra_fragment_args"), true);
        }
        // Checked for presence, not value, so the report fires whatever the extra holds.
        boolean isPushClicked = intent.hasExtra("extra_meeting_push_clicked");
        if (isPushClicked)
            VelveRexAnalyticsReporter.INSTANCE.reportPushClicked();
    }

    private void requestRecordAudioPermission() {
        PermissionManager.getInstance().requestPermission(this, Manifest.permission.RECORD_AUDIO,
                R.string.incoming_call_no_record_audio_permission_dialog_rational_title,
                R.string.incoming_call_no_record_audio_permission_dialog_rational_message,
                R.string.incoming_call_no_record_audio_permission_dialog_settings_title,
                R.string.incoming_call_no_record_audio_permission_dialog_settings_message,
                0,
                670);
    }

    private void initBottomNavigationBar(Toolbar toolbar) {
        // The start page comes from the intent, or else from the last remembered page, and
        // arguments are stored only for a page named explicitly in the intent. Example:
        // EXTRA_SELECTED_PAGE_POSITION 2 with fragment args puts the args under key 2 and opens
        // page 2; without the extra, the remembered page opens with no stored args.
        Intent extrasIntent = getIntent();
        SparseArray<Bundle> bundlePerPage = new SparseArray<>();
        int pagePosition = extrasIntent.getIntExtra("EXTRA_SELECTED_PAGE_POSITION", Pref.getInstance().getLastPagePosition());
        if (extrasIntent.hasExtra("EXTRA_SELECTED_PAGE_POSITION")) {
            bundlePerPage.put(pagePosition, extrasIntent.getBundleExtra("extra_fragment_args"));
        }
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:initBottomNavigationBar() pagePosition: " + pagePosition);
        // fab must already have been set by initFab, and the toolbar and listener are bound before
        // the first navigation.
        pageNavigator = new BottomNavigationBar(this, fab, bundlePerPage);
        pageNavigator.setupTabListener(fab, toolbar);
        pageNavigator.setListener(this);
        pageNavigator.navigateTo(pagePosition, null, true);
    }

    private void initFab() {
        fab = binding.mainNavigation.fab;
    }

    private void initToolbar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Attaches the toolbar layout to the bound toolbar, then looks the avatar up inside it and
        // makes taps toggle the drawer.
        inflater.inflate(R.layout.main_navigation_toolbar, binding.mainNavigation.toolbar);
        avatarView = binding.mainNavigation.toolbar.findViewById(R.id.toolbar_avatar);
        avatarView.setOnClickListener(this::onAvatarClicked);
        updateAvatar();
    }

    /**
     * Closes any open update dialog before showing the update snackbar on the app bar layout; the
     * Boolean value is not used.
     */
    private void onAppBarReady(Boolean result) {
        dismissDialog();
        View layout = findViewById(R.id.main_appbarlayout);
        InAppUpdatesManager.INSTANCE.showFlexibleUpdateSnackbar(layout, this);
    }

    private void onDialogResult(Integer updateType) {
        // Status 0 starts the flexible flow with request code 673, whose result onActivityResult
        // records; status 1 starts the immediate flow and keeps its dialog; any other status only
        // closes the dialog.
        if (updateType == 0) {
            dismissDialog();
            InAppUpdatesManager.INSTANCE.startAppUpdateFlexible(this, 673);
        } else if (updateType == 1) {
            dialog = InAppUpdatesManager.INSTANCE.startAppUpdateImmediate(this);
        } else {
            dismissDialog();
        }
    }

    private void onAvatarClicked(View view) {
        // Each tap flips the drawer according to its current state.
        if (drawerController.isDrawerOpen())
            drawerController.closeDrawers();
        else
            drawerController.openDrawer();
    }

    private void onContactsSynced() {
        updateAvatar();
        // The null check is needed because the bus is registered in onCreate before the drawer
        // controller is created, so a sync event may be handled first.
        if (drawerController != null)
            drawerController.refresh();
    }

    /**
     * The value is ignored; the avatar is only told that its status changed.
     */
    private void onAvatarStateChanged(Boolean value) {
        avatarView.onStatusChanged();
    }

    private void showStartupScreens() {
        // The version check runs first on every call, so it records the current version even when
        // the teaser is shown and what's new is skipped. The teaser takes precedence over what's
        // new.
        boolean firstTimeInVersion = checkAndUpdateVersion();
        if (PermissionsTeaserActivity.shouldShowTeaser(MainNavigationActivity.this)) {
            PermissionsTeaserActivity.showTeaser(this, 669);
        } else if (shouldShowWhatsNew(firstTimeInVersion)) {
            showWhatsNew();
        }
    }

    private void openDialer(String numberToCallString) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:handleRemindMeLaterNotification() accessed.");
        // Falls back to the raw string when E.164 formatting gives null; the dialer itself is
        // started with the raw number.
        String formattedNumber = ContactsUtils.getFormattedNumber(this, numberToCallString, PhoneUtils.PhoneNumberFormat.E164);
        if (formattedNumber == null) {
            formattedNumber = numberToCallString;
        }
        LoggerProvider.getLogger().logDebugFormatted("MainNavigationActivity.openDialer() NUMBER_TO_CALL=%s e164=%s", numberToCallString, formattedNumber);
        Dialer.startWithNumber(activityProvider.load(), numberToCallString);
    }

    private void openHelpAndSupport(String NQTSessionKey) {
        Intent intent = new Intent(this, HelpAndSupportActivity.class);
        // The given key becomes a boolean extra set to true.
        intent.putExtra(NQTSessionKey, true);
        startActivity(intent);
    }

    private void showBottomNavigation() {
        binding.mainNavigation.appBar.setExpanded(true, true);
    }

    private void updateAvatar() {
        // The avatar view may not exist yet, for example when contacts sync before initToolbar,
        // and then only the session lookup happens.
        AccountManager accountManager = AccountManager.getInstance();
        UserAccount crtUserAccount = accountManager.getSession();
        if (avatarView != null) {
            avatarView.setUser(crtUserAccount);
        }
    }

    private boolean shouldShowWhatsNew(boolean isVersionStarted) {
        // Both the flag and a version change are required.
        return firstTime && isVersionStarted;
    }

    private void showWhatsNew() {
        Intent intent = new Intent(MainNavigationActivity.this, WhatsNewActivity.class);
        startActivityForResult(intent, 666);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onActivityResult() invoked."
                + " Req code: " + requestCode + ", result code: " + resultCode + ", data: " + data);
        // 668 returns from the profile screen started in onCreate and continues with the remaining
        // startup screens; 672 forwards its data to the navigator before falling through; 673
        // comes from the flexible update flow.
        switch (requestCode) {
            case 668:
                showStartupScreens();
                break;
            case 672:
                if (data != null)
                    pageNavigator.onNewIntent(data);
                // falls through: the update result is recorded as well
            case 673:
                InAppUpdatesManager.INSTANCE.recordFlexibleDismiss(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onBackPressed() ");
        // Back is consumed in this order: first by the drawer, then by ending an active search,
        // and only then by the default behavior.
        if (!drawerController.handleBackPress()) {
            if (searchController.isSearching()) {
                searchController.exitSearch(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Subscribe
    public void onContactsCashSyncComplete(ContactSyncFinish syncNotification) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onContactsCashSyncComplete() Notification: " + syncNotification);
        // Bus events are delivered on the posting thread, so the UI work is moved to the main
        // thread.
        runOnUiThread(MainNavigationActivity.this::onContactsSynced);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onCreate invoked. Self: " + this);
        super.onCreate(savedInstanceState);
        // Crashlytics logging here is limited to API levels above O_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            FirebaseCrashlytics.getInstance().log("onCreate MainNavigationActivity");
        }
        AppSingleton.getInstance().getBus().register(this);
        tokenScheduler.schedule(1L, 1.0F);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_navigation);
        Toolbar toolbar = binding.mainNavigation.toolbar;

        drawerController = new DrawerController(activityProvider.load(), binding.drawerLayout, binding.header);
        drawerController.register();
        initToolbar();
        // Must run before initBottomNavigationBar, which passes fab to BottomNavigationBar;
        // otherwise it would receive null.
        initFab();

        drawerController.getDndStatusLiveData().observe(this, this::onAvatarStateChanged);
        // Built before initBottomNavigationBar and before any selectPage call, because selectPage
        // reads searchController.isSearching().
        searchController = new SearchController(300, binding.mainNavigation.appBar,
                toolbar, binding.mainNavigation.bottomNavigation, binding.mainNavigation.fab, this);
        // pageNavigator is created here, so handleIntent and selectPage below can run only after
        // this line.
        initBottomNavigationBar(toolbar);
        // A fresh start applies the launch intent; a recreated activity restores the page saved in
        // onSaveInstanceState, defaulting to 0, without animation and with no fragment args.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            int pagePosition = savedInstanceState.getInt("EXTRA_SELECTED_PAGE_POSITION", 0);
            selectPage(pagePosition, null, false);
        }
        if (!isFinishing()) {
            CallsDispatcher.startCallsService("MNA");
        }
        // Startup screens run only on a fresh start; when the profile must be completed first,
        // they wait for its result under request code 668.
        if (savedInstanceState == null) {
            if (CompleteYourProfileActivity.shouldShow()) {
                CompleteYourProfileActivity.start(this, 668);
            } else {
                showStartupScreens();
            }
        }
        setUpEventHandlers();
    }

    @Override
    protected void onDestroy() {
        // Undoes the bus, drawer and token-scheduler setup from onCreate and pauses the navigator.
        // Because the scheduler is static, destroying any instance cancels it for all of them.
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onDestroy() ");
        AppSingleton.getInstance().getBus().unregister(this);
        pageNavigator.onPause();
        drawerController.unregister();
        tokenScheduler.cancelScheduler();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onNewIntent invoked.");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onResume() ");
        updateAvatar();
        drawerController.refresh();
        // Permissions are requested here only when the teaser will not show, so only one of the
        // two prompts appears; the request passes an empty permission array.
        if (PermissionManager.getInstance().isPermissionNeeded(this) && !PermissionsTeaserActivity.shouldShowTeaser(this))
            PermissionManager.getInstance().requestPermissions(this, new String[]{}, true,
                    0, 671);
        InAppUpdatesManager.INSTANCE.checkForUpdate();
        EmptyActions.INSTANCE.reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key the launch intent uses, and onCreate reads it back on
        // recreation.
        outState.putInt("EXTRA_SELECTED_PAGE_POSITION", pageNavigator.getCurrentPosition());
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onStop() ");
        // The loader with id 1 is destroyed on every stop.
        getSupportLoaderManager().destroyLoader(1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MainNavigationActivity:onWindowFocusChanged() invoked.");
        View rootView = binding.contentLayout;
        // Runs on every focus gain, so the library check and its dialog can repeat each time the
        // window regains focus; the dialog uses the platform fragment manager, not the support
        // one.
        if (hasFocus && null != rootView) {
            LoggerProvider.getLogger().logInfo("MainNavigationActivity:onWindowFocusChanged() - screen width: " + rootView.getWidth() + ", height: " + rootView.getHeight());
            boolean torsarixCheck = CallsManager.getInstance().checkTorsarixLibrary();
            if (!torsarixCheck) {
                GeneralInfoDialogFragment.newInstance(false, getString(R.string.corrupted_torsarix_dialog_title),
                        getString(R.string.corrupted_torsarix_dialog_msg))
                        .show(getFragmentManager(), "corruptedTorsarixDialog");
            }
        }
    }
}
