/*
 * Handles broadcasts from meeting notifications. An intent with the reject action dismisses the
 * notification. If that intent also carries a session id extra, the incoming meeting for that
 * session is declined and the decline is reported to analytics. Any other action is only logged.
 */
package com.solvidor.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.logging.Logger2
import app.logging.LoggerProvider
import app.meetings.active.VelveRexAnalyticsReporter
import meetings.MeetingsHandler
import notifications.MeetingsNotifications

class MeetingsNotificationsBroadcastReceiver : BroadcastReceiver() {

    private val sessionIdExtraKey = "EXTRA_SESSION_ID"
    private val rejectActionName = "REJECT_ACTION"

    override fun onReceive(context: Context, intent: Intent?) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "MeetingsNotificationsBroadcastReceiver action = ${intent?.action}"
        )

        // A null action never matches the non-null rejectActionName, so an intent with no action
        // does nothing beyond the log line.
        if (intent != null && intent.action.equals(rejectActionName)) {
            MeetingsNotifications.dismiss()

            val sessionId = intent.getStringExtra(sessionIdExtraKey)
            // The notification is dismissed even without a session id, because only the decline
            // and the analytics report need the id.
            if(sessionId != null) {
                MeetingsHandler.getCallState().declineIncomingMeeting(sessionId)
                VelveRexAnalyticsReporter.reportDeclineVelveRex()
            }

        }
    }

}
