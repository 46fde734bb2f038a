package app.common

import app.meetings.db.MeetingWithParticipants
import app.meetings.db.ParticipantRecord
import com.solvidor.meetings.db.ParticipantState2

object ParticipantFilter {

    fun MeetingWithParticipants.getActiveParticipants(): List<ParticipantRecord> =
        this.participants.filter {
            it.state == ParticipantState2.JOINED || it.state == ParticipantState2.JOINING
        }

}
