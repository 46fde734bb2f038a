package app.meetings.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.solvidor.meetings.db.CallOutcome
import com.solvidor.meetings.db.RoomType

/**
 * Duplicate session_id values violate this index, which triggers MeetingDao's ignoring insert.
 */
@Entity(
    tableName = "meetings",
    indices = [
        Index(
            unique = true,
            value = ["session_id"]
        )
    ]
)
data class MeetingRecord(

    @ColumnInfo(name = "session_id")
    val sessionId: String,

    @ColumnInfo(name = "room_name")
    val roomName: String?,

    @ColumnInfo(name = "room_display_name")
    val roomDisplayName: String?,

    @ColumnInfo(name = "start_time")
    val startTime: Long?,

    @ColumnInfo(name = "end_time")
    val endTime: Long?,

    @ColumnInfo(name = "is_active")
    val active: Boolean?,

    @ColumnInfo(name = "pin_code")
    val pinCode: Int?,

    @ColumnInfo(name = "messaging_id")
    val messagingId: String?,

    @ColumnInfo(name = "session_owner")
    val sessionOwner: String?,

    @ColumnInfo(name = "room_type")
    val roomType: RoomType?,

    @ColumnInfo(name = "status")
    val status: CallOutcome?,

    @ColumnInfo(name = "is_read")
    val read: Boolean?,

    ) {
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var localId: Int = 0

    /**
     * Compares all twelve constructor properties and excludes localId. Two rows with different ids
     * but identical content are equal.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other == null || other::class.java != MeetingRecord::class.java) return false

        other as MeetingRecord

        if (sessionId != other.sessionId) return false
        if (roomName != other.roomName) return false
        if (roomDisplayName != other.roomDisplayName) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (active != other.active) return false
        if (pinCode != other.pinCode) return false
        if (messagingId != other.messagingId) return false
        if (sessionOwner != other.sessionOwner) return false
        if (roomType != other.roomType) return false
        if (status != other.status) return false
        if (read != other.read) return false

        return true
    }

    /**
     * Combines the same fields as equals in a 31-multiplier chain, so equal records hash equally.
     * A null field adds 0, and pinCode is used directly because an Int's hash is its own value.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + (roomName?.hashCode() ?: 0)
        result = 31 * result + (roomDisplayName?.hashCode() ?: 0)
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + (active?.hashCode() ?: 0)
        result = 31 * result + (pinCode ?: 0)
        result = 31 * result + (messagingId?.hashCode() ?: 0)
        result = 31 * result + (sessionOwner?.hashCode() ?: 0)
        result = 31 * result + (roomType?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (read?.hashCode() ?: 0)
        return result
    }
}
