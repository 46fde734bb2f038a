/*
 * Groups a meeting record with its participants, already ordered by the participants' own
 * comparison, and works out the joined, joining or left subset once at construction. Equality and
 * hash code use only the meeting and the participant set, so the two derived lists never affect
 * them.
 */
package app.meeting.conflict

import com.solvidor.meetings.db.ParticipantState as ParticipantState2
import java.util.SortedSet
import app.meetings.db.MeetingRecord

class MeetingHistoryWithParticipants(
    val meeting: MeetingRecord?,
    val participants: SortedSet<MeetingHistoryParticipant>
) {

    val activeParticipants: List<MeetingHistoryParticipant> = participants.filter {
        it.state == ParticipantState2.JOINED
                || it.state == ParticipantState2.JOINING
                || it.state == ParticipantState2.LEFT
    }

    /**
     * Every participant in set order, followed by the active ones again, so each active
     * participant occurs twice.
     */
    val mergedParticipants: List<MeetingHistoryParticipant> = participants.toList() + activeParticipants

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingHistoryWithParticipants) return false

        if (meeting != other.meeting) return false
        if (participants != other.participants) return false

        return true
    }

    override fun hashCode(): Int {
        var result = meeting?.hashCode() ?: 0
        result = 31 * result + participants.hashCode()
        return result
    }

    override fun toString(): String {
        return "MeetingHistoryWithParticipants(" +
                "meeting=$meeting, " +
                "participants=$participants" +
                ")"
    }
}
