/*
 * Picks the participants of a meeting record whose state is JOINED or JOINING, keeping their
 * original order.
 */
package app.common

import app.meetings.db.MeetingWithParticipants
import app.meetings.db.ParticipantRecord
import com.solvidor.meetings.db.ParticipantState as ParticipantState2

object ParticipantFilter {

    fun getActiveParticipants(record: MeetingWithParticipants): List<ParticipantRecord> =
        record.participants.filter {
            it.state == ParticipantState2.JOINED || it.state == ParticipantState2.JOINING
        }

}
