/*
 * Holds one missed-meetings notifier for the app and registers the matching notification handler.
 * init must run before start, since start assumes the notifier exists; clean stops it but keeps
 * the instance for reuse.
 */
package app.meeting.conflict

import app.logging.LoggerProvider
import notification.NotificationHandlersPool

object MissedMeetingsProxy {
    private var proxy: MissedMeetingsNotifications? = null

    fun clean() {
        LoggerProvider.getLogger().logMessage("MissedMeetingsAPIProxy:clean()")
        proxy?.stop()
        NotificationHandlersPool.getInstance().unregisterHandler("NOTIFICATION_MISSED_MEETING_TYPE")
    }

    fun init() {
        LoggerProvider.getLogger().logMessage("MissedMeetingsAPIProxy:init()")
        NotificationHandlersPool.getInstance().registerHandler(MissedMeetingNotification())
        if (proxy == null) {
            proxy = MissedMeetingsNotifications()
        }
    }

    fun start() {
        LoggerProvider.getLogger().logMessage("MissedMeetingsAPIProxy:start()")
        proxy!!.start()
    }

}
