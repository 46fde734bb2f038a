/*
 * Declares the reads and writes on call_recordings: single and bulk inserts, delete and update by
 * primary key, and two newest-first reads filtered by deleteRecordingStatus, one paged and one
 * capped by a row limit.
 */
package com.solvidor.callRecording.database;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface CallRecordingDao {

    /**
     * Uses the default abort strategy, so a duplicate recording_id makes the insert throw.
     */
    @Insert
    void insertSingle(CallRecording callRecording);

    /**
     * A row whose recording_id already exists is skipped instead of failing the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long[] insertMultiple(List<CallRecording> callRecordings);

    @Delete
    int delete(CallRecording callRecording);

    @Query("SELECT * FROM call_recordings where delete_recording_status=:deleteRecordingStatus ORDER BY create_time DESC")
    DataSource.Factory<Integer, CallRecording> fetchAll(int deleteRecordingStatus);

    @Query("SELECT * FROM call_recordings where delete_recording_status=:deleteRecordingStatus ORDER BY create_time DESC LIMIT :limit")
    List<CallRecording> fetchArrayList(int deleteRecordingStatus, int limit);

    @Update()
    int updateCallRecording(@NonNull CallRecording callRecording);


}
