/*
 * Drives a waiting-room screen from the current MeetingHolder session. onCreate closes the screen
 * when there is no session; otherwise it shows a loading overlay and calls observeState, which
 * wires LiveData observers and Rx subscriptions whose callbacks switch the title, subtitle, image
 * and buttons between fixed layouts: waiting, denied, full, locked, ended, rejoin and failed. An
 * ADMITTED status leads through showAwaitingApproval to onApproved, which resets the session,
 * opens VelveRexTabsActivity and finishes. Lifecycle callbacks pause, resume and reset the session
 * and ScreenLockGuard together. The join start time is kept in private preferences so that
 * analytics events report seconds waited even after recreation.
 */
package com.solvidor.timetocall.meetings.join

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import waitingroomstate.MeetingHolder
import com.vocalocity.Administration.R
import com.solvidor.timetocall.calls.in_call.InCallActivity
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity
import com.solvidor.timetocall.utils.RxJavaDisposablesHandler
import functions.Consumer
import app.logging.Logger2
import app.logging.Logger2.LogCategory
import observers.BaseObserver
import roomrepository.WaitingRoomRepository
import roomstate.ConnectionState
import roomstate.RoomStateEvent
import screenlock.ScreenLockGuard
import analytics.Analytics
import waitingroom.JoinStatus
import waitingroom.WaitingRoomSession.AdmissionResult
import java.util.Date

/**
 * Screen shown while a participant waits for admission to a meeting. It reflects MeetingHolder's
 * session state and hands off to VelveRexTabsActivity once approved.
 */
class WaitingRoomWaitingParticipantActivity : AppCompatActivity() {

    /**
     * Launches the screen with a plain intent that carries no extras. The screen reads everything
     * from MeetingHolder, so a session must already exist or onCreate finishes at once.
     */
    companion object Starter {
        /**
         * Serves both as the shared-preferences file name and as the key inside that file for the
         * join start timestamp.
         */
        private const val MEETINGS_WAITING_ROOM_JOINER_ACTIVITY_BEGIN_TIME = "meetings_waiting_room_joiner_activity_begin_time"

        fun start(context: Context) {
            Logger.instance().log(LogCategory.MEETINGS, "WaitingRoomWaitingParticipantActivity:start()")
            val intent = Intent(context, WaitingRoomWaitingParticipantActivity::class.java)
            context.startActivity(intent)
        }

    }


    /**
     * All view fields are bound in onCreate before the session null check, so no show method may
     * run before setContentView and these lookups.
     */
    private lateinit var leaveWaitingRoomButton: Button
    private lateinit var rejoinWaitingRoomButton: Button
    private lateinit var mainTitle: TextView
    private lateinit var subTitle: TextView
    private lateinit var stateImage: ImageView
    private lateinit var loadingOverlay: FrameLayout

    /**
     * True while Back should show the leave confirmation. Admission status updates set it, and it
     * is cleared when an admission result arrives or when onApproved finds the meeting ended.
     */
    private var leaveConfirmable = true
    /**
     * Fallback start time, taken when the activity is constructed. elapsedSeconds uses it only
     * when the preference holds no stored value.
     */
    private var beginTime:Long = Date().time
    /**
     * Collects Rx subscriptions tied to this activity's lifecycle. It must be created before any
     * subscribe call adds to it.
     */
    private lateinit var disposablesHandler: RxJavaDisposablesHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.instance().log(LogCategory.MEETINGS,"WaitingRoomWaitingParticipantActivity:onCreate()")

        super.onCreate(savedInstanceState)
        disposablesHandler = RxJavaDisposablesHandler(lifecycle)
        // Runs no enter animation for this screen and fades out the screen being left.
        overridePendingTransition(0, R.anim.activity_fadeout)
        setContentView(R.layout.activity_waiting_room_waiting_participant)

        // Persist the join start time so it survives activity recreation
        if(savedInstanceState == null){
            // Only a fresh start overwrites the timestamp, so a recreated activity keeps the
            // original wait start. apply writes the value asynchronously.
            getJoinPrefs().edit().putLong(MEETINGS_WAITING_ROOM_JOINER_ACTIVITY_BEGIN_TIME, Date().time).apply()

        }

        leaveWaitingRoomButton = findViewById(R.id.leave_waiting_room_button)
        rejoinWaitingRoomButton = findViewById(R.id.rejoin_waiting_room_button)
        mainTitle = findViewById(R.id.main_title)
        subTitle = findViewById(R.id.waiting_participant_sub_title)
        stateImage = findViewById(R.id.state_image)
        loadingOverlay = findViewById(R.id.loading_overlay)

        // With no session there is nothing to observe, so the screen closes before any observer or
        // subscription exists. The views are already bound by this point.
        if (MeetingHolder.session() == null) {
            finish()
            return
        }

        // The overlay stays until a status, owner or result callback switches to a concrete
        // layout.
        showLoading()
        observeState()

        // Each true emission runs observeState again, adding another set of observers and
        // subscriptions to the current session. The locked-state and admission-result subscriptions
        // end when the activity is destroyed.
        MeetingHolder.lockedState().subscribe(Consumer {
            if (it) {
                observeState()
            }
        }).also { disposablesHandler.addDisposable(it) }

    }

    /**
     * Pausing the session and the screen-lock guard together keeps both in step with visibility;
     * onResume reverses each of them.
     */
    override fun onPause() {
        Logger.instance().log(LogCategory.MEETINGS,"WaitingRoomWaitingParticipantActivity:onPause()")

        super.onPause()
        MeetingHolder.session()?.pause()
        ScreenLockGuard.setPaused(true)
    }

    override fun onResume() {
        Logger.instance().log(LogCategory.MEETINGS,"WaitingRoomWaitingParticipantActivity:onResume()")
        super.onResume()
        MeetingHolder.session()?.resume()
        // The guard is reset before it is unpaused, the same order onDestroy uses.
        ScreenLockGuard.reset()
        ScreenLockGuard.setPaused(false)
    }

    override fun onDestroy() {
        Logger.instance().log(LogCategory.MEETINGS,"WaitingRoomWaitingParticipantActivity:onDestroy()")

        super.onDestroy()
        // onDestroy also runs when the activity is recreated after a configuration change, so the
        // session reset happens then as well.
        MeetingHolder.session()?.reset()
        ScreenLockGuard.reset()
        ScreenLockGuard.setPaused(false)
    }

    /**
     * Attaches the status, owner, started and callEnded observers for the current session.
     * LiveData observers are bound to this activity's lifecycle, and the admission-result
     * subscription goes to disposablesHandler. Every call sets the two click listeners again,
     * replacing the previous ones.
     */
    private fun observeState() {

        // Status changes drive the main layout switch. If the LiveData already holds a value, it
        // is delivered on attach, which ends the loading overlay.
        MeetingHolder.session()?.admissionStatus()
            ?.observe(this, Observer { onWaitingParticipantStatusUpdate(it) })
        MeetingHolder.session()?.ownerInMeeting()
            ?.observe(this, Observer { showOwnerState(it) })
        // Only a true value changes the screen; false leaves the current layout in place.
        MeetingHolder.session()?.meetingStarted()
            ?.observe(this, Observer {
                if (it) {
                    showRejoinState()
                }
            })
        // Each result selects a specific layout. An error and a normal completion both fall back
        // to the join-failed layout.
        MeetingHolder.session()?.admissionResults()?.subscribe(
            { onAdmissionResult(it) },
            { onAdmissionError(it) },
            { onAdmissionComplete() })?.also { disposablesHandler.addDisposable(it) }
        leaveWaitingRoomButton.setOnClickListener {
            cancelRequest()
        }
        rejoinWaitingRoomButton.setOnClickListener {
            rejoinMeeting()
        }
        // On completion, the screen closes only when the room is connected and the status is not
        // ADMITTED. For example, connected and PENDING finishes; disconnected, or connected and
        // ADMITTED, leaves the screen open.
        MeetingHolder.session()?.callEnded()?.subscribe(object : BaseObserver<Void>() {
            override fun onComplete() {
                val roomState = WaitingRoomRepository.roomState().value
                val connected = roomState?.connectionState()?.value == ConnectionState.CONNECTED
                if (connected) {
                    val admissionStatus = MeetingHolder.session()?.admissionStatus()?.value
                    val admitted = admissionStatus == JoinStatus.ADMITTED
                    if (!admitted) {
                        finish()
                    }
                }
            }
        })
        // If a call starts while the participant waits, the request is cancelled and the screen
        // finishes through cancelRequest.
        InCallActivity.observeCallStarted(
            this,
            Consumer { isStarted -> if (isStarted) cancelRequest() })
        // This subscription also finishes only when the room is connected and the status is not
        // ADMITTED.
        MeetingHolder.session()?.callEnded()?.subscribe(object : BaseObserver<Void>() {
            override fun onComplete() {
                val roomState = WaitingRoomRepository.roomState().value
                val connected = roomState?.connectionState()?.value == ConnectionState.CONNECTED
                if (connected && MeetingHolder.session()?.admissionStatus()?.value != JoinStatus.ADMITTED) {
                    finish()
                }
            }
        })
    }

    /**
     * Reachable only from the rejoin button, which is visible only in the rejoin layout.
     */
    private fun rejoinMeeting() {
        MeetingHolder.session()?.rejoin()
    }

    /**
     * Maps each status to a layout, with null and any unlisted value falling to join-failed. The
     * layout change is posted to mainTitle's queue, so it runs after this method returns, while
     * leaveConfirmable is updated immediately.
     */
    private fun onWaitingParticipantStatusUpdate(
        _participantStatus: JoinStatus?
    ) {
        Logger.instance().log(LogCategory.MEETINGS, "WaitingRoomWaitingParticipantActivity:onWaitingParticipantStatusUpdate( ) waitingParticipantStatus = $_participantStatus")

        mainTitle.post {
            when (_participantStatus) {
                JoinStatus.ADMITTED -> showAwaitingApproval()
                JoinStatus.DENIED -> showDeniedState()
                JoinStatus.PENDING -> showWaitingState()
                JoinStatus.CLEARED -> showMeetingEnded()
                else -> showJoinFailed()
            }
        }

        // For example, PENDING or ADMITTED makes Back ask first, while DENIED, CLEARED or null
        // lets Back leave at once.
        leaveConfirmable = _participantStatus == JoinStatus.PENDING ||
                _participantStatus == JoinStatus.ADMITTED
    }

    /**
     * Any result, including null, turns off the Back confirmation. MEETING_FULL and MEETING_LOCKED
     * get their own layouts, and everything else shows join-failed.
     */
    private fun onAdmissionResult(result: AdmissionResult?) {
        leaveConfirmable = false
        when (result) {
            AdmissionResult.MEETING_FULL -> showMeetingFull()
            AdmissionResult.MEETING_LOCKED -> showMeetingLocked()
            else -> showJoinFailed()
        }
    }

    private fun onAdmissionError(it: Throwable) {
        showJoinFailed()
    }

    private fun onAdmissionComplete() {
        showJoinFailed()
    }

    /**
     * The analytics event and cancel run only when a session exists, but finish always runs, so
     * the leave button also closes the screen from terminal layouts.
     */
    private fun cancelRequest() {
        if (MeetingHolder.session() != null) {
           Analytics.track(elapsedSeconds(), "Canceled request")
            MeetingHolder.session()?.cancel()
        }
        finish()
    }

    /**
     * INVISIBLE keeps the leave button, titles and image in the layout but hidden, while GONE
     * removes the rejoin button from the layout entirely.
     */
    private fun showLoading() {
        leaveWaitingRoomButton.visibility = View.INVISIBLE
        rejoinWaitingRoomButton.visibility = View.GONE
        mainTitle.visibility = View.INVISIBLE
        subTitle.visibility = View.INVISIBLE
        stateImage.visibility = View.INVISIBLE
        loadingOverlay.visibility = View.VISIBLE
    }

    /**
     * The checks run in order: an ended meeting wins over a started one. Only when neither holds
     * does the method wait on the room state for the hand-off.
     */
    private fun showAwaitingApproval() {
        val ended = MeetingHolder.session()?.isMeetingEnded() == true
        if (ended) {
            showMeetingEnded()
            return
        }

        val started = MeetingHolder.session()?.meetingStarted()?.value == true
        if (started) {
            showRejoinState()
            return
        }

        // A new Observer is attached for this activity's lifecycle on each call, so repeated
        // ADMITTED statuses add more observers. LiveData may call onApproved immediately with its
        // current value.
        WaitingRoomRepository.roomState().observe(this, Observer { onApproved(it) })

        mainTitle.visibility = View.GONE
        subTitle.visibility = View.GONE
        stateImage.visibility = View.INVISIBLE
        loadingOverlay.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.GONE
        rejoinWaitingRoomButton.visibility = View.GONE
        // The cast throws ClassCastException if the parent does not supply MarginLayoutParams.
        // topMargin is given in pixels.
        val layoutParams = mainTitle.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = 32

        // Records the seconds waited, measured from the stored join start, under the Approved
        // event.
        Analytics.track(elapsedSeconds(), "Approved")
    }

    /**
     * Called for every room-state emission, including the value current when observation starts.
     * The event argument itself is not read.
     */
    private fun onApproved(it: RoomStateEvent?) {
        val ended = MeetingHolder.session()?.isMeetingEnded() == true
        if (ended) {
            leaveConfirmable = false
            showMeetingEnded()
            return
        }

        // VelveRexTabsActivity starts only when reset() returns non-null. finish() runs
        // either way.
        MeetingHolder.session()?.reset()?.apply {
            VelveRexTabsActivity.start(
                this@WaitingRoomWaitingParticipantActivity,
                getString(R.string.meeting_waiting_room_participant_approved),
                getString(R.string.meeting_waiting_room_participant_approved_subtitle)
            )
        }
        finish()
    }

    /**
     * When leaveConfirmable is false, Back behaves normally. Otherwise a dialog appears, and only
     * its positive button cancels the request and finishes the screen.
     */
    override fun onBackPressed() {
        if (!leaveConfirmable) {
            super.onBackPressed()
            return
        }
        AlertDialog.Builder(this, R.style.SolvidorAlertGeneralDialogStyle)
            .setMessage(getString(R.string.meeting_waiting_room_participant_back_alert_message))
            .setTitle(getString(R.string.meeting_waiting_room_participant_back_alert_title))
            .setPositiveButton(R.string.meeting_leave_dialog_leave) { _, _ ->
                cancelRequest()
            }
            .setNegativeButton(R.string.general_Cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setOnDismissListener { it.dismiss() }
            .create()
            .show()
    }

    /**
     * The rejoin layout is the only one that shows both buttons. An ended meeting overrides it.
     */
    private fun showRejoinState() {
        if (MeetingHolder.session()?.isMeetingEnded() == true) {
            showMeetingEnded()
            return
        }

        mainTitle.visibility = View.VISIBLE
        subTitle.visibility = View.VISIBLE
        stateImage.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.VISIBLE
        rejoinWaitingRoomButton.visibility = View.VISIBLE
        loadingOverlay.visibility = View.GONE

        mainTitle.text = getString(R.string.active_meeting_waiting_room_participant_rejoin_title)
        subTitle.text = getString(R.string.active_meeting_waiting_room_participant_rejoin_subtitle)
        stateImage.setImageResource(R.drawable.active_meeting_waiting_room_participant_rejoin)
        leaveWaitingRoomButton.text = getString(R.string.meeting_waiting_room_participant_close_meetings)
    }


    /**
     * The title and image depend on whether the owner is present, read once from the LiveData's
     * current value; later changes arrive through showOwnerState. The subtitle stays hidden in
     * this layout.
     */
    private fun showWaitingState() {

        mainTitle.visibility = View.VISIBLE
        stateImage.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.VISIBLE
        rejoinWaitingRoomButton.visibility = View.GONE
        loadingOverlay.visibility = View.GONE


        val ownerInMeeting = MeetingHolder.session()?.ownerInMeeting()?.value == true
        subTitle.visibility = View.GONE
        mainTitle.text =
            if (ownerInMeeting) {
                getString(R.string.meeting_waiting_room_participant_wait_to_join)
            } else {
                getString(R.string.meeting_waiting_room_participant_owner_is_not_in_meeting)
            }
        stateImage.setImageResource(
            if (ownerInMeeting) {
                R.drawable.active_meeting_waiting_room_participant_wait_to_join
            } else {
                R.drawable.active_meeting_waiting_room_participant_wait_for_owner_to_join
            }
        )

        leaveWaitingRoomButton.text = getString(R.string.meeting_waiting_room_participant_cancel_request)

    }

    /**
     * Reads the stored start time, falling back to the field, and truncates to whole seconds. For
     * example, a stored 1000 ms with the current time at 7999 ms gives 6999 ms, which becomes 6.
     */
    private fun elapsedSeconds():Long{
        val beginTime = getJoinPrefs().getLong(MEETINGS_WAITING_ROOM_JOINER_ACTIVITY_BEGIN_TIME, beginTime)

        val elapsed =Date().time - beginTime
        val elapsedSeconds = elapsed / 1000
       return elapsedSeconds
    }

    /**
     * Opens a private preferences file named after the key constant, fresh on each call.
     */
    private fun getJoinPrefs():SharedPreferences{

        return getSharedPreferences(MEETINGS_WAITING_ROOM_JOINER_ACTIVITY_BEGIN_TIME, Context.MODE_PRIVATE)
    }

    /**
     * The shared fallback for unlisted or null statuses, non-matching or null results, admission
     * errors and completion of the result stream.
     */
    private fun showJoinFailed() {
        mainTitle.visibility = View.VISIBLE
        subTitle.visibility = View.VISIBLE
        stateImage.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.VISIBLE
        rejoinWaitingRoomButton.visibility = View.GONE
        loadingOverlay.visibility = View.GONE

        mainTitle.text = getString(R.string.meeting_waiting_room_participant_join_failed)
        subTitle.text = getString(R.string.meeting_waiting_room_participant_join_failed_subtitle)
        stateImage.setImageResource(R.drawable.active_meeting_waiting_room_participant_wait_for_owner_to_join)
        leaveWaitingRoomButton.text =
            getString(R.string.meeting_waiting_room_participant_close_meetings)
    }

    /**
     * Resets the screen-lock guard first, then shows a layout whose only action is close. Reached
     * from a CLEARED status and from the ended-meeting checks in the approval and rejoin paths.
     */
    private fun showMeetingEnded() {
        ScreenLockGuard.reset()
        mainTitle.visibility = View.VISIBLE
        subTitle.visibility = View.VISIBLE
        stateImage.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.VISIBLE
        rejoinWaitingRoomButton.visibility = View.GONE
        loadingOverlay.visibility = View.GONE

        mainTitle.text = getString(R.string.meeting_waiting_room_participant_meeting_ended)
        subTitle.text = getString(R.string.meeting_waiting_room_participant_meeting_ended_subtitle)
        stateImage.setImageResource(R.drawable.active_meeting_waiting_room_participant_meeting_ended)
        leaveWaitingRoomButton.text =
            getString(R.string.meeting_waiting_room_participant_close_meetings)
    }

    /**
     * Resets the session before filling in the text, then records the Denied event with the
     * seconds waited. Because the call is posted, leaveConfirmable is already false when it runs.
     */
    private fun showDeniedState() {
        mainTitle.visibility = View.VISIBLE
        subTitle.visibility = View.VISIBLE
        stateImage.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.VISIBLE
        rejoinWaitingRoomButton.visibility = View.GONE
        loadingOverlay.visibility = View.GONE

        MeetingHolder.session()?.reset()
        mainTitle.text = getString(R.string.meeting_waiting_room_participant_denied)
        subTitle.text =
            getString(R.string.meeting_waiting_room_participant_denied_subtitle)
        stateImage.setImageResource(R.drawable.active_meeting_waiting_room_participant_denied)
        leaveWaitingRoomButton.text =
            getString(R.string.meeting_waiting_room_participant_close_meetings)

        Analytics.track(elapsedSeconds(), "Denied")
    }

    /**
     * Unlike the locked layout, this one hides its subtitle and sets no subtitle text.
     */
    private fun showMeetingFull() {
        mainTitle.visibility = View.VISIBLE
        subTitle.visibility = View.GONE
        stateImage.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.VISIBLE
        rejoinWaitingRoomButton.visibility = View.GONE
        loadingOverlay.visibility = View.GONE

        mainTitle.text = getString(R.string.meeting_waiting_room_participant_meeting_is_full_title)
        stateImage.setImageResource(R.drawable.active_meeting_waiting_room_participant_meeting_is_full)
        leaveWaitingRoomButton.text =
            getString(R.string.meeting_waiting_room_participant_close_meetings)
    }

    /**
     * Shows the locked title, subtitle and image with a close-only leave button. It is reached
     * from a MEETING_LOCKED admission result.
     */
    private fun showMeetingLocked() {
        mainTitle.visibility = View.VISIBLE
        subTitle.visibility = View.VISIBLE
        stateImage.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.VISIBLE
        rejoinWaitingRoomButton.visibility = View.GONE
        loadingOverlay.visibility = View.GONE

        mainTitle.text =
            getString(R.string.meeting_waiting_room_participant_meeting_is_locked_title)
        subTitle.text =
            getString(R.string.meeting_waiting_room_participant_meeting_is_locked_subtitle)
        stateImage.setImageResource(R.drawable.active_meeting_waiting_room_participant_session_is_locked)
        leaveWaitingRoomButton.text =
            getString(R.string.meeting_waiting_room_participant_close_meetings)
    }

    /**
     * Runs on each owner-presence emission, whatever layout is showing. It changes only the title,
     * image, subtitle and leave-button visibility, leaving the overlay, rejoin button and
     * leave-button text as they are.
     */
    private fun showOwnerState(ownerInMeeting: Boolean) {
        mainTitle.visibility = View.VISIBLE
        leaveWaitingRoomButton.visibility = View.VISIBLE
        subTitle.visibility = View.GONE
        mainTitle.text =
            if (ownerInMeeting) {
                getString(R.string.meeting_waiting_room_participant_wait_to_join)
            } else {
                getString(R.string.meeting_waiting_room_participant_owner_is_not_in_meeting)
            }
        stateImage.setImageResource(
            if (ownerInMeeting) {
                R.drawable.active_meeting_waiting_room_participant_wait_to_join
            } else {
                R.drawable.active_meeting_waiting_room_participant_wait_for_owner_to_join
            }
        )
    }


}
