/*
 * Room entity for one participant of one meeting. The unique (session_id, participant_id) index is
 * what lets ParticipantDao's ignored insert signal an existing participant. The foreign key
 * deletes a meeting's participants when their meeting row is deleted. Equality ignores the
 * generated row id.
 */
package app.meetings.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.solvidor.meetings.db.ParticipantState
import com.solvidor.meetings.db.ParticipantType

@Entity(
    tableName = "participants",
    indices = [Index(
        value = ["session_id", "participant_id"],
        unique = true
    )], foreignKeys = [ForeignKey(
        entity = MeetingRecord::class,
        parentColumns = ["session_id"],
        childColumns = ["session_id"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class ParticipantRecord(
    @ColumnInfo(name = "participant_id")
    val participantId: String?,

    @ColumnInfo(name = "display_name")
    val displayName: String?,

    @ColumnInfo(name = "state")
    val state: ParticipantState?,

    @ColumnInfo(name = "type")
    val type: ParticipantType?,

    @ColumnInfo(name = "session_id")
    val sessionId: String
) {

    /**
     * Left at 0 so that Room assigns the next id on insert.
     */
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var recordId: Int = 0

    /**
     * A fresh record and its stored copy with a new recordId still compare equal, since only the
     * five column values are checked.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ParticipantRecord

        if (participantId != other.participantId) return false
        if (displayName != other.displayName) return false
        if (state != other.state) return false
        if (type != other.type) return false
        if (sessionId != other.sessionId) return false

        return true
    }

    /**
     * sessionId is left out of the hash. This still agrees with equals, but records that differ
     * only by session share a hash.
     */
    override fun hashCode(): Int {
        var result = participantId?.hashCode() ?: 0
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

}
