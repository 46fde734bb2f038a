/*
 * Stores participants with an insert-or-update. A plain insert that ignores conflicts runs first,
 * and only when it is skipped are the existing row's name, state and type rewritten. The conflict
 * comes from the unique (session_id, participant_id) index on participants.
 */
package app.meetings.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.solvidor.meetings.db.ParticipantState
import com.solvidor.meetings.db.ParticipantType

@Dao
abstract class ParticipantDao {

    /**
     * Runs as one transaction, so no other write can slip between the insert and the update.
     */
    @Transaction
    open fun upsertParticipant(sessionId: String, participant: ParticipantRecord) {
        // Room returns -1 when the IGNORE strategy skips the row. For example, a second call for
        // the same session and participant gets -1 and falls through to the update.
        val id = insertParticipant(participant)
        if (id == -1L) {
            updateParticipant(
                sessionId,
                participant.participantId,
                participant.displayName,
                participant.state,
                participant.type
            )
        }
    }

    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertParticipant(participant: ParticipantRecord): Long

    @Transaction
    @Query("UPDATE participants SET display_name = :displayName, type = :type, state = :state WHERE (session_id = :sessionId AND participant_id = :participantId)")
    abstract fun updateParticipant(
        sessionId: String,
        participantId: String?,
        displayName: String?,
        state: ParticipantState?,
        type: ParticipantType?
    )

}
