/*
 * Shows one Android notification for missed meetings: a single-meeting notification when exactly
 * one is missed, or a count notification when there are more. start() runs a refresh and
 * subscribes to the handler's unread flag, which then either starts another refresh or clears;
 * stop() ends the subscription and clears. Each refresh reads the missed list from the loaded
 * handler and compares it with the count and session id stored in private SharedPreferences,
 * skipping unchanged states. Otherwise it cancels both notifications, updates the app badge and
 * posts the notification that fits.
 */
package app.meeting.conflict

import app.logging.LoggerProvider
import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import com.vocalocity.Administration.R
import com.solvidor.components.NotificationsBroadcastReceiver
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.model.NotificationChannelSetup
import meetings.MeetingsHandler
import meetings.MeetingsHandler2
import app.chat.OverridableLoader
import dispatch.NotificationDispatcher
import app.meetings.db.MeetingRecord
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unread.badges.ApplicationBadgeManager
import unread.badges.ApplicationBadgeManager.BadgeType
import app.logging.Logger2.LogCategory

class MissedMeetingsNotifications {

  /**
   * Supplies the handler that refresh() and start() read meetings and the unread flag from; by
   * default load() returns the MeetingsHandler object.
   */
  private val meetingsHandlerGetter: OverridableLoader<MeetingsHandler2> = DefaultStateHolder()

  /**
   * Holds the last posted count and, for the one-meeting case, its session id, so a refresh can
   * tell whether anything changed since the last post.
   */
  private val preferences: SharedPreferences =
    SolvidorMobile.getInstance()
      .applicationContext
      .getSharedPreferences(MISSED_MEETINGS_NOTIFICATIONS_PREF, Context.MODE_PRIVATE)
  /**
   * Assigned in init through configureBuilders and replaced at the start of every refresh, so they
   * are set before any build call.
   */
  private lateinit var publicNotificationBuilder: NotificationCompat.Builder
  private lateinit var privateNotificationBuilder: NotificationCompat.Builder
  private val notificationHelper =
    NotificationDispatcher(SolvidorMobile.getInstance().applicationContext)
  private var unreadSubscription: Disposable? = null

  init {
    configureBuilders(createChannelBuilder(), createChannelBuilder())
  }

  @Suppress("FunctionName")
  private fun `clearMissedMeetingsNotifications`() {
    LoggerProvider.getLogger().logInfoMessage(
      LogCategory.MEETINGS,
      "MissedMeetingsNotifications:clearAllMissedMeetingsNotifications()",
    )

    // Both ids are cancelled because the caller may not know which of the two notifications is
    // showing.
    notificationHelper.cancel(MissedMeetingsNotifications.NOTIFICATION_TAG, ID_SINGLE)
    notificationHelper.cancel(MissedMeetingsNotifications.NOTIFICATION_TAG, ID_MULTIPLE)
    // Resetting the count to 0 and the id to null means the next refresh never matches the stored
    // state and always reposts.
    preferences.edit {
      putInt(MISSED_MEETINGS_NOTIFICATIONS_CUR_COUNT_KEY, 0)
      putString(MISSED_MEETINGS_NOTIFICATIONS_CUR_SINGLE_ID_KEY, null)
    }
  }

  @Suppress("FunctionName")
  @SuppressLint("StringFormatMatches")
  private fun `buildMultipleNotification`(count: Int, time: Long): Notification {
    LoggerProvider.getLogger().logDebugMessage(
      LogCategory.MEETINGS,
      "MissedMeetingsNotifications:createMultipleMissedMeetingNotification()",
    )

    // The count fills the format argument of the plural-style title, e.g. 4 missed meetings gives
    // a title built with 4.
    val title = SolvidorMobile
      .getInstance()
      .applicationContext
      .getString(
        R.string.notification_multiple_missed_meetings_new_title,
        count,
      )

    // Both builders share this request code, so FLAG_UPDATE_CURRENT makes the newest intent extras
    // replace the old ones. FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE is required for
    // PendingIntents on recent Android versions.
    val contentPendingIntent =
      PendingIntent.getBroadcast(
        SolvidorMobile.getInstance().applicationContext,
        MISSED_MEETINGS_INTENT_REQUEST_ID,
        createMeetingsIntent(),
        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )

    val publicNotification = publicNotificationBuilder
      .setContentText("")
      .setContentTitle(title)
      .setTicker(title)
      .setWhen(time)
      .setContentIntent(contentPendingIntent)
      .build()

    // The public notification becomes the public version, shown in place of this private one on a
    // secure lock screen.
    return privateNotificationBuilder
      .setContentText("")
      .setContentTitle(title)
      .setTicker(title)
      .setWhen(time)
      .setContentIntent(contentPendingIntent)
      .setPublicVersion(publicNotification)
      .build()
  }

  @Suppress("FunctionName")
  @SuppressLint("StringFormatMatches")
  private fun `buildSingleMissedMeetingNotification`(meeting: MeetingRecord): Notification {
    LoggerProvider.getLogger().logDebugMessage(
      LogCategory.MEETINGS,
      "MissedMeetingsNotifications:createSingleMissedMeetingNotification()",
    )

    // A missing start time is only logged; building continues and the notification time falls back
    // to -1.
    if (meeting.startTime == null) {
      LoggerProvider.getLogger().logError(
        LogCategory.MEETINGS,
        "MissedMeetingsNotifications:createSingleMissedMeetingNotification() start time is null",
      )
    }

    val title =
      SolvidorMobile
        .getInstance()
        .applicationContext
        .getString(R.string.notification_missed_call_meeting_new_title)

    val contentPendingIntent =
      PendingIntent.getBroadcast(
        SolvidorMobile.getInstance().applicationContext,
        MISSED_MEETINGS_INTENT_REQUEST_ID,
        createMeetingsIntent(),
        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )

    val isUsingGeneralChannel = NotificationChannelSetup.isGeneralChannelEnabled()
    // With the general channel only lights are requested; the dedicated meetings channel also asks
    // for vibration.
    val defaults =
      if (isUsingGeneralChannel) NotificationCompat.DEFAULT_LIGHTS
      else NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_VIBRATE

    val publicNotification = publicNotificationBuilder
      .setContentText(meeting.roomDisplayName)
      .setContentTitle(title)
      .setTicker(title)
      .setWhen(meeting.startTime ?: -1L)
      .setDefaults(defaults)
      .setContentIntent(contentPendingIntent)
      .build()

    return privateNotificationBuilder
      .setContentText(meeting.roomDisplayName)
      .setContentTitle(title)
      .setTicker(title)
      .setDefaults(defaults)
      .setWhen(meeting.startTime ?: -1L)
      .setContentIntent(contentPendingIntent)
      .setPublicVersion(publicNotification)
      .build()
  }

  private fun createMeetingsIntent(): Intent {
    // Explicit intent to NotificationsBroadcastReceiver; the extra tells that receiver this tap
    // came from a missed-meeting notification.
    return Intent()
      .setClass(
        SolvidorMobile.getInstance().applicationContext,
        NotificationsBroadcastReceiver::class.java,
      )
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      .putExtra(
        "NOTIFICATION_TYPE",
        "NOTIFICATION_MISSED_MEETING_TYPE",
      )
  }

  private fun createChannelBuilder(): NotificationCompat.Builder {
    // The channel id comes from a string resource picked by the same general-channel check used
    // for the defaults, so builders created after a setting change post to the new channel.
    return NotificationCompat.Builder(
      SolvidorMobile.getInstance().applicationContext,
      SolvidorMobile.getInstance().applicationContext.getString(
        if (NotificationChannelSetup.isGeneralChannelEnabled()) R.string.notification_channel_general
        else R.string.notification_channel_meetings,
      ),
    )
  }

  private fun refreshMissedMeetingsNotifications() {
    // Each call starts its own coroutine on the IO dispatcher, so the handler load and preference
    // reads run off the caller's thread.
    CoroutineScope(Dispatchers.IO).launch {
      LoggerProvider.getLogger().logInfoMessage(
        LogCategory.MEETINGS,
        "MissedMeetingsNotifications:refreshMissedMeetingsNotifications()",
      )

      // Recreate builders with the current notification channel
      this@MissedMeetingsNotifications.configureBuilders(
        createChannelBuilder(),
        createChannelBuilder(),
      )

      val missedMeetings = meetingsHandlerGetter.load().getMeetings().orEmpty()
      val currentMissedMeetingsCount = missedMeetings.size
      val oldMissedMeetingsCount =
        preferences.getInt(MISSED_MEETINGS_NOTIFICATIONS_CUR_COUNT_KEY, 0)

      // --------------------
      // Fetch stored single missed meeting id
      // --------------------
      val currentMissedMeetingSingleId: String? =
        preferences.getString(MISSED_MEETINGS_NOTIFICATIONS_CUR_SINGLE_ID_KEY, null)
      // --------------------
      // Check if meeting needs to update
      // --------------------
      if (currentMissedMeetingsCount > 1) {
        // With more than one meeting only the count is compared: going from 3 to 3 posts nothing
        // even if the meetings differ, while going from 3 to 4 reposts.
        if (currentMissedMeetingsCount == oldMissedMeetingsCount) {
          // No changes
          return@launch
        }
      } else if (currentMissedMeetingsCount == 1
        && oldMissedMeetingsCount == 1
        && currentMissedMeetingSingleId != null
      ) {
        // A null record gives a null id, which never equals the stored non-null id, so the
        // notification is rebuilt.
        val id = missedMeetings[0].meetingRecord?.sessionId
        if (currentMissedMeetingSingleId == id) {
          // Meeting already exists
          return@launch
        }
      }

      // --------------------
      // Clear existing notification(s)
      // --------------------
      clearMissedMeetingsNotifications()

      // The new count is written only at the final apply(), after posting; the early returns above
      // leave the stored state untouched.
      val editor = preferences.edit().putInt(
        MISSED_MEETINGS_NOTIFICATIONS_CUR_COUNT_KEY,
        currentMissedMeetingsCount,
      )
      // The badge follows the current count, including 0 when the list is empty and no
      // notification is posted.
      ApplicationBadgeManager.setCount(BadgeType.MISSED_MEETINGS, currentMissedMeetingsCount)

      // --------------------
      // Generate notifications
      // --------------------

      if (currentMissedMeetingsCount == 1) {
        // If the only entry has no record, nothing is posted and no id is stored, but the count of
        // 1 is still saved.
        missedMeetings[0].meetingRecord?.let {
          editor.putString(MISSED_MEETINGS_NOTIFICATIONS_CUR_SINGLE_ID_KEY, it.sessionId)

          val meetingNotification = buildSingleMissedMeetingNotification(it)
          notificationHelper.show(MissedMeetingsNotifications.NOTIFICATION_TAG, ID_SINGLE, meetingNotification)
        }
      } else if (currentMissedMeetingsCount > 1) {
        // The first entry's start time is used as the notification time, or -1 when its record or
        // start time is null.
        val lastMissedMeetingTime = missedMeetings[0].meetingRecord?.startTime ?: -1L

        val meetingNotification = buildMultipleNotification(
          currentMissedMeetingsCount,
          time = lastMissedMeetingTime,
        )
        notificationHelper.show(MissedMeetingsNotifications.NOTIFICATION_TAG, ID_MULTIPLE, meetingNotification)
      }
      editor.apply()
    }
  }

  /**
   * Sets the fields shared by every missed-meeting notification; the per-post title, text, time
   * and intent are set later in the build methods.
   */
  private fun configureBuilders(
    privateBuilder: NotificationCompat.Builder,
    publicBuilder: NotificationCompat.Builder,
  ) {
    this.privateNotificationBuilder = privateBuilder
    this.publicNotificationBuilder = publicBuilder

    val isUsingGeneralChannel = NotificationChannelSetup.isGeneralChannelEnabled()
    val defaults =
      if (isUsingGeneralChannel) NotificationCompat.DEFAULT_LIGHTS
      else NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_VIBRATE

    // Private visibility hides this content on a secure lock screen, where the public version is
    // shown instead. Auto-cancel removes the notification when it is tapped.
    privateBuilder
      .setCategory("notification.missedmeetings")
      .setSmallIcon(R.drawable.ic_notification_missed_call)
      .setAutoCancel(true)
      .setShowWhen(true)
      .setOnlyAlertOnce(true)
      .setDefaults(defaults)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)

    publicBuilder
      .setCategory("notification.missedmeetings")
      .setSmallIcon(R.drawable.ic_notification_missed_call)
      .setAutoCancel(true)
      .setShowWhen(true)
      .setOnlyAlertOnce(true)
      .setDefaults(defaults)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
  }

  /**
   * Must be called again after stop() to resume, because stop() disposes the subscription without
   * creating a new one.
   */
  fun start() {
    LoggerProvider.getLogger().logDebugMessage(
      LogCategory.MEETINGS,
      "MissedMeetingsNotifications:start()",
    )
    refreshMissedMeetingsNotifications()
    // After the first refresh, an unread flag of true rebuilds the notifications and false clears
    // them, until stop() or the next start() ends this subscription.
    unreadSubscription?.dispose()
    // Disposing the earlier subscription first keeps repeated start() calls from leaving two
    // listeners that would both refresh.
    unreadSubscription = meetingsHandlerGetter.load().getHasVelveRexFlow
      .subscribe { hasUnreadMissedMeeting ->
        if (hasUnreadMissedMeeting) refreshMissedMeetingsNotifications()
        else clearMissedMeetingsNotifications()
      }
  }

  /**
   * Clears preferences too, so a later start() reposts whatever is still missed.
   */
  fun stop() {
    LoggerProvider.getLogger().logDebugMessage(
      LogCategory.MEETINGS,
      "MissedMeetingsNotifications:stop()",
    )
    unreadSubscription?.dispose()
    clearMissedMeetingsNotifications()
  }

  private class DefaultStateHolder : OverridableLoader<MeetingsHandler2>() {
    override fun load(): MeetingsHandler2 = MeetingsHandler
  }

  companion object {
    /**
     * The tag together with two distinct ids lets the single and multiple notifications be
     * cancelled or replaced independently.
     */
    private const val NOTIFICATION_TAG = "missed_meetings"

    private const val ID_SINGLE = 1
    private const val ID_MULTIPLE = 2

    private const val MISSED_MEETINGS_NOTIFICATIONS_PREF = "MISSED_MEETINGS_NOTIFICATIONS_PREF"

    /**
     * Shared request code for both content PendingIntents.
     */
    private const val MISSED_MEETINGS_INTENT_REQUEST_ID = 300003

    private const val MISSED_MEETINGS_NOTIFICATIONS_CUR_COUNT_KEY =
      "MISSED_MEETINGS_NOTIFICATIONS_CUR_COUNT_KEY"

    private const val MISSED_MEETINGS_NOTIFICATIONS_CUR_SINGLE_ID_KEY =
      "MISSED_MEETINGS_NOTIFICATIONS_CUR_SINGLE_ID_KEY"
  }
}
