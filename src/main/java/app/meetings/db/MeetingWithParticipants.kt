/*
 * Room result holder that pairs a meeting's embedded columns with every participant row sharing
 * its session_id. Equality, hashing and toString cover both parts.
 */
package app.meetings.db

import androidx.room.Embedded
import androidx.room.Relation

data class MeetingWithParticipants(

    @Embedded
    var meetingRecord: MeetingRecord? = null,

    @Relation(
        entityColumn = "session_id",
        parentColumn = "session_id")
    var participants: MutableList<ParticipantRecord> = ArrayList()

) {

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other == null || other::class.java != MeetingWithParticipants::class.java) return false

        other as MeetingWithParticipants

        if (meetingRecord != other.meetingRecord) return false
        // Lists compare element by element in order, so the same participants in a different order
        // are not equal.
        if (participants != other.participants) return false

        return true
    }

    override fun hashCode(): Int {
        var result = meetingRecord?.hashCode() ?: 0
        result = 31 * result + participants.hashCode()
        return result
    }

    override fun toString(): String {
        return "meeting = $meetingRecord , participants = $participants"
    }
}
