/*
 * Answers a meeting invitation straight from a push notification tap, hands off to the active
 * meeting tabs and closes itself. It keeps no UI of its own. With a session id it answers, logs,
 * reports analytics, opens the tabs and dismisses the notification. Without one it only finishes.
 */
package com.solvidor.timetocall.meetings.join

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.meetings.active.VelveRexAnalyticsReporter
import com.vocalocity.Administration.R
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity
import app.logging.Logger2
import logging.Logger
import meetings.MeetingsHandler
import notifications.MeetingsNotifications

class AnswerMeetingFromPushActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_meeting_from_push)
        val sessionId = intent.getStringExtra("EXTRA_SESSION_ID")
        // May be null; it is passed to answerIncomingMeeting and the log unchanged.
        val roomDisplayName = intent.getStringExtra("EXTRA_ROOM_DISPLAY_NAME")

        if (sessionId != null) {
            Logger.getInstance().log(
                Logger2.LogCategory.ACTIVITIES,
                "AnswerMeetingFromPushActivity:onCreate session=${sessionId}, name=${roomDisplayName}"
            )

            MeetingsHandler.getCallState().answerIncomingMeeting(this, sessionId, roomDisplayName)

            VelveRexAnalyticsReporter.reportJoinVelveRex("Push", false)

            // Start the active meeting tabs first, then end the invitation's notification
            val intent = Intent(this, VelveRexTabsActivity::class.java)
            // SINGLE_TOP with CLEAR_TOP reuses an existing VelveRexTabsActivity and drops
            // anything above it. NEW_TASK lets it start outside an existing task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Uses the local intent declared above, which shadows the activity's launch intent
            // inside this block.
            startActivity(intent)
            MeetingsNotifications.dismiss()
        }

        // Runs on both paths, so this activity does not stay on the back stack.
        finish()
    }
}
