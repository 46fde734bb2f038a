/*
 * Runs sign-out as a WorkManager coroutine job that wipes the signed-in user's local state. doWork
 * may first promote the job to the foreground, then opens a 10-second window. In that window it
 * starts several cleanups as child coroutines, clears the remaining stores, analytics identity,
 * preferences and notifications on its own coroutine, and then waits for all the children. A
 * timeout or a caught exception turns into failure, and a SignOutEvent is posted on the EventHub
 * bus in both outcomes. Each private helper clears one area and logs when it starts and finishes.
 */
package com.solvidor.timetocall.signout

import android.app.Notification
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import account.AccountManager
import analytics.AnalyticsReporter
import cache.SessionCache
import cleanup.CleanupTasks
import com.vocalocity.Administration.R
import com.solvidor.calls.CallsManager
import com.solvidor.calls.notes.LanvoRixManager
import com.solvidor.contacts.SyncContactsManager
import com.solvidor.infrastructure.loggly.LogglySession
import com.solvidor.infrastructure.servicelocator.RoutedServiceManager
import com.solvidor.timetocall.AppNotifications
import com.solvidor.timetocall.Pref
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager
import com.solvidor.timetocall.permissions.PermissionsTeaserActivity
import com.solvidor.timetocall.utils.international.CountryRelatedValues
import config.ConfigStore
import events.EventHub
import features.FeatureFlags
import app.logging.Logger2
import logging.Logger
import media.MediaButtonController
import meetings.WaitingRoomRepository
import messages.MessageNotifier
import messaging.MessagingApi
import notifications.CallNotifications
import notifications.ChatNotifications
import notifications.MeetingNotifications
import notifications.SmsNotifications
import onboarding.OnboardingState
import push.PushPreferences
import push.PushmeManager
import recents.RecentCallsRepository
import settings.SettingsStore
import storage.UserPreferences
import store.LocalStore
import tracking.UserTracker
import userdata.UserDataStore
import voicemail.RecentVoicemailsRepository
import voicemail.VoicemailNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class SignOutWorker(appContext: Context, workerParameters: WorkerParameters) : CoroutineWorker(appContext, workerParameters) {
    /**
     * The log lines around the call bracket it, so a "started" entry with no matching "finished"
     * entry shows which cleanup threw or hung.
     */
    private fun cleanLanvoRix() {
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanLanvoRix() started")
        LanvoRixManager.getInstance().clearAll()
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanLanvoRix() finished")
    }

    private fun cleanMeetings() {
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanMeetings() started")
        WaitingRoomRepository.clear()
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanMeetings() finished")
    }

    private fun cleanMessagingAPI() {
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanMessagingAPI() started")
        MessagingApi.reset()
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanMessagingAPI() finished")
    }

    private fun cleanRecentCalls() {
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanRecentCalls() started")
        RecentCallsRepository.getInstance().clear()
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanRecentCalls() finished")
    }

    private fun cleanRecentVoicemails() {
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanRecentVoicemails() started")
        RecentVoicemailsRepository.getInstance().clear()
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: cleanRecentVoicemails() finished")
    }

    /**
     * Cancels the notifications of every notifier the app uses and clears the launcher badge
     * through applicationContext.
     */
    private fun clearNotifications() {
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: clearNotifications() invoked")
        VoicemailNotifier.getInstance().cancelAll()
        MessageNotifier.getInstance().cancelAll()
        CallNotifications.cancelAll()
        ChatNotifications.cancelAll()
        SmsNotifications.cancelAll()
        AppNotifications.clearBadge(applicationContext)
        AppNotifications.cancelAll(applicationContext)
        MeetingNotifications.cancelAll()
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: clearNotifications() finished")
    }

    /**
     * Clears each preference and state store in turn. SettingsStore, MediaButtonController and
     * UserPreferences are built fresh for each call instead of being fetched through
     * getInstance().
     */
    private fun clearPrefs() {
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: clearPrefs() invoked")
        Pref.getInstance().clear()
        AccountManager.getInstance().clear()
        SettingsStore().clear()
        CallsManager.getInstance().clearPreferences()
        PushPreferences.getInstance().clear()
        MediaButtonController().reset(applicationContext)
        UserPreferences().open(applicationContext).clear()
        PermissionsTeaserActivity.resetTeaserState(applicationContext)
        FeatureFlags.clear()
        OnboardingState.clear()
        LogglySession.clear()
        UserTracker.clear()
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: clearPrefs() finished")
    }

    /**
     * Pairs the fixed SIGN_OUT_FOREGROUND_SERVICE_ID with the "signing out" notification. doWork
     * passes the result to setForeground.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(SIGN_OUT_FOREGROUND_SERVICE_ID, buildForegroundNotification())
    }

    /**
     * Uses the SolvidorMobile application singleton for both the context and the string lookups.
     * The notification carries only a small icon and a title, posted on the general channel.
     */
    private fun buildForegroundNotification(): Notification {
        return NotificationCompat.Builder(
            SolvidorMobile.getInstance(), SolvidorMobile.getInstance().getString(R.string.notification_channel_general)
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(SolvidorMobile.getInstance().getString(R.string.notification_title_signing_out))
            .build()
    }

    private fun createSignOutEvent(): SignOutEvent {
        return SignOutEvent()
    }

    private fun reportLogout() {
        // Both keys carry the same "user initiated" value, so the map never holds more than the
        // two entries its capacity is sized for.
        val eventData = HashMap<String, Any>(2)
        eventData["Reason"] = "user initiated"
        eventData["Type"] = "user initiated"
        AnalyticsReporter.getInstance().reportEvent("Logout", eventData)
        Logger.getInstance().log(Logger2.LogCategory.ACTIVITIES, "SignOutWorker:reportLogout() - sending screen to analytics: Logout")
        AnalyticsReporter.getInstance().reportScreen("Logout")
    }

    /**
     * Nulls the user id, account id and user properties on the reporter and resets UserTracker.
     * doWork calls this after reportLogout, so the Logout event and screen are reported while the
     * ids are still set.
     */
    private fun clearIdentity() {
        AnalyticsReporter.getInstance().setUserId(null)
        AnalyticsReporter.getInstance().setAccountId(null)
        AnalyticsReporter.getInstance().setUserProperties(null)
        UserTracker.resetUser()
    }

    private fun publishSignOutEvent() {
        EventHub.getInstance().getBus().post(createSignOutEvent())
    }

    /**
     * Marker with no fields. Since it is posted on both the success and the failure path,
     * listeners learn only that sign-out ended, not how.
     */
    class SignOutEvent

    enum class SignOutError {
        Error,
        Blocked
    }

    override suspend fun doWork(): Result {
        // The foreground notification is requested only on API level 30 (R) and below. On later
        // versions the worker runs without it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            setForeground(getForegroundInfo())
        }

        // The timeout can only fire at a suspension point, in practice while waiting in joinAll.
        // The synchronous calls in apply run to completion before it can take effect, and on
        // timeout the block yields null and the children are cancelled.
        val signOutResult = withTimeoutOrNull(timeMillis = 10_000) {
            try {
                // Deferred values from async are Jobs too, so the list can mix them with the
                // launch Job and be waited on as one with joinAll.
                listOf(
                    async { unregisterPushme() },
                    async { cleanMessagingAPI() },
                    async { cleanRecentCalls() },
                    async { cleanRecentVoicemails() },
                    async { cleanLanvoRix() },
                    async { cleanMeetings() },
                    async { RoutedServiceManager.getInstanceHolder().clearServiceUrls() },
                    launch(Dispatchers.IO) { CallsManager.getInstance().cleanUp() },
                ).apply {
                    // This block runs on the worker's coroutine right after the children are
                    // started and before joinAll, so these clears may overlap with the child
                    // cleanups.
                    UserDataStore.getInstance().clear()
                    SessionCache.getInstance().clear()
                    CountryRelatedValues.clearUserProperties()

                    // The order matters: the logout is reported first, then identity is cleared,
                    // and settings are reset to defaults before clearPrefs also calls
                    // SettingsStore().clear().
                    reportLogout()
                    clearIdentity()
                    SettingsStore().resetDefaults()
                    clearPrefs()

                    SyncContactsManager.getInstance().stopSync()

                    ConfigStore.getInstance().clear()
                    AppCenterManager.getInstance().clear()

                    LocalStore.getInstance().clear()
                    clearNotifications()
                    // AppCenterManager is cleared earlier and released only here, after
                    // notifications have been cancelled.
                    AppCenterManager.getInstance().release()

                    CleanupTasks.run()
                }.joinAll()
            } catch (e: Exception) {
                // Returning null from the labelled block makes signOutResult null, which doWork
                // turns into Result.failure().
                Logger.getInstance().error(Logger2.LogCategory.GENERAL, "SignOutWorker: Exception occurred during sign out ", e)
                return@withTimeoutOrNull null
            }

            // The log call returns Unit, so a normal pass leaves signOutResult non-null. An
            // exception here yields null instead.
            try {
                Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: finished.")
            } catch (e: Exception) {
                Logger.getInstance().error(Logger2.LogCategory.GENERAL, "SignOutWorker: Exception occurred during sign out ", e)
                null
            }
        }

        // signOutResult is Unit after a completed pass and null after a timeout or a caught
        // exception. The event is published in both branches, and only the WorkManager result
        // differs.
        if (signOutResult != null) {
            publishSignOutEvent()
            return Result.success()
        } else {
            publishSignOutEvent()
            return Result.failure()
        }
    }

    /**
     * Builds a new PushmeManager for each call instead of reusing a shared instance.
     */
    private fun unregisterPushme() {
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: unregisterPushme() started")
        PushmeManager().unregister()
        Logger.getInstance().log(Logger2.LogCategory.GENERAL, "SignOutWorker: unregisterPushme() finished")
    }

    companion object {
        /**
         * Notification id that getForegroundInfo gives to the foreground notification.
         */
        const val SIGN_OUT_FOREGROUND_SERVICE_ID = 853
    }
}
