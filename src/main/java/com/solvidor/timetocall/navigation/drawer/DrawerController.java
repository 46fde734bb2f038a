/*
 * Drives the navigation drawer's user header, menu navigation and two mute switches. register
 * fills the header, binds the switch views and drawer listener, then subscribes to the event bus
 * and presence updates, and unregister drops those subscriptions. A menu click stores an intent in
 * pendingIntent and closes the drawer, and onDrawerClosed starts it, so a new screen opens only
 * after the drawer has closed. Toggling the do-not-disturb switch restarts a loader, and its
 * result resets both switches from the session and preferences and can show an error dialog. Both
 * switch states are published through dndStatusLiveData.
 */
package com.solvidor.timetocall.navigation.drawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.vocalocity.Administration.R;
import com.solvidor.api.account.eUserRole;
import com.solvidor.timetocall.DoNotDisturbLoader;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.activities.HelpAndSupportActivity;
import com.solvidor.timetocall.activities.JoinBetaActivity;
import com.solvidor.timetocall.contacts.ProfileActivity;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

import app.account2.UserAccount;
import app.analytics2.AnalyticsTracker;
import app.databinding2.NavDrawerBinding;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import presence.PresenceListener;
import presence.PresenceManager;
import analytics.MainNavigationReporter;
import account.AccountManager;
import app.chat.ActivityUtils;

/**
 * Controls the navigation drawer
 */
public class DrawerController implements LoaderManager.LoaderCallbacks<Boolean>, DrawerLayout.DrawerListener, View.OnClickListener, PresenceListener {

    /**
     * Only one id is used, so restartLoader replaces any do-not-disturb update still running and
     * only the latest request completes.
     */
    private static final int DO_NOT_DISTURB_LOADER_ID = 762;
    /**
     * Carries the requested state from startDndUpdate through the loader args bundle into
     * onCreateLoader.
     */
    private static final String EXTRA_IS_DND_ENABLED = "EXTRA_IS_DND_ENABLED";
    /**
     * Shared by startAdminPortal and the admin case in onClick, so both open the same page.
     */
    private static final String ADMIN_PORTAL_URL = "https://admin.portal.example/preload.html?admin";

    /**
     * Receives the session do-not-disturb state from refreshSwitches and the mute-device state
     * from handleMuteDevice, so observers see whichever changed last. postValue hands the value
     * to the main thread later. If two posts come before it runs, only the last one is delivered.
     */
    private final MutableLiveData<Boolean> dndStatusLiveData = new MutableLiveData<>();

    // Opens the admin portal when its dialog is confirmed
    private final GeneralDialogFragment.DialogClickListener adminPortalDialogListener = new GeneralDialogFragment.DialogClickListener() {
        @Override
        public void onPositiveClicked(String tag, String message, Bundle bundle) {
            startAdminPortal();
        }

        // Cancelling the admin portal dialog needs no action.
        @Override
        public void onNegativeClicked(String tag, String message, Bundle bundle) {
        }
    };

    private AppCompatActivity activity;
    private NavDrawerBinding binding;
    private DrawerLayout drawerLayout;

    /**
     * Set by onClick through setPendingIntent, started and cleared in onDrawerClosed; null means
     * closing the drawer opens nothing.
     */
    private Intent pendingIntent;

    /**
     * Assigned in bindViews, so they stay null until register has run. refreshSwitches and
     * startDndUpdate must not be called before that.
     */
    private SwitchCompat dndSwitch;
    private SwitchCompat muteDeviceSwitch;

    private ProgressBar progressBar;


    /*
    Instantiate a drawer controller and configure its drawer layout and binding.
    */
    public DrawerController(@NonNull AppCompatActivity activity, @NonNull DrawerLayout drawerLayout, @NonNull NavDrawerBinding binding) {
        // The header is hidden only for END_USER; every other role read from the session at
        // construction time sees it.
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.binding = binding;

        // Hide Admin portal for End Users
        binding.headerLayout.setVisibility(eUserRole.END_USER.equals(AccountManager.getInstance().getSession().getUserRole()) ? View.GONE : View.VISIBLE);
    }


    /**
     * Replaces the switch with the progress bar until onLoadFinished calls refreshSwitches.
     * INVISIBLE rather than GONE keeps the switch's space in the layout, so the row does not
     * shift.
     */
    private void startDndUpdate(boolean isEnabled) {
        // Showing of progress
        progressBar.setVisibility(View.VISIBLE);
        dndSwitch.setVisibility(View.INVISIBLE);

        // Restart the do-not-disturb loader with the requested state
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_DND_ENABLED, isEnabled);
        // restartLoader drops any loader with this id and builds a new one through onCreateLoader.
        // A second toggle during an update therefore supersedes the first.
        activity.getSupportLoaderManager().restartLoader(DO_NOT_DISTURB_LOADER_ID, args, this);
    }


    /**
     * Resets both switches to the stored truth: do-not-disturb from the session, mute-device from
     * preferences. After a failed update, this moves the switch back to the old state.
     */
    private void refreshSwitches() {
        boolean dndState = AccountManager.getInstance().getSession().isExtensionDnd();
        // The listener is removed before setChecked so that setting the value here does not fire
        // DndSwitchChangeListener and start another loader.
        dndSwitch.setOnCheckedChangeListener(null);
        dndSwitch.setChecked(dndState);
        dndSwitch.setOnCheckedChangeListener(new DndSwitchChangeListener());
        dndSwitch.setVisibility(View.VISIBLE);
        dndSwitch.setEnabled(true);

        progressBar.setVisibility(View.GONE);

        muteDeviceSwitch.setChecked(Pref.getInstance().isMuteNotifications());
        muteDeviceSwitch.setOnCheckedChangeListener(this::onMuteDeviceToggled);

        // Publishes the session value. This can overwrite a mute-device value posted earlier,
        // because both share one LiveData.
        dndStatusLiveData.postValue(dndState);
    }


    /**
     * Called from the show listener, so the dialog's views exist when the typeface is applied.
     */
    private void styleErrorDialog(AlertDialog errorDialog, DialogInterface dialog) {
        ActivityUtils.applyDialogTypeface(errorDialog, activity);
    }


    private void startAdminPortal() {
        WebViewActivity.start(activity, ADMIN_PORTAL_URL);
    }


    /**
     * Matches the OnCheckedChangeListener signature so a method reference can be used in
     * refreshSwitches.
     */
    private void onMuteDeviceToggled(CompoundButton button, boolean isChecked) {
        handleMuteDevice(isChecked);
    }

    /**
     * Saves the mute flag, refreshes the avatar's status display, posts the new value to
     * dndStatusLiveData and logs an analytics event.
     */
    private void handleMuteDevice(boolean isChecked) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "DrawerController:handleMuteDevice() invoked. isChecked = " + isChecked);
        // The explanation dialog appears only the first time muting is turned on. setMuteDialog
        // records that it was shown, so later toggles skip it.
        if (isChecked && !Pref.getInstance().isMuteDialog()) {
            // Show confirmation dialog if switch was turned on for first time
            GeneralDialogFragment.newInstance(
                    SolvidorMobile.getInstance().getApplicationContext().getString(R.string.mute_this_device_title),
                    SolvidorMobile.getInstance().getApplicationContext().getString(R.string.mute_this_device_dialog_text),
                    SolvidorMobile.getInstance().getApplicationContext().getString(R.string.general_Got_it),
                    null,
                    null
            ).show(activity.getSupportFragmentManager(), "mute_this_dialog");
            Pref.getInstance().setMuteDialog();
        }
        Pref.getInstance().setMuteNotifications(isChecked);
        binding.presenceAvatar.onStatusChanged();
        dndStatusLiveData.postValue(isChecked);
        trackMuteEvent("Mute This Device", isChecked);
    }

    /**
     * Action is "Disable" when the switch is turned on and "Enable" when it is turned off. For
     * example, switching mute on logs Action=Disable under the given event name.
     */
    private static void trackMuteEvent(String eventName, boolean isChecked) {
        Map<String, Object> params = new HashMap<>();

        String action = "Enable";
        if (isChecked) {
            action = "Disable";
        }
        params.put("Action", action);


        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.logEventWithParams(eventName, params);
    }

    private void updateUserHeader() {
        UserAccount user = AccountManager.getInstance().getSession();
        // The name comes from a format resource filled with the first and last name. The extension
        // is shown as the drawer title.
        binding.userNameText.setText(String.format(activity.getResources().getString(R.string.main_navigation_first_last_name), user.getFirstName(), user.getLastName()));
        binding.drawerTitle.setText(user.getExtension());
    }

    /**
     * Wires data binding variables and an inbox cell controller, and caches the switch and
     * progress views. Must run before anything that calls refreshSwitches.
     */
    private void bindViews() {

        DrawerBIXController bix = new DrawerBIXController(this, binding.inboxCell);
        binding.setDrawerUser(this);
        binding.setDrawerItem(bix);
        progressBar = binding.muteAllCell.progressBar;
        dndSwitch = binding.muteAllCell.switchControl;

        dndSwitch.setOnCheckedChangeListener(new DndSwitchChangeListener());

        muteDeviceSwitch = binding.muteDeviceCell.switchView;

        // Without this listener, onDrawerClosed would never run and pendingIntent would never be
        // started.
        drawerLayout.addDrawerListener(this);
    }


    /**
     * title may be null; onLoadFinished passes null and shows only the message.
     */
    private void showErrorDialog(final String message, final String title) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "DrawerController:showErrorDialog() Msg: "+message+", Title: "+title);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.SolvidorAlertGeneralDialogStyle);
        builder.setMessage(message);
        builder.setTitle(title);

        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(activity.getResources().getString(R.string.general_OK), null);

        final AlertDialog errorDialog = builder.create();
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                        "DrawerController:onDismiss() of error dialog clicked.");
            }
        });
        errorDialog.setOnShowListener(dialog -> styleErrorDialog(errorDialog, dialog));
        errorDialog.show();

    }

    /**
     * A presence change re-reads the session, so a do-not-disturb change made elsewhere reaches
     * the switch.
     */
    @Override
    public void onStatusChanged() {
        refreshSwitches();
    }

    /**
     * Closing the drawer leads to onDrawerClosed, which starts the intent. A null intent only
     * closes the drawer.
     */
    void setPendingIntent(@Nullable Intent intent){
        pendingIntent = intent;
        drawerLayout.closeDrawers();
    }

    public void closeDrawers(){
        drawerLayout.closeDrawers();
    }

    public LiveData<Boolean> getDndStatusLiveData(){
        return dndStatusLiveData;
    }

    /**
     * Views are bound before subscribing so that presence callbacks, which call refreshSwitches,
     * find dndSwitch and progressBar assigned.
     */
    public void register() {

        updateUserHeader();
        bindViews();
        AppSingleton.getInstance().getBus().register(this);
        PresenceManager.getInstance().addPresenceListener(this);

    }

    public void updateUser(){

        UserAccount user = AccountManager.getInstance().getSession();
        binding.presenceAvatar.setUser(user);

    }

    public boolean isDrawerOpen(){
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Each menu item sets the intent to open after the drawer closes. The beta item starts its
     * activity at once and leaves intent null, and an unknown id also leaves it null, so in both
     * cases the drawer only closes.
     */
    @Override
    public void onClick(View v) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "DrawerController:onClick() invoked.");
        Intent intent = null;
        switch (v.getId()) {

            case R.id.settings:
                intent = new Intent(activity, SettingsActivity.class);
                MainNavigationReporter.reportItemSelected("Settings");
                break;
            case R.id.drawer_header:
                intent = new Intent(activity, ProfileActivity.class);
                break;
            case R.id.admin:
                intent = WebViewActivity.createIntent(activity, ADMIN_PORTAL_URL);
                MainNavigationReporter.reportItemSelected("Admin");
                break;
            case R.id.feedback:
                intent = new Intent(activity, HelpAndSupportActivity.class);
                MainNavigationReporter.reportItemSelected("Help & Feedback");
                break;
            case R.id.drawer_become_beta_member:
                Intent becomeBetaIntent = new Intent(activity, JoinBetaActivity.class);
                activity.startActivity(becomeBetaIntent);
                Map<String, Object> params = new HashMap<>();
                params.put("Source", "Menu");
                AnalyticsTracker.getInstance().logEventWithParams("Become a Beta member clicked", params);
                break;
        }

        setPendingIntent(intent);

    }


    /**
     * Builds a DoNotDisturbLoader with the state taken from the args set in startDndUpdate. Any
     * other id yields null.
     */
    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "DrawerController:onCreateLoader() ID:" + id);

        Loader<Boolean> loader = null;
        switch (id) {
            case DO_NOT_DISTURB_LOADER_ID:
                loader = new DoNotDisturbLoader(activity,
                        args.getBoolean(EXTRA_IS_DND_ENABLED));
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean isSuccess) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "DrawerController:onLoadFinished() isSuccess: " + isSuccess + ", Loader: " + loader);
        // Destroying the loader after use keeps LoaderManager from delivering the same result
        // again, for example when the activity is recreated.
        activity.getSupportLoaderManager().destroyLoader(DO_NOT_DISTURB_LOADER_ID);
        PresenceManager.getInstance().startFetching();
        // Switches are refreshed whether or not the update succeeded. On failure, the session
        // still holds the old state, so the switch reverts and an error dialog explains why.
        if (!activity.isFinishing()) {
            // Update the UI because activity is still active
            refreshSwitches();
            if (!isSuccess) {
                String errorMessage = activity.getString(R.string.availability_status_error);
                showErrorDialog(errorMessage, null);
            }
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                    "DrawerController:SetDndStatusTask-onPostExecute() - " +
                            "skip updating the UI because activity is not active anymore...");
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Boolean> loader) {
        // nothing to do here
    }

    public void refresh() {
        this.updateUser();
        refreshSwitches();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Returns true when the back press was used to close the drawer, so the caller should not
     * handle it further.
     */
    public boolean handleBackPress() {
        if (isDrawerOpen()) {
            closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "DrawerController:onDrawerClosed() invoked.");

        // Clearing the intent after starting it keeps a later close from launching the same screen
        // again.
        if(pendingIntent != null){
            activity.startActivity(pendingIntent);
            pendingIntent = null;
        }
    }


    @Override
    public void onDrawerStateChanged(int newState) {

    }


    /**
     * Starts the activity at once and closes the drawer 100 ms later on a Handler bound to the
     * calling thread's looper, unlike onClick, which waits for the close.
     */
    void navigateAfterClose(Intent navigationIntent){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawers();
            }
        }, 100);
        activity.startActivity(navigationIntent);
    }


    /**
     * Undoes the two subscriptions made in register. The drawer listener and switch listeners stay
     * attached.
     */
    public void unregister() {
        AppSingleton.getInstance().getBus().unregister(this);
        PresenceManager.getInstance().removePresenceListener(this);
    }


    /**
     * Shows a one-time explanation the first time do-not-disturb is switched on, recorded through
     * setAllMuteDialog. Every toggle then starts a loader update and logs an analytics event.
     */
    private class DndSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "OnDoNotDisturbSwitchChangeListener:onCheckedChanged() isChecked: " +
                            isChecked + ", button view: " + buttonView);
            if (isChecked && !Pref.getInstance().isAllMuteDialog()) {
                // Show confirmation dialog if switch was turned on for first time
                GeneralDialogFragment.newInstance(
                        SolvidorMobile.getInstance().getApplicationContext().getString(R.string.drawer_mute_all_devices_title),
                        SolvidorMobile.getInstance().getApplicationContext().getString(R.string.drawer_mute_all_dialog_text),
                        SolvidorMobile.getInstance().getApplicationContext().getString(R.string.general_Got_it),
                        null,
                        null
                ).show(activity.getSupportFragmentManager(), "mute_all_dialog");
                Pref.getInstance().setAllMuteDialog();
            }
            startDndUpdate(isChecked);
            trackEvent("Mute All Devices", isChecked);
        }
    }

    /**
     * Logs through trackMuteEvent, so the same reversed Enable/Disable mapping applies to the
     * do-not-disturb switch.
     */
    private static void trackEvent(String muteAllDevices, boolean isChecked) {
        trackMuteEvent(muteAllDevices, isChecked);
    }
}
