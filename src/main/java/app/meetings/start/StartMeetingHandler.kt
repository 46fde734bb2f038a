/*
 * Drives the start-a-meeting flow from a screen. It checks for the user's own room or an active
 * meeting, asks the user what to do through AlreadyHasVelveRexHandler, and then opens the active
 * meeting screen, joins the room or creates a new meeting. The activity is held weakly, so each
 * step quietly stops if the activity is gone. Each path that gets no dialog back from
 * MeetingJoiner completes the shared subject; when a dialog comes back, it is shown and the
 * subject stays open. startOrJoin is a second entry point that creates a meeting in a temporary
 * room, prompting first if a meeting is active.
 */
package app.meetings.start

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.analytics2.AnalyticsTracker
import app.chat.OverridableLoader
import app.launch.MeetingJoiner
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.meeting.conflict.AlreadyHasVelveRexHandler
import app.meeting.conflict.MeetingPromptAction
import app.meetings.db.MeetingWithParticipants
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity
import meeting.session.VelveRex
import meetings.MeetingsHandler
import meetings.room.RoomFetcher
import schedulers.SchedulerProvider
import subjects.ValueSubject
import java.lang.ref.WeakReference
import java.util.HashMap

class StartMeetingHandler(
    activity: FragmentActivity?,
    private val contactsHashToInvite: List<String>,
    private val analyticsSource: String
) {
    /**
     * Held weakly so that this handler does not keep the activity from being collected; every use
     * must handle a null result.
     */
    private var activityRef = WeakReference<FragmentActivity>(activity)
    /**
     * load() is called afresh at each use rather than being cached in a field.
     */
    private val meetingsHandlerGetter: OverridableLoader<MeetingsHandler> =
        MeetingsHandlerProvider()
    private val meetingJoiner = MeetingJoiner()
    /**
     * Only ever completed, never given a value or an error; startMeeting hands it to callers so
     * they can learn when the flow ends.
     */
    private val completionSubject: ValueSubject<Nothing?> = ValueSubject.create()

    /**
     * Asks MeetingJoiner to create a meeting in a temporary room, passing the MeetingsHandler
     * object directly; a returned dialog is shown, otherwise the flow completes and the placement
     * is reported with the caller's on-net flag.
     */
    private fun showErrorDialog(activity: FragmentActivity, isPrivate: Boolean, isOnNet: Boolean) {
        val errorDialog =
            meetingJoiner.createMeetingInTempRoom(activity, MeetingsHandler, isPrivate)

        if (errorDialog != null) {
            errorDialog.show(activity.supportFragmentManager, ERROR_DIALOG_TAG)
        } else {
            completionSubject.onComplete()
            reportMeetingsPlace(isOnNet)
        }
    }

    /**
     * Joins the fetched room by its session id. A returned dialog leaves completion pending, and
     * no analytics event is sent on this path.
     */
    private fun joinMyRoomMeeting(sessionId: String, roomName: String?) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "StartMeetingHandler:joinMyRoomMeeting sessionId = $sessionId roomName = $roomName"
        )
        val activity = activityRef.get() ?: return

        val meetingsHandler = meetingsHandlerGetter.load()
        val dialog = meetingJoiner.joinWithSessionId(
            sessionId,
            roomName, activity, meetingsHandler
        )
        if (dialog != null) {
            dialog.show(activity.supportFragmentManager, ERROR_DIALOG_TAG)
        } else {
            completionSubject.onComplete()
        }
    }

    /**
     * Only opens the active meeting tabs screen and completes; it does not change the meeting
     * itself.
     */
    private fun openVelveRex() {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "StartMeetingHandler:openVelveRex()"
        )
        val activity = activityRef.get() ?: return

        val intent = Intent(activity, VelveRexTabsActivity::class.java)
        activity.startActivity(intent)
        completionSubject.onComplete()
    }

    /**
     * Sends a "Meetings - Place" event. For example, three invitees with isOnNet true give Number
     * of Invitees 3 and Contact Type "Onnet".
     */
    private fun reportMeetingsPlace(isOnNet: Boolean) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "StartMeetingHandler:reportMeetingsPlace source = $analyticsSource"
        )
        val params: MutableMap<String, Any> = HashMap()
        params["Source"] = analyticsSource
        params["Number of Invitees"] = contactsHashToInvite.size
        val accountType = if (isOnNet) "Onnet" else "Offnet"
        params["Contact Type"] = accountType
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Place", params)
    }

    /**
     * Creates a meeting that invites contactsHashToInvite and always reports it as on-net, whereas
     * the temporary-room path uses the caller's flag.
     */
    private fun startNewMeeting() {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "StartMeetingHandler:startNewMeeting()"
        )
        val activity = activityRef.get() ?: return

        val meetingsHandler = meetingsHandlerGetter.load()
        val dialog =
            meetingJoiner.createMeetingWithParticipants(activity, meetingsHandler, contactsHashToInvite)
        if (dialog != null) {
            dialog.show(activity.supportFragmentManager, ERROR_DIALOG_TAG)
        } else {
            completionSubject.onComplete()
            reportMeetingsPlace(true)
        }
    }

    /**
     * Returns the subject at once. The room fetch runs asynchronously and its result is handled on
     * the main thread, so callers must subscribe to learn when the flow finishes.
     */
    fun startMeeting(): ValueSubject<Nothing?> {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "StartMeetingHandler:startMeeting()"
        )
        val meetingsHandler = meetingsHandlerGetter.load()
        RoomFetcher(meetingsHandler).fetchCurrentRoom()
            .observeOn(SchedulerProvider.mainThread()).subscribe { meetingWithParticipantsOptional ->
                val myRoomMeeting: MeetingWithParticipants? =
                    if (meetingWithParticipantsOptional.isPresent) meetingWithParticipantsOptional.get() else null
                // A prompt is needed if the user has their own room or the handler already has a
                // current meeting; otherwise a new meeting starts straight away.
                if (myRoomMeeting != null || meetingsHandlerGetter.load().currentMeetingLiveData.value != null) {
                    // If the activity is gone by the time the fetch returns, nothing happens and
                    // the subject is not completed.
                    val activity = activityRef.get() ?: return@subscribe
                    val alreadyHasMeetingHandler = AlreadyHasVelveRexHandler(activity)
                    // The observer is bound to the activity's lifecycle, so the user's choice is
                    // only handled while the activity is active.
                    alreadyHasMeetingHandler.getActionLiveData().observe(activity) { action ->
                        when (action) {
                            MeetingPromptAction.OPEN_MEETING -> openVelveRex()
                            // Joining needs a fetched room meeting; if only an active meeting
                            // caused the prompt, this choice does nothing.
                            MeetingPromptAction.JOIN_MY_ACTIVE_ROOM -> myRoomMeeting?.meetingRecord?.let {
                                joinMyRoomMeeting(
                                    it.sessionId,
                                    it.roomDisplayName
                                )
                            }
                            // Both new-meeting choices lead to the same creation path.
                            MeetingPromptAction.START_NEW_MEETING, MeetingPromptAction.JOIN_NEW_MEETING -> startNewMeeting()
                            else -> {
                            }
                        }
                    }
                    // The room meeting passed here may be null when only an active meeting caused
                    // the prompt.
                    alreadyHasMeetingHandler.showAlreadyInMeetingDialog(
                        myRoomMeeting,
                        meetingsHandlerGetter.load()
                    )
                } else {
                    startNewMeeting()
                }
            }
        return completionSubject
    }

    /**
     * With no current meeting it goes straight to creating the temporary-room meeting; otherwise
     * it prompts, and only JOIN_NEW_MEETING continues to that creation. It returns nothing, but
     * its paths still complete the shared subject.
     */
    fun startOrJoin(isOnNet: Boolean, isPrivate: Boolean) {
        val velveRex: VelveRex? = meetingsHandlerGetter.load().currentMeetingLiveData.value
        val activity = activityRef.get() ?: return
        if (velveRex == null) {
            showErrorDialog(activity, isPrivate, isOnNet)
        } else {
            val alreadyHasMeetingHandler = AlreadyHasVelveRexHandler(activity)
            alreadyHasMeetingHandler.getActionLiveData().observe(
                activity
            ) { action ->
                when (action) {
                    MeetingPromptAction.JOIN_NEW_MEETING -> {
                        showErrorDialog(activity, isPrivate, isOnNet)
                    }
                    else -> {
                    }
                }
            }
            // No room meeting is passed, so the prompt is based on the active meeting alone.
            alreadyHasMeetingHandler.showAlreadyInMeetingDialog(
                null,
                meetingsHandlerGetter.load()
            )
        }

    }

    /**
     * Each load returns the MeetingsHandler object.
     */
    private class MeetingsHandlerProvider : OverridableLoader<MeetingsHandler>() {
        override fun load(): MeetingsHandler {
            return MeetingsHandler
        }
    }

    companion object {
        /**
         * Tag under which every dialog from this handler is added to the fragment manager.
         */
        private const val ERROR_DIALOG_TAG = "START_MEETING_HANDLER_ERROR_DIALOG"
    }
}
