/*
 * Room data access for the call_recordings table: reads return rows with one delete status, newest
 * first, either as a paging source or as a capped list, and writes insert, update or delete rows
 * keyed by recording_id.
 */
package com.solvidor.callRecording.impl.database

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CallRecordingDao {
    @Query("SELECT * FROM call_recordings where delete_recording_status=:deleteRecordingStatus ORDER BY create_time DESC")
    fun fetchAll(deleteRecordingStatus: Int): DataSource.Factory<Int, CallRecordingRow>

    @Query("SELECT * FROM call_recordings where delete_recording_status=:deleteRecordingStatus ORDER BY create_time DESC LIMIT :limit")
    fun fetchArrayList(deleteRecordingStatus: Int, limit: Int): List<CallRecordingRow>

    /**
     * Rows whose recording_id already exists are skipped, and their slot in the returned array
     * holds -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertMultiple(callRecordingsListRow: List<CallRecordingRow>): LongArray

    @Update
    fun updateCallRecording(callRecordingRow: CallRecordingRow): Int

    @Delete
    fun delete(callRecordingsRow: CallRecordingRow): Int

    @Insert
    fun insertSingle(callRecordingRow: CallRecordingRow)
}
