/*
 * Decides whether and how to offer an in-app update, using the Play Core AppUpdateManager and a
 * remote config flag, and publishes the outcome through LiveData that screens observe.
 * checkForUpdate fetches update info asynchronously, and handleUpdateInfo stores it and maps the
 * remote flag to a flexible or immediate status. Flexible offers are throttled by a stored version
 * code and dismissal time kept in private shared preferences. Install-state callbacks and the
 * fetched info both pass through handleInstallStatus, which marks a finished download in
 * updateDownloaded. appUpdateManager must be assigned before any call, and startAppUpdateFlexible
 * needs a successful check first because it dereferences the stored info.
 */
package app.inappupdate

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.IntentSender
import android.content.SharedPreferences
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import remoteconfig.RemoteConfigManager
import com.google.android.play.core.install.InstallStateUpdatedListener as InstallStateListener
import app.launch.LaunchHelper
import app.logging.Logger2.LogCategory.ACTIVITIES
import app.logging.LoggerProvider
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.vocalocity.Administration.R
import com.solvidor.timetocall.Pref
import com.solvidor.timetocall.ui.GeneralDialogFragment
import app.account.InfrastructureManager
import kotlin.math.abs

object InAppUpdatesManager {
    /**
     * Info from the most recent successful check; it stays null until then, and
     * startAppUpdateFlexible depends on it being set.
     */
    private var latestUpdateInfo: AppUpdateInfo? = null
    /**
     * Set to true once the install status reaches DOWNLOADED, so observers can offer to complete
     * the install.
     */
    private val updateDownloaded: MutableLiveData<Boolean> = MutableLiveData()
    // 0: flexible update offered, 1: immediate update required
    private val updateStatus: MutableLiveData<Int> = MutableLiveData()
    /**
     * Must be assigned before checkForUpdate or any start or register call, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appUpdateManager: AppUpdateManager

    /**
     * Checked together with the in-app updates preference to decide whether checkForUpdate queries
     * the store.
     */
    private var updateCheckDone = false

    /**
     * Kept as one instance so that the same object is registered and later unregistered.
     */
    private val installStateUpdatedListener =
        InstallStateListener { state -> onInstallStateUpdated(state) }

    /**
     * Called after showing the snackbar and after starting a flexible flow, so progress and
     * completion reach handleInstallStatus.
     */
    private fun registerInstallStateListener() {
        // add listener for download completion
        appUpdateManager.registerListener(installStateUpdatedListener)
    }

    private fun handleUpdateInfo(appUpdateInfo: AppUpdateInfo) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "InAppUpdatesManager:checkForUpdate")
        // Any remote value other than FLEXIBLE or IMMEDIATE (case-insensitive), including the
        // default NO, leads to no offer.
        val updateType =
            RemoteConfigManager.getInstance().getString("SHOULD_OFFER_UPDATE", "NO", false)

        LoggerProvider.getLogger()
            .logDebugMessage(ACTIVITIES, "InAppUpdatesManager:checkForUpdate updateType = $updateType ")

        latestUpdateInfo = appUpdateInfo
        // Runs whether or not an update is available, so an update already downloaded earlier
        // still sets updateDownloaded.
        handleInstallStatus(appUpdateInfo.installStatus(), appUpdateInfo.bytesDownloaded(), appUpdateInfo.totalBytesToDownload())
        // update available
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // Comparing against the current status stops the same type from being published twice.
            // A repeat check while FLEXIBLE is already set skips onFlexibleUpdateDetected
            // entirely.
            if (updateType.equals("FLEXIBLE", ignoreCase = true) &&
                updateStatus.value != AppUpdateType.FLEXIBLE
            ) {
                onFlexibleUpdateDetected(appUpdateInfo)
            } else if (updateType.equals("IMMEDIATE", ignoreCase = true) &&
                updateStatus.value != AppUpdateType.IMMEDIATE
            ) {
                // Immediate updates bypass the version and interval throttling applied to flexible
                // offers.
                updateStatus.value = AppUpdateType.IMMEDIATE
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun getUpdatePrefs(): SharedPreferences {
        // This file holds the last offered version code and the time of the last flexible
        // dismissal.
        return InfrastructureManager.getInstance().context
            .getSharedPreferences("in_app_updates_shared_pref", Context.MODE_PRIVATE)
    }

    /**
     * Returns true only for DOWNLOADING and DOWNLOADED; the shown callers ignore the result.
     */
    private fun handleInstallStatus(
        installStatus: Int,
        bytesDownloaded: Long,
        totalBytesToDownload: Long
    ): Boolean {
        LoggerProvider.getLogger()
            .logDebugMessage(ACTIVITIES, "InAppUpdatesManager:handleInstallStatus installStatus = $installStatus")
        when (installStatus) {
            // downloading
            InstallStatus.DOWNLOADING -> {
                // Logs progress as a fraction: 5,000,000 of 20,000,000 bytes logs 0.25. A total of
                // 0 gives NaN or Infinity from the float division rather than an exception.
                LoggerProvider.getLogger()
                    .logDebugMessage(
                        ACTIVITIES,
                        "InAppUpdatesManager:handleInstallStatus downloading ${bytesDownloaded / totalBytesToDownload.toFloat()}"
                    )
                return true
            }
            // downloaded
            InstallStatus.DOWNLOADED -> {
                // No more progress is needed once downloaded, so the listener is removed before
                // observers are told.
                appUpdateManager.unregisterListener(installStateUpdatedListener)
                updateDownloaded.value = true
                return true
            }
        }
        return false
    }

    /*
     * Listener callback for install state updates.
     */
    private fun onInstallStateUpdated(state: InstallState) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "InAppUpdatesManager:installStateUpdatedListener")
        // Listener callbacks share the same status handling as the initially fetched info.
        handleInstallStatus(state.installStatus(), state.bytesDownloaded(), state.totalBytesToDownload())
    }

    private fun onFlexibleUpdateDetected(appUpdateInfo: AppUpdateInfo) {
        // Defaults to 0 when nothing is stored, so the first offer passes the version test unless
        // the available version code is 0.
        val lastVersionCode = getUpdatePrefs().getInt("last_build_number", 0)
        val lastFlexibleUpdateDismiss = getUpdatePrefs().getLong("last_flexible_update_dismiss", 0L)

        // Ask user to update at the given interval.
        val flexibleIntervalHours =
            RemoteConfigManager.getInstance().getDouble("UPDATE_ASK_USER_IN_HOURS", 24.0, false)

        LoggerProvider.getLogger()
            .logDebugMessage(
                ACTIVITIES,
                "InAppUpdatesManager:onFlexibleUpdateDetected lastVersionCode = $lastVersionCode, lastFlexibleUpdateDismiss = ${lastFlexibleUpdateDismiss}, flexibleIntervalHours = $flexibleIntervalHours  installStatus = ${appUpdateInfo.installStatus()} "
            )
        // Offers when the available version differs from the stored one or the interval has passed
        // since the last dismissal. With 24 hours the limit is 86,400,000 ms: a dismissal 30 hours
        // ago allows the offer, one 2 hours ago blocks it. With no dismissal stored, the time is
        // compared against 0 and always passes. abs also lets a dismissal time in the future count
        // by its distance.
        if (lastVersionCode != appUpdateInfo.availableVersionCode() ||
            abs(System.currentTimeMillis() - lastFlexibleUpdateDismiss) > 1000L * 60 * 60 * flexibleIntervalHours
        ) {
            // No offer while a download is running, finished or installing.
            if (appUpdateInfo.installStatus() != InstallStatus.DOWNLOADING &&
                appUpdateInfo.installStatus() != InstallStatus.DOWNLOADED &&
                appUpdateInfo.installStatus() != InstallStatus.INSTALLING
            ) {
                // Stored so that a later check for the same version is held back only by a recent
                // recorded dismissal.
                getUpdatePrefs().edit()
                    .putInt("last_build_number", appUpdateInfo.availableVersionCode())
                    .apply()
                // The listener is removed while offering; showFlexibleUpdateSnackbar or
                // startAppUpdateFlexible registers it again.
                appUpdateManager.unregisterListener(installStateUpdatedListener)
                updateStatus.value = AppUpdateType.FLEXIBLE
            }
        }
    }

    /**
     * Asks Play Core to install the already downloaded flexible update.
     */
    private fun completeUpdate(view: View) =
        appUpdateManager.completeUpdate()

    /**
     * Back exits the app and returns true to consume the key; other keys return false and are
     * handled normally.
     */
    private fun onImmediateDialogKey(activity: AppCompatActivity, dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp(activity)
            return true
        }
        return false
    }

    /**
     * Confirming clears the launch state and then finishes every activity in the task.
     */
    private fun onImmediateDialogConfirm(activity: AppCompatActivity, di: DialogInterface, id: Int) {
        closeApp(activity)
    }

    /**
     * Asynchronous: only a successful result reaches handleUpdateInfo, and a failed request
     * produces no callback here.
     */
    fun checkForUpdate() {
        if (updateCheckDone || Pref.getInstance().isInAppUpdates) {
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo -> handleUpdateInfo(appUpdateInfo) }
        } else {
            LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "InAppUpdatesManager:checkForUpdate not checking updates ")
        }
    }


    /**
     * Returns the current update status.
     */
    @Suppress("unused")
    fun getUpdateStatus(): Int? {
        // Null until a status has first been published.
        return updateStatus.value
    }

    /**
     * Delivery is tied to the owner's lifecycle; the value is true after a download finishes.
     */
    fun observeDownloaded(lifecycleOwner: LifecycleOwner, observer: Observer<Boolean>) {
        updateDownloaded.observe(lifecycleOwner, observer)
    }

    fun observeUpdateStatus(lifecycleOwner: LifecycleOwner, observer: Observer<Int>) {
        updateStatus.observe(lifecycleOwner, observer)
    }

    /**
     * Records that the flexible update was dismissed, used to control the interval of when
     * user should be shown the dialog.
     * @param result dialog result
     */
    fun recordFlexibleDismiss(result: Int) {
        // Any result other than the positive button, such as negative or cancel, starts a new
        // waiting interval.
        if (result != DialogInterface.BUTTON_POSITIVE) {
            getUpdatePrefs().edit().putLong("last_flexible_update_dismiss", System.currentTimeMillis()).apply()
        }
    }

    /**
     * Finishes the task's activities without clearing launch state, unlike closeApp.
     */
    fun exitApp(activity: Activity) = activity.finishAffinity()

    fun closeApp(activity: Activity) {
        LaunchHelper.clearLaunchState(activity)
        activity.finishAffinity()
    }

    /**
     * Flexible update, show snackbar with button to complete the update.
     */
    fun showFlexibleUpdateSnackbar(
        snackBarRootView: View,
        context: Context
    ) {
        // Indefinite length keeps the snackbar up until its action is pressed or it is dismissed.
        val snackbar =
            Snackbar.make(
                snackBarRootView,
                R.string.flexible_app_update_snackbar_title,
                Snackbar.LENGTH_INDEFINITE
            )
                .setAction(R.string.flexible_app_update_snackbar_button) { view ->
                    completeUpdate(view)
                }
                .setActionTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.flexible_app_update_snackbar_button
                    )
                )
        snackbar.show()

        // Registered after showing, so later install states from this point reach
        // handleInstallStatus.
        registerInstallStateListener()
    }

    /**
     * Immediate update during a call, show an informational dialog.
     */
    @Suppress("unused")
    fun showInCallImmediateUpdateDialog(activity: AppCompatActivity) {
        LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "InAppUpdatesManager:showInCallImmediateUpdateDialog()")
        // An informational dialog with an OK button that starts no update.
        GeneralDialogFragment.newInstanceWithResources(
            activity,
            R.string.immediate_app_update_dialog_title,
            R.string.immediate_app_update_dialog_text,
            android.R.string.ok,
            0,
            null
        )
            .show(activity.supportFragmentManager, "in_call_immediate_update_dialog")
    }

    /**
     * Flexible update, start download.
     */
    fun startAppUpdateFlexible(activity: AppCompatActivity, requestCode: Int) {
        // Both non-null assertions throw NullPointerException if no check has succeeded yet.
        LoggerProvider.getLogger()
            .logInfoMessage(ACTIVITIES,"InAppUpdatesManager:startAppUpdateFlexible for version code: ${latestUpdateInfo!!.availableVersionCode()}")
        try {
            // The request code lets the activity's result callback identify this flow.
            @Suppress("DEPRECATION")
            appUpdateManager.startUpdateFlowForResult(
                latestUpdateInfo!!,
                AppUpdateType.FLEXIBLE,
                activity,
                requestCode
            )
        } catch (e: IntentSender.SendIntentException) {
            // A failure is only logged; the install-state listener is still registered afterwards.
            LoggerProvider.getLogger().logException("InAppUpdatesManager:startAppUpdateFlexible exception", e)
        }
        registerInstallStateListener()
    }

    /**
     * Immediate update.
     */
    fun startAppUpdateImmediate(activity: AppCompatActivity): AlertDialog {
        LoggerProvider.getLogger().logInfoMessage(ACTIVITIES,"InAppUpdatesManager:startAppUpdateImmediate()")
        // Show an update dialog which the user cannot dismiss.
        val dialogBuilder = AlertDialog.Builder(activity)
        // Handles back presses itself because the dialog cannot be cancelled; back exits the app
        // instead.
        dialogBuilder.setOnKeyListener { dialog, keyCode, event -> onImmediateDialogKey(activity, dialog, keyCode, event) }
        dialogBuilder.setTitle(R.string.immediate_app_update_dialog_title)
            .setMessage(R.string.immediate_app_update_dialog_text)
        // Confirming goes through closeApp, clearing launch state and finishing the task.
        dialogBuilder.setPositiveButton(R.string.immediate_app_update_dialog_update) { dialog, id ->
            onImmediateDialogConfirm(activity, dialog, id)
        }
        // Stops back presses and outside touches from dismissing the dialog.
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        dialog.show()
        // Returned so the caller keeps a handle to the shown dialog, for example to dismiss it.
        return dialog
    }
}
