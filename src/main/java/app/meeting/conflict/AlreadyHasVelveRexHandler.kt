/*
 * Shows a conflict dialog when the user is about to join or start a meeting while another one is
 * active, and reports the user's choice by posting a MeetingPromptAction to actionLiveData.
 * showAlreadyInMeetingDialog picks the room dialog when a room meeting at the address is given,
 * else the dialog for the current meeting in meetingsHandler2. A button either posts its action at
 * once or first leaves, ends or closes a meeting and posts only after currentMeetingLiveData turns
 * null, which SingleShotObserver detects. Every step re-reads the weakly held activity and returns
 * quietly if it is gone. The dismiss listener posts DISMISS whenever a dialog closes, including
 * after a button press.
 */
package app.meeting.conflict

import android.app.ProgressDialog
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.chat.ActivityUtils
import app.logging.LoggerProvider
import app.logging.Logger2.LogCategory
import app.meetings.db.MeetingWithParticipants
import com.vocalocity.Administration.R
import com.solvidor.meetings.rooms.CloseRoomForAllViewModel
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.ui.ToastHelper
import meeting.session.VelveRex
import meetings.MeetingsHandler2
import java.lang.ref.WeakReference

class AlreadyHasVelveRexHandler
constructor(activity: FragmentActivity) {
    // Held weakly so this handler does not keep the activity alive; each method fetches it again
    // and stops if it was cleared.
    private val activityRef: WeakReference<FragmentActivity> = WeakReference(activity)

    // Only the most recent progress dialog is tracked; showProgressBar dismisses it before showing
    // a new one.
    private var progressDialog: ProgressDialog? = null
    // The only outlet for results; callers observe it through getActionLiveData.
    private val actionLiveData = MutableLiveData<MeetingPromptAction>()


    // Positive joins the room, negative closes the room for all and starts a new meeting, and
    // neutral cancels.
    private fun showMyRoomActiveDialog(myRoomMeetingAtAddress: MeetingWithParticipants, meetingsHandler2: MeetingsHandler2) {
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.ACTIVITIES, "AlreadyHasVelveRexHandler:showMyRoomActiveDialog()")
            val context: FragmentActivity? = activityRef.get()
        context ?: return

        val mMyRoomActiveDialog: AlertDialog = AlertDialog.Builder(
            context, R.style.SolvidorAlertGeneralDialogStyle
        )
            .setMessage(context.getString(R.string.room_already_active_message))
            .setTitle(context.getString(R.string.room_already_active_title))
            .setPositiveButton(R.string.room_already_active_join_action) { di, i ->
                if (meetingsHandler2.currentMeetingLiveData.value != null) {
                    // The !! throws if the room has no meetingRecord. For example, a current
                    // session "A" and a room session "A" give OPEN_MEETING, while a current
                    // session "B" makes the user leave "B" first.
                    if (meetingsHandler2.currentMeetingLiveData.value!!.sessionId ==  myRoomMeetingAtAddress.meetingRecord!!.sessionId) {
                        // The active meeting is already this room's session, so reopen it
                        actionLiveData.postValue(MeetingPromptAction.OPEN_MEETING)
                    } else {
                        // JOIN_MY_ACTIVE_ROOM is posted only after the leave has cleared the
                        // current meeting.
                        leaveAndJoin( meetingsHandler2, MeetingPromptAction.JOIN_MY_ACTIVE_ROOM)
                    }
                } else {
                    // No meeting is current, so there is nothing to leave before joining.
                    actionLiveData.postValue(MeetingPromptAction.JOIN_MY_ACTIVE_ROOM)
                }
            }
            .setNegativeButton(R.string.room_already_active_start_action) { di, i ->
                closeRoomAndStartNewMeeting(myRoomMeetingAtAddress.meetingRecord!!.sessionId, meetingsHandler2)
            }
            .setNeutralButton(R.string.general_Cancel) { di, i ->
                di.dismiss()
                // Dismissing also runs onDismissed, so DISMISS is posted right after CANCEL.
                actionLiveData.postValue(MeetingPromptAction.CANCEL)
            }
            .setOnDismissListener{ di ->
                onDismissed(di)
            }
            .create()
        // The typeface is applied in the show listener, once the dialog's views exist.
        mMyRoomActiveDialog.setOnShowListener { di: DialogInterface ->
            di.let {
                mMyRoomActiveDialog?.let {
                    ActivityUtils.applyDialogTypeface(mMyRoomActiveDialog, context)
                }
            }
        }
        mMyRoomActiveDialog.show()
    }

    // Runs on every close of the room dialog, whether from a button, back or an outside touch.
    private fun onDismissed(di: DialogInterface) {
        di.dismiss()
            actionLiveData.postValue(MeetingPromptAction.DISMISS)
    }

    // Closes the room for all through CloseRoomForAllViewModel, then starts a new meeting, leaving
    // the current one first if there is one.
    @Suppress("SameParameterValue")
    private fun closeRoomAndStartNewMeeting(
        sessionId: String,
        meetingsHandler2: MeetingsHandler2
    ) {
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.ACTIVITIES, "AlreadyHasVelveRexHandler:closeRoomAndStartNewMeeting()")
            val context = activityRef.get()
        context ?: return

        // The progress dialog stays up until the room-closed LiveData emits.
        showProgressBar(true)
        // Close the room of the session meeting and join this if the close was successful else error.
        val closeRoomForAllViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(
            SolvidorMobile.getInstance()
        ).create(CloseRoomForAllViewModel::class.java)
        // The close request is sent first and its result arrives through the LiveData observed
        // below; with the activity as owner, the observer goes away when the activity is
        // destroyed.
        closeRoomForAllViewModel.endForAll(
            sessionId, SolvidorMobile.getInstance(),
            meetingsHandler2
        )
        closeRoomForAllViewModel.getRoomClosedLiveData().observe(context) { closed ->
            showProgressBar(false)
            // A null or false result counts as a failure.
            if (closed == true) {
                // Leave the current meeting
                if ( meetingsHandler2.currentMeetingLiveData.value != null) {
                    // START_NEW_MEETING waits until the current meeting has been left.
                    leaveAndJoin( meetingsHandler2, MeetingPromptAction.START_NEW_MEETING)
                } else {
                    actionLiveData.postValue(MeetingPromptAction.START_NEW_MEETING)
                }
            } else {
                // On failure only a toast is shown and no action is posted, so the last value
                // observers saw is the DISMISS from the closed dialog.
                ToastHelper.makeToast(
                    context, R.drawable.ic_clear_toast_image,
                    R.string.room_already_active_failed_close_room, Toast.LENGTH_LONG
                )
            }
        }
    }

    // Any existing progress dialog is always dismissed first, so show(false) hides it and
    // show(true) replaces it.
    private fun showProgressBar(show: Boolean) {
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.ACTIVITIES,"AlreadyHasVelveRexHandler:showProgressBar() Show: $show")
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        if (show) {
            val context = activityRef.get()
            context?.let { c ->
                progressDialog = ProgressDialog.show(
                    c, "", c.getString(
                        R.string.favorite_action_please_wait
                    )
                )
            }
        }
    }

    // The "end for all and join" button is added only for the meeting owner; leave-and-join and
    // cancel are always offered.
    private fun showUserAlreadyInMeetingDialog(velveRex: VelveRex,  meetingsHandler2: MeetingsHandler2) {
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.ACTIVITIES, "AlreadyHasVelveRexHandler:showUserAlreadyInMeetingDialog()")

        val context = activityRef.get()
        context ?: return

        val builder = AlertDialog.Builder(
            context,
            R.style.SolvidorAlertGeneralDialogStyle
        )
            .setMessage(context.getString(R.string.user_already_in_active_meeting_message))
            .setTitle(
                context.getString(
                    R.string.user_already_in_active_meeting_title
                )
            )
            .setPositiveButton(
                R.string.user_already_in_active_meeting_leave_and_join_action
            ) { di, i -> onJoinNewMeetingClicked(di, meetingsHandler2) }
            .setNeutralButton(R.string.general_Cancel) { di, i -> onCancelClicked(di, i) }
            .setOnDismissListener{ di ->
                onDialogDismissed(di)
            }
        // A null owner counts as not the owner.
        if (velveRex.owner == true) {
            builder.setNegativeButton(
                R.string.user_already_in_active_meeting_end_for_all_and_join_action
            ) { di, i -> onEndForAllClicked( di, i, meetingsHandler2) }
        }
        val mUserAlreadyInMeetingDialog = builder.create()
        mUserAlreadyInMeetingDialog.setOnShowListener { di ->
            di.let { _ ->
                ActivityUtils.applyDialogTypeface(mUserAlreadyInMeetingDialog, context)
            }
        }
        mUserAlreadyInMeetingDialog.show()
    }

    // Runs on every close of the user dialog, including after a button press.
    private fun onDialogDismissed(di: DialogInterface) {
        di.dismiss()
            actionLiveData.postValue(MeetingPromptAction.DISMISS)
    }

    // Ends the current meeting for everyone and posts JOIN_NEW_MEETING once the current meeting
    // becomes null.
    private fun endForAllAndJoin( meetingsHandler2: MeetingsHandler2) {
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.ACTIVITIES, "AlreadyHasVelveRexHandler:endForAllAndJoin")
        val context = activityRef.get()
        context ?: return
        // The observer is registered before the meeting is ended so the null emission is not
        // missed; the current non-null value it receives on registration is ignored.
        observeOnce(meetingsHandler2.currentMeetingLiveData, context, { meeting: VelveRex? ->
            if (meeting == null) {
                actionLiveData.postValue(MeetingPromptAction.JOIN_NEW_MEETING)
            }
        })
        // If no meeting is current, the call is skipped, and once the activity is started the
        // observer gets the null value and posts JOIN_NEW_MEETING.
        meetingsHandler2.currentMeetingLiveData.value?.endMeetingForAll()
    }

    private fun leaveAndJoin( meetingsHandler2: MeetingsHandler2, action: MeetingPromptAction) {
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.ACTIVITIES, "AlreadyHasVelveRexHandler:leaveAndJoin")
        val context = activityRef.get()
        context ?: return
        // Same pattern as endForAllAndJoin: wait for null, then post the given action, such as
        // JOIN_MY_ACTIVE_ROOM or START_NEW_MEETING.
        observeOnce(meetingsHandler2.currentMeetingLiveData, context, { meeting: VelveRex? ->
            if (meeting == null) {
              actionLiveData.postValue(action)
            }
        })
        // Leaving is what should drive currentMeetingLiveData to null and fire the observer above.
        meetingsHandler2.currentMeetingLiveData.value?.leaveMeeting()
    }

    private fun observeOnce(
        data: LiveData<VelveRex>,
        owner: LifecycleOwner,
        observer: Observer<VelveRex?>
    ) {
        // The wrapper removes itself after the first null, so each call yields at most one
        // callback.
        data.observe(owner, SingleShotObserver(observer, data))
    }

    // Forwards only a null value, then stops observing
    private class SingleShotObserver(
        private val observer: Observer<VelveRex?>,
        private val data: LiveData<VelveRex>
    ) : Observer<VelveRex?> {

        /**
         * Non-null values are ignored. For the sequence meeting, meeting, null, the wrapped
         * observer runs once with null and is then detached, so later nulls post nothing.
         */
        override fun onChanged(value: VelveRex?) {
            value ?: run {
                observer.onChanged(value)
                data.removeObserver(this)
            }
        }
    }

    //region Private methods

    private fun onCancelClicked( di: DialogInterface, i: Int) {
        // Closing here also fires the dismiss listener, which posts DISMISS after CANCEL.
        di.dismiss()
        actionLiveData.postValue(MeetingPromptAction.CANCEL)
    }

    // Delegates to endForAllAndJoin; the AlertDialog closes itself after the click.
    private fun onEndForAllClicked( di: DialogInterface, i: Int, meetingsHandler2: MeetingsHandler2) {
        endForAllAndJoin(meetingsHandler2)
    }

    // The user wants to leave the other  meeting at this address and join the new meeting.
    private fun onJoinNewMeetingClicked( di: DialogInterface, meetingsHandler2: MeetingsHandler2) {
        // JOIN_NEW_MEETING is posted only after the other meeting has been left.
        leaveAndJoin(meetingsHandler2, MeetingPromptAction.JOIN_NEW_MEETING)
    }

    //endregion
    fun getActionLiveData(): MutableLiveData<MeetingPromptAction> {
        // Returns the mutable instance itself, not a read-only view.
        return actionLiveData
    }

    // Shows the room dialog if a room meeting is given, else the dialog for the current active meeting
    fun showAlreadyInMeetingDialog(
        myRoomMeetingAtAddress: MeetingWithParticipants?,
        meetingsHandler2: MeetingsHandler2
    )
    {
        LoggerProvider.getLogger()
            .logDebugMessage(LogCategory.ACTIVITIES,"AlreadyHasVelveRexHandler:showAlreadyInMeetingDialog()")
            // A given room meeting takes priority over the current meeting.
            if (myRoomMeetingAtAddress != null) {
                showMyRoomActiveDialog(myRoomMeetingAtAddress, meetingsHandler2)
            } else {
                val velveRex: VelveRex? = meetingsHandler2.currentMeetingLiveData.value
                // If there is neither a room meeting nor a current meeting, no dialog is shown and
                // no action is posted.
                if (velveRex != null) {
                    showUserAlreadyInMeetingDialog(velveRex, meetingsHandler2)
                }
            }
        }


}
