/*
 * Activity that shows the meeting card layout with a fade in and fade out. It finishes when the
 * card fragment calls onCallStateChanged after its collapse delay. start launches it from a given
 * Context.
 */
package com.solvidor.timetocall.meetings.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.vocalocity.Administration.R
import com.solvidor.timetocall.ui.OverlayBase
import app.callevents.CallStateListener
import app.logging.Logger2
import app.logging.LoggerProvider

/**
 * Hosts the meeting card and closes when the card is dismissed.
 */
class MeetingsCardActivity : FragmentActivity(),
    CallStateListener,
    OverlayBase.OverlayListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingsCardActivity : onCreate invoked")
        this.setContentView(R.layout.activity_meeting_card)
        // Fades this activity in on entry, with no animation for the activity underneath.
        this.overridePendingTransition(android.R.anim.fade_in, 0)
    }

    override fun finish() {
        super.finish()
        // Set after super.finish so the exit uses a fade out.
        this.overridePendingTransition(0, android.R.anim.fade_out)
    }

    override fun onCallStateChanged() {
        // Triggered by the card's close path, so dismissing the card also closes this host.
        this.finish()
    }

    companion object {
        fun start(context: Context) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingsCardActivity:start()")
            val intent = Intent(context, MeetingsCardActivity::class.java)
            context.startActivity(intent)
        }
    }
}
