/*
 * Activity that reads a PIN, and for guests a display name, looks the room up through
 * SearchRoomByTokenViewModel, and hands a found room to MeetingJoiner. Whether the user is a guest
 * is read from the account data in onCreate. That choice sets both the name field's visibility and
 * the kind of lookup. A click validates the input, shows progress and disables the button; the
 * observed search result re-enables it and then either joins or shows one of the error texts.
 */
package com.solvidor.timetocall.meetings.join

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.account.InfrastructureManager
import app.launch.MeetingJoiner
import app.logging.Logger2
import app.logging.LoggerProvider
import com.solvidor.meetings.network.responses.Room
import com.solvidor.meetings.rooms.MeetingRoomResult
import com.vocalocity.Administration.R
import meetings.MeetingsHandler
import meetings.room.SearchRoomByToken
import meetings.room.SearchRoomByTokenViewModel

/**
 * Joins a meeting room by its PIN. Signed-in users look the room up with their account; from the
 * sign-in screen the lookup is a guest's and a display name is asked for.
 */
class JoinMeetingWithPinActivity : AppCompatActivity() {
    private lateinit var pinView: EditText
    private lateinit var nameView: EditText
    private lateinit var joinButton: Button
    private lateinit var errorView: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Created lazily on first use and kept across configuration changes.
     */
    private val searchViewModel: SearchRoomByTokenViewModel by viewModels()
    private var isGuest = false

    companion object {
        @JvmStatic
        fun start(context: Context) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "JoinMeetingWithPinActivity:start()")
            context.startActivity(Intent(context, JoinMeetingWithPinActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_meeting_with_pin)
        pinView = findViewById(R.id.join_meeting_with_pin_pin)
        nameView = findViewById(R.id.join_meeting_with_pin_name)
        joinButton = findViewById(R.id.join_meeting_with_pin_join_button)
        errorView = findViewById(R.id.join_meeting_with_pin_error)
        progressBar = findViewById(R.id.join_meeting_with_pin_progress)

        // Read once, so signing in or out while the screen is open does not change it.
        isGuest = !InfrastructureManager.getInstance().accountData.isLoggedIn
        nameView.visibility = if (isGuest) View.VISIBLE else View.GONE
        joinButton.setOnClickListener { onJoinClicked() }
    }

    private fun onJoinClicked() {
        val pin = pinView.text.toString().trim()
        val name = nameView.text.toString().trim()
        // The name only counts for guests, because it is hidden and unused for signed-in users.
        if (pin.isEmpty() || (isGuest && name.isEmpty())) {
            showError(R.string.join_meeting_with_pin_missing_input)
            return
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "JoinMeetingWithPinActivity:onJoinClicked()")
        errorView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // Disabled until a result arrives, so repeated taps cannot start parallel lookups.
        joinButton.isEnabled = false
        // Observing with the activity as lifecycle owner delivers results only while it is
        // started, and drops the observer when it is destroyed.
        searchViewModel.searchRoomByToken(pin, isGuest).observe(this) { onRoomSearched(pin, name, it) }
    }

    private fun onRoomSearched(pin: String, name: String, search: SearchRoomByToken) {
        progressBar.visibility = View.GONE
        joinButton.isEnabled = true
        val room = search.room
        when {
            // A success without a room falls through to the general error text.
            search.result == MeetingRoomResult.SUCCESS && room != null -> join(pin, name, room)
            search.result == MeetingRoomResult.MEETING_NOT_FOUND_ERROR -> showError(R.string.join_meeting_with_pin_not_found)
            search.result == MeetingRoomResult.NETWORK_ERROR -> showError(R.string.activity_join_meeting_network_error_text)
            else -> showError(R.string.activity_join_meeting_general_error_text)
        }
    }

    private fun join(pin: String, name: String, room: Room) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "JoinMeetingWithPinActivity:join() room = ${room.name}")
        // Only a guest joins under the name typed here; a signed-in user joins as themself.
        val dialog = MeetingJoiner().joinWithRoomToken(pin, room.name, this, MeetingsHandler, if (isGuest) name else null)
        // A returned dialog is shown over this screen, which stays open so the PIN can be changed;
        // without one the screen closes.
        if (dialog != null) {
            dialog.show(supportFragmentManager, "join_meeting_error")
        } else {
            finish()
        }
    }

    private fun showError(textId: Int) {
        errorView.setText(textId)
        errorView.visibility = View.VISIBLE
    }
}
