/*
 * Room data access for the meetings table. Reads return each meeting together with its participant
 * rows. Paged factories cover the full list, the missed/declined list and their searches, and
 * plain queries return active, unread or single meetings. Status is matched against CallOutcome
 * ordinals, which the default parameters bind to Missed and Declined. saveMeetingRecord combines
 * an ignoring insert with a full update, inside one transaction, to upsert by session_id.
 */
package app.meetings.db

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.solvidor.meetings.db.CallOutcome

@Dao
abstract class MeetingDao {

    @Transaction
    @Query("SELECT * FROM meetings  WHERE (status = :missedStatus OR status = :declinedStatus) AND is_active = 0 ORDER BY start_time DESC")
    abstract fun getMissedMeetingsFactory(
        missedStatus: Int = CallOutcome.Missed.ordinal,
        declinedStatus: Int = CallOutcome.Declined.ordinal
    ): DataSource.Factory<Int, MeetingWithParticipants>

    /**
     * phrase is used as a LIKE pattern, so callers must add wildcards: "%abc%" matches a
     * substring, while "abc" alone matches the whole value only. pin_code is numeric but is
     * matched by LIKE as well.
     */
    @Transaction
    @Query("SELECT * FROM meetings WHERE ((status = :missedStatus OR status = :declinedStatus) AND (room_display_name LIKE :phrase OR pin_code LIKE :phrase)) AND is_active = 0 ORDER BY start_time DESC")
    abstract fun searchMissedMeetings(
        phrase: String,
        missedStatus: Int = CallOutcome.Missed.ordinal,
        declinedStatus: Int = CallOutcome.Declined.ordinal
    ): DataSource.Factory<Int, MeetingWithParticipants>

    /**
     * Unlike the paged lists, results are ordered oldest first.
     */
    @Transaction
    @Query("SELECT * FROM meetings WHERE ((status = :missedStatus OR status = :declinedStatus) AND is_read = 0 AND is_active = 0) ORDER BY start_time")
    abstract fun getUnreadMissedMeetings(
        missedStatus: Int = CallOutcome.Missed.ordinal,
        declinedStatus: Int = CallOutcome.Declined.ordinal
    ): List<MeetingWithParticipants>

    /**
     * There is no is_active filter here, so active missed or declined rows are marked read too,
     * even though getUnreadMissedMeetings never returns them.
     */
    @Transaction
    @Query("UPDATE meetings SET is_read = 1 WHERE ((status = :missedStatus OR status = :declinedStatus) AND is_read = 0)")
    abstract fun markAllUnreadMissedMeetingsAsRead(
        missedStatus: Int = CallOutcome.Missed.ordinal,
        declinedStatus: Int = CallOutcome.Declined.ordinal
    )

    @Transaction
    @Query("SELECT * FROM meetings ORDER BY start_time DESC")
    abstract fun getAllMeetingsFactory(): DataSource.Factory<Int, MeetingWithParticipants>

    @Transaction
    @Query("SELECT * FROM meetings WHERE (room_display_name LIKE :phrase OR pin_code LIKE :phrase) ORDER BY start_time DESC")
    abstract fun searchMeetings(phrase: String): DataSource.Factory<Int, MeetingWithParticipants>

    /**
     * Returns null when no row matches. The unique index on session_id allows at most one match.
     */
    @Transaction
    @Query("SELECT * FROM meetings WHERE session_id = :sessionId")
    abstract fun getMeetingBySessionId(sessionId: String): MeetingWithParticipants?

    @Transaction
    @Query("SELECT * FROM meetings WHERE room_name = :roomName AND is_active = 1")
    abstract fun getVelveRexByRoomName(roomName: String): MeetingWithParticipants?

    @Transaction
    @Query("SELECT * FROM meetings WHERE is_active = 1")
    abstract fun getActiveMeetings(): List<MeetingWithParticipants>

    /**
     * With IGNORE, a duplicate session_id makes the insert return -1 instead of throwing.
     * saveMeetingRecord relies on this.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Transaction
    abstract fun insertMeeting(meetingRecord: MeetingRecord): Long

    @Transaction
    @Query("UPDATE meetings SET " +
            "room_name = :roomName, " +
            "room_display_name = :roomDisplayName, " +
            "start_time = :startTime, " +
            "end_time = :endTime, " +
            "is_active = :isActive, " +
            "pin_code = :pinCode, " +
            "messaging_id = :messagingId, " +
            "session_owner = :sessionOwner, " +
            "status = :status, " +
            "is_read = :isRead " +
            "WHERE session_id = :sessionId")
    /**
     * Overwrites every listed column, so a null argument writes NULL. room_type and the local id
     * are never changed by this update.
     */
    abstract fun updateMeeting(
        sessionId: String,
        roomName: String?,
        roomDisplayName: String?,
        startTime: Long?,
        endTime: Long?,
        isActive: Boolean?,
        pinCode: Int?,
        messagingId: String?,
        sessionOwner: String?,
        status: CallOutcome?,
        isRead: Boolean?
    )

    /**
     * The update targets the sessionId argument, not meetingRecord.sessionId. A conflicting row
     * therefore keeps its room_type, and nullable fields in meetingRecord replace stored values.
     */
    @Transaction
    open fun saveMeetingRecord(sessionId: String, meetingRecord: MeetingRecord) {
        // Insert the meeting, do nothing on conflict
        val rowId = insertMeeting(meetingRecord)

        // If insertion was ignored (i.e., conflict occurred), update the existing record
        if (rowId == -1L) {
            updateMeeting(
                sessionId = sessionId,
                roomName = meetingRecord.roomName,
                roomDisplayName = meetingRecord.roomDisplayName,
                startTime = meetingRecord.startTime,
                endTime = meetingRecord.endTime,
                isActive = meetingRecord.active,
                pinCode = meetingRecord.pinCode,
                messagingId = meetingRecord.messagingId,
                sessionOwner = meetingRecord.sessionOwner,
                status = meetingRecord.status,
                isRead = meetingRecord.read
            )
        }
    }
}
