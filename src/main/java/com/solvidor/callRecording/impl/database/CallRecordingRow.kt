/*
 * Room entity for one stored call recording, keyed by recording_id and indexed on create_time to
 * serve the newest-first queries; toCallRecording turns a row into the CallRecording model.
 */
package com.solvidor.callRecording.impl.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.solvidor.callRecording.database.CallRecording

@Entity(tableName = "call_recordings", indices = arrayOf(Index("create_time")))
data class CallRecordingRow(
    @PrimaryKey
    @ColumnInfo(name = "recording_id")
    var recordingId: Long,

    @ColumnInfo(name = "phone_number")
    var phoneNumber: String?,

    var duration: Int,

    var direction: Int,

    @ColumnInfo(name = "delete_recording_status")
    var deleteRecordingStatus: Int = NOT_MARKED_FOR_DELETE,

    @ColumnInfo(name = "create_time")
    var createTime: Long,

    var cnam: String?
) {
    fun toCallRecording() = CallRecording(
        recordingId,
        phoneNumber,
        phoneNumber,
        duration,
        direction,
        deleteRecordingStatus,
        createTime,
        cnam
    )

    // These are the delete_recording_status values the DAO queries filter on, and new rows start
    // as not marked.
    companion object {
        const val NOT_MARKED_FOR_DELETE = 0
        const val MARKED_FOR_DELETE = 1

        // These match Recording's incoming and outgoing codes, so calcDirection can pass those
        // codes through unchanged.
        const val DIRECTION_INCOMING = 1
        const val DIRECTION_OUTGOING = 2
    }
}
