/*
 * Runs every meeting start or join through one shared check of connectivity and audio ownership,
 * then hands a provider action to the MeetingsHandler2, opens VelveRexTabsActivity and logs the
 * step. Each of the four open entry points calls buildErrorDialog first and returns its dialog as
 * is if one was built. In that case no action is created while offline or while GSM or Calls owns
 * the audio. Every entry point then runs the same sequence: build the action, start it on the
 * handler, launch the activity and log. The class keeps no state of its own; everything comes from
 * singletons and arguments.
 */
package app.launch

import app.account.AudioOwnerManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.DialogFragment
import com.vocalocity.Administration.R
import com.solvidor.timetocall.SolvidorMobile
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity
import com.solvidor.timetocall.ui.GeneralDialogFragment
import app.logging.Logger2
import app.logging.LoggerProvider
import meetings.MeetingsHandler2
import app.net.logging.NetworkStateManager
import provider.AnswerMeetingAction
import provider.CreateMeetingWithParticipantsAction
import provider.CreateTempRoomMeetingAction
import provider.JoinMeetingWithTokenAction
import provider.JoinRoomTokenAction

/**
 * Each entry point returns an error dialog for the caller to show when a precondition fails, or
 * null once the meeting action was executed and VelveRexTabsActivity started.
 */
open class MeetingJoiner {
    /**
     * The checks run in a fixed order and only the first one that fails yields a dialog: offline
     * beats a GSM owner, which beats a Calls owner. For example, being offline during a GSM call
     * shows only the no-connection dialog. Null means every check passed.
     */
    private fun buildErrorDialog(context: Context): DialogFragment? {
        var errorDialog: DialogFragment? = null
        if (!NetworkStateManager.getInstance()
                .isOnline()
        ) {
            // All three dialogs share the same OK label and pass null for the last two arguments.
            errorDialog = GeneralDialogFragment.newInstance(
                context.getString(R.string.meeting_launcher_no_connection_error_dialog_title),
                context.getString(R.string.meeting_launcher_no_connection_error_dialog_text),
                context.getString(R.string.meeting_launcher_error_dialog_ok),
                null,
                null
            )
        } else if (AudioOwnerManager.getInstance().isGsmOwner()) {
            // Reached only when the device is online.
            errorDialog = GeneralDialogFragment.newInstance(
                context.getString(R.string.meeting_launcher_gsm_error_dialog_title),
                context.getString(R.string.meeting_launcher_gsm_error_dialog_text),
                context.getString(R.string.meeting_launcher_error_dialog_ok),
                null,
                null
            )
        } else if (AudioOwnerManager.getInstance()
                .getCurrentOwner().owner == AudioOwnerManager.AudioOwner.Calls
        ) {
            // Reached only when online and GSM does not own the audio; the owner field of the
            // current owner is compared with AudioOwner.Calls.
            errorDialog = GeneralDialogFragment.newInstance(
                context.getString(R.string.meeting_launcher_torsarix_call_error_dialog_title),
                context.getString(R.string.meeting_launcher_torsarix_call_error_dialog_text),
                context.getString(R.string.meeting_launcher_error_dialog_ok),
                null,
                null
            )
        }
        return errorDialog
    }

    /**
     * Starts a new meeting in a temporary room; videoEnabled is handed to the action unchanged.
     */
    open fun createMeetingInTempRoom(
        context: Context,
        meetingsHandlerApi: MeetingsHandler2,
        videoEnabled: Boolean
    ): DialogFragment? {
        // Returning early keeps both the handler and the activity untouched when any check fails.
        var dialog = buildErrorDialog(context)
        if (dialog != null) {
            return dialog
        }

        // The action receives the SolvidorMobile singleton together with the same handler it is
        // then started on.
        val action = CreateTempRoomMeetingAction(
            SolvidorMobile.getInstance(),
            meetingsHandlerApi,
            videoEnabled
        )
        // The handler receives the action before the activity is opened.
        meetingsHandlerApi.startMeeting(action)
        context.startActivity(Intent(context, VelveRexTabsActivity::class.java))
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingLauncher:createMeetingInTempRoom()"
        )
        return null
    }

    /**
     * Participants may contain null entries; the list is passed through as is and only its size is
     * logged.
     */
    open fun createMeetingWithParticipants(
        context: Context,
        meetingsHandlerApi: MeetingsHandler2,
        participants: List<String?>
    ): DialogFragment? {
        var dialog = buildErrorDialog(context)
        if (dialog != null) {
            return dialog
        }

        val action = CreateMeetingWithParticipantsAction(
            SolvidorMobile.getInstance(), meetingsHandlerApi,
            participants
        )
        meetingsHandlerApi.startMeeting(action)
        context.startActivity(Intent(context, VelveRexTabsActivity::class.java))
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingLauncher:createMeetingWithParticipants() participants.size = " + participants.size
        )
        return null
    }

    /**
     * Token and room name are required; only displayName decides which of the two action types is
     * built.
     */
    open fun joinWithRoomToken(
        token: String, roomName: String, context: Context, meetingsHandlerApi: MeetingsHandler2,
        displayName: String?
    ): DialogFragment? {
        var dialog = buildErrorDialog(context)
        if (dialog != null) {
            return dialog
        }

        // Without a display name the room is joined with the token and room name only
        val action = if (displayName != null) {
            // The only branch that carries displayName, as the fifth argument.
            JoinMeetingWithTokenAction(
                SolvidorMobile.getInstance(), meetingsHandlerApi,
                token, roomName, displayName
            )
        } else {
            JoinRoomTokenAction(
                SolvidorMobile.getInstance(), meetingsHandlerApi,
                token, roomName
            )
        }
        meetingsHandlerApi.startMeeting(action)
        context.startActivity(Intent(context, VelveRexTabsActivity::class.java))
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.ACTIVITIES, "MeetingLauncher:joinWithRoomToken()"
        )
        return null
    }

    /**
     * Answers an existing meeting by session id; unlike joinWithRoomToken, a null displayName does
     * not change the action type and is passed straight to AnswerMeetingAction.
     */
    open fun joinWithSessionId(
        sessionId: String,
        displayName: String?,
        context: Context,
        meetingsHandlerApi: MeetingsHandler2
    ): DialogFragment? {
        var dialog = buildErrorDialog(context)
        if (dialog != null) {
            return dialog
        }

        val action = AnswerMeetingAction(
            SolvidorMobile.getInstance(), meetingsHandlerApi,
            sessionId, displayName
        )
        meetingsHandlerApi.startMeeting(action)
        context.startActivity(Intent(context, VelveRexTabsActivity::class.java))
        // The session id is written to the info log in full.
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.ACTIVITIES, "MeetingLauncher:joinWithSessionId() "
                    + "sessionId = " + sessionId
        )
        // Null tells the caller that no dialog needs to be shown.
        return null
    }
}
