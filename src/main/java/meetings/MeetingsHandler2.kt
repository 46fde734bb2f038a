package meetings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import app.meetings.db.MeetingWithParticipants
import com.solvidor.meetings.network.responses.Room
import io.reactivex.subjects.PublishSubject
import meeting.session.VelveRex
import provider.ComponentProvider

/**
 * What the meeting screens and helpers need from the meetings handler: the running meeting, the
 * stored meetings and the user's room. MeetingsHandler is the one implementation.
 */
interface MeetingsHandler2 {
    var openTokApiKey: String

    /** Whether a meeting of this user is active (from the meetings sync). */
    val velveRexLiveData: MutableLiveData<Boolean>

    /** The meeting this device is in, or null. */
    val currentMeetingLiveData: MutableLiveData<VelveRex>

    /** Emits true when an unread missed meeting is stored, false once they are purged. */
    val getHasVelveRexFlow: PublishSubject<Boolean>

    val shouldShowCameraError: Boolean

    fun startMeeting(action: ComponentProvider)

    fun setShouldShowCameraError(show: Boolean)

    fun syncMeetings()

    fun refreshIfNeeded()

    fun getMyRoom(): Room?

    fun getMeetingBySessionId(sessionId: String): MeetingWithParticipants?

    fun getMyRoomMeeting(): MeetingWithParticipants?

    /** The unread missed meetings, oldest first (the missed-meetings notifications and badge). */
    fun getMeetings(): List<MeetingWithParticipants>?

    fun getMeetingsPaged(query: String?): LiveData<PagedList<MeetingWithParticipants>>?

    fun searchMeetings(query: String?): LiveData<PagedList<MeetingWithParticipants>>?

    /** The running meeting connected or ended. */
    fun onMeetingStateChanged()

    /** A guest's participant was created for the running meeting. */
    fun onGuestParticipantCreated()

    /** The running meeting's camera was switched. */
    fun setCameraCycled(cycled: Boolean)
}
