/*
 * Drives a single notification slot, named by the tag and id below, from a live value. start
 * subscribes, and each non-null value rebuilds and posts the notification over the one already
 * shown, while null cancels it. Every build reads the application context fresh through the app
 * singleton, and every dispatch makes a new NotificationDispatcher, so no state is kept between
 * calls beyond the slot itself.
 */
package notifications

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.meetings.active.VelveRexAnalyticsReporter
import app.meetings.incoming.IncomingMeetingDetails
import com.solvidor.components.MeetingsNotificationsBroadcastReceiver
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.meetings.join.AnswerMeetingFromPushActivity
import com.solvidor.timetocall.model.NotificationChannelSetup
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity
import com.vocalocity.Administration.R
import dispatch.NotificationDispatcher
import meetings.MeetingsHandler

/**
 * The incoming-meeting notification: shown while the meetings handler offers an invitation that
 * arrived by push or bus (IncomingMeetingHandler.incomingMeetingLiveData), gone when the offer ends.
 * Tapping it opens the main screen (extra_meeting_push_clicked), Answer joins the meeting
 * (AnswerMeetingFromPushActivity), Decline rejects it (MeetingsNotificationsBroadcastReceiver).
 */
object MeetingsNotifications {
    /**
     * TAG and ID together name the slot, so show and dismiss must use the same pair or the cancel
     * would not reach the posted notification.
     */
    private const val TAG = "INCOMING_MEETING"
    private const val ID = 1

    /**
     * Read on each use from the app singleton's application context, so this long-lived object
     * never holds an activity.
     */
    private val context get() = SolvidorMobile.getInstance().applicationContext

    @JvmStatic
    fun start() {
        // observeForever has no lifecycle owner, so the observer stays for the life of the
        // process, and each further call to start adds another observer that also shows or
        // dismisses.
        MeetingsHandler.getCallState().incomingMeetingLiveData.observeForever { meeting ->
            if (meeting != null) show(meeting) else dismiss()
        }
    }

    private fun show(meeting: IncomingMeetingDetails) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MeetingsNotifications:show() sessionId = ${meeting.sessionId}")
        // FLAG_UPDATE_CURRENT makes a pending intent that is already held take the newer extras,
        // so a later invitation's session id reaches Answer and Decline; FLAG_IMMUTABLE keeps
        // others from changing them.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val open = Intent(context, MainNavigationActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("extra_meeting_push_clicked", true)
        val answer = Intent(context, AnswerMeetingFromPushActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("EXTRA_SESSION_ID", meeting.sessionId)
            .putExtra("EXTRA_ROOM_DISPLAY_NAME", meeting.name)
        val reject = Intent(context, MeetingsNotificationsBroadcastReceiver::class.java)
            .setAction("REJECT_ACTION")
            .putExtra("EXTRA_SESSION_ID", meeting.sessionId)
        // The general channel is used when the user has it enabled, and the meetings channel
        // otherwise; the channel id passed to the builder is the resource's text.
        val channel = if (NotificationChannelSetup.isGeneralChannelEnabled()) R.string.notification_channel_general
            else R.string.notification_channel_meetings
        // The title takes the inviter's name, then the meeting name, then empty text when both are
        // null.
        val title = context.getString(R.string.meeting_push_invite_title, meeting.inviterDisplayName ?: meeting.name.orEmpty())
        val notification = NotificationCompat.Builder(context, context.getString(channel))
            .setSmallIcon(R.drawable.ic_meetings_tab_join_meeting_fab)
            .setContentTitle(title)
            .setContentText(meeting.name)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(PendingIntent.getActivity(context, 0, open, flags))
            .addAction(0, context.getString(R.string.meeting_push_answer), PendingIntent.getActivity(context, 1, answer, flags))
            .addAction(0, context.getString(R.string.meeting_push_decline), PendingIntent.getBroadcast(context, 2, reject, flags))
            .build()
        NotificationDispatcher(context).show(TAG, ID, notification)
        // This runs after every post, so an invitation that replaces another is reported again.
        VelveRexAnalyticsReporter.reportPushDisplayed()
    }

    @JvmStatic
    fun dismiss() {
        NotificationDispatcher(context).cancel(TAG, ID)
    }
}
