/*
 * Shows a screen saying the meeting cannot be joined before its owner, with a retry button and a
 * close button. start packs the room token, room name and guest name into the Intent. onCreate
 * reads them back, shows the room name inside an HTML-formatted message and wires the buttons.
 * Retry passes the stored values and a MeetingsHandler2 from the overridable loader to
 * MeetingJoiner, then finishes. Close only finishes.
 */
package com.solvidor.timetocall.meetings.join

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.chat.OverridableLoader
import app.launch.MeetingJoiner
import app.logging.Logger2
import app.logging.LoggerProvider
import com.vocalocity.Administration.R
import meetings.MeetingsHandler
import meetings.MeetingsHandler2

class CannotJoinBeforeOwnerActivity : AppCompatActivity() {
    private lateinit var errorMessageView: TextView
    private lateinit var retryButton: Button
    private lateinit var closeButton: Button
    private var roomToken: String? = null
    private var roomName: String? = null
    private var guestName: String? = null
    private val meetingJoiner = MeetingJoiner()
    /**
     * By default this returns the shared MeetingsHandler.
     */
    private val meetingsHandlerGetter: OverridableLoader<MeetingsHandler2> = MeetingsHandlerGetter()

    /**
     * Supplies the fallback value for OverridableLoader: load returns the MeetingsHandler object.
     */
    private class MeetingsHandlerGetter : OverridableLoader<MeetingsHandler2>() {
        override fun load(): MeetingsHandler2 = MeetingsHandler
    }

    companion object {
        /**
         * The extra keys written here must match the ones read in onCreate. Any of the three may
         * be null at this point.
         */
        fun start(context: Context, roomToken: String?, roomName: String?, guestName: String?) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CannotJoinBeforeOwnerActivity:start()")
            val intent = Intent(context, CannotJoinBeforeOwnerActivity::class.java)
            intent.putExtra("room_token", roomToken)
            intent.putExtra("room_name", roomName)
            intent.putExtra("guest_name", guestName)
            context.startActivity(intent)
        }
    }

    private fun closeActivity() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CannotJoinBeforeOwnerActivity:onCloseClicked")
        finish()
    }

    /**
     * Both click wrappers ignore the view and forward to the method that logs and acts.
     */
    private fun onRetryClicked(view: View?) {
        retryJoin()
    }

    private fun onCloseClicked(view: View?) {
        closeActivity()
    }

    private fun retryJoin() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CannotJoinBeforeOwnerActivity:onRetryClicked")
        // Both token and name must have been passed to start, or retry throws.
        meetingJoiner.joinWithRoomToken(
            roomToken!!,
            roomName!!,
            this,
            meetingsHandlerGetter.load(),
            guestName
        )
        // Finishes right after starting the join, so this screen is closed whatever the join does
        // next.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CannotJoinBeforeOwnerActivity:onCreate invoked")
        setContentView(R.layout.activity_meeting_cannot_join_before_owner)

        errorMessageView = findViewById(R.id.meeting_cannot_join_before_owner_error_message)
        retryButton = findViewById(R.id.meeting_cannot_join_before_owner_retry_button)
        closeButton = findViewById(R.id.meeting_cannot_join_before_owner_close_button)

        // Read before the message is built, because the room name goes into it. guestName may stay
        // null and is passed on as is.
        roomToken = intent.getStringExtra("room_token")
        roomName = intent.getStringExtra("room_name")
        guestName = intent.getStringExtra("guest_name")

        // Format the meeting name HTML
        var textId = R.string.meeting_cannot_join_before_owner_error_dialog_text
        // The room name fills the string's format argument, and the result is then parsed as HTML
        // so any markup in the resource is rendered.
        var text = getString(textId, roomName)
        val htmlText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        errorMessageView.text = htmlText

        retryButton.setOnClickListener { onRetryClicked(it)}
        closeButton.setOnClickListener { onCloseClicked(it)}
    }
}
