package provider

import android.content.Context
import meeting.session.VelveRex
import meetings.MeetingsHandler2

/*
 * The meeting a user starts or joins, as MeetingsHandler2.startMeeting receives it: each action
 * builds the VelveRex for its case. A join is connected by the meeting screen
 * (VelveRexTabsActivity); a new meeting or room is requested here.
 */

/** Starts a meeting in a new temporary room; videoEnabled is the room's isMobileWebSupported flag. */
class CreateTempRoomMeetingAction(
    private val context: Context,
    private val meetingsHandler: MeetingsHandler2,
    private val videoEnabled: Boolean
) : ComponentProvider {
    override fun getVelveRex(): VelveRex =
        VelveRex(false, context, meetingsHandler).also { it.createTempRoom(videoEnabled) }
}

/** Starts a meeting and invites the given participants once it exists. */
class CreateMeetingWithParticipantsAction(
    private val context: Context,
    private val meetingsHandler: MeetingsHandler2,
    private val participants: List<String?>
) : ComponentProvider {
    override fun getVelveRex(): VelveRex =
        VelveRex(false, context, meetingsHandler).also { it.createMeeting(participants.filterNotNull().toTypedArray()) }
}

/** Joins a room by its PIN or token as a guest with the given display name. */
class JoinMeetingWithTokenAction(
    private val context: Context,
    private val meetingsHandler: MeetingsHandler2,
    private val token: String,
    private val roomName: String,
    private val displayName: String
) : ComponentProvider {
    override fun getVelveRex(): VelveRex =
        VelveRex(true, context, meetingsHandler).also {
            it.pinCode = token
            it.accountName = roomName
            it.displayName = displayName
        }
}

/** Joins a room by its PIN or token as the signed-in user. */
class JoinRoomTokenAction(
    private val context: Context,
    private val meetingsHandler: MeetingsHandler2,
    private val token: String,
    private val roomName: String
) : ComponentProvider {
    override fun getVelveRex(): VelveRex =
        VelveRex(false, context, meetingsHandler).also {
            it.pinCode = token
            it.accountName = roomName
        }
}

/** Joins a running session (an invitation that was answered, or the user's own room's session). */
class AnswerMeetingAction(
    private val context: Context,
    private val meetingsHandler: MeetingsHandler2,
    private val sessionId: String,
    private val title: String?
) : ComponentProvider {
    override fun getVelveRex(): VelveRex =
        VelveRex(false, context, meetingsHandler).also {
            it.setSessionIdIfAbsent(sessionId)
            it.accountName = title
        }
}
