/*
 * Notification handler for missed meetings: when opened it brings the main navigation activity
 * forward on the meetings page, and it reports the open to analytics under the missed-meeting
 * source. Its type string is the key MissedMeetingsProxy uses to unregister it.
 */
package app.meeting.conflict

import app.analytics.OpenAppReporter
import android.content.Context
import android.content.Intent
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity
import com.solvidor.timetocall.navigation.pages.MainPage
import notification.NotificationHandler

class MissedMeetingNotification : NotificationHandler() {

    private fun startMainNavigation(context: Context) {
        val intent = Intent(context, MainNavigationActivity::class.java)
        intent.putExtra(
            "EXTRA_SELECTED_PAGE_POSITION",
            MainPage.MEETINGS.position
        )
        // NEW_TASK lets a non-activity context start it; CLEAR_TOP drops activities stacked above
        // an existing instance.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MainNavigationActivity.start(context, intent)
    }

    override fun onHandle(context: Context?, intent: Intent?) {
        context?.let {
            startMainNavigation(context)
        }
    }

    override fun getChannel(): OpenAppReporter.OpenSource {
        return OpenAppReporter.OpenSource.MISSED_MEETING_NOTIFICATION
    }

    override fun getType(): String {
        return NOTIFICATION_MISSED_MEETING_TYPE
    }

    companion object {
        private const val NOTIFICATION_MISSED_MEETING_TYPE = "NOTIFICATION_MISSED_MEETING_TYPE"
    }
}
