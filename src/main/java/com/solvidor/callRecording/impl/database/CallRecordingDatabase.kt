/*
 * Room database that holds only the call_recordings table at schema version 1 and exposes its DAO,
 * opened under DATABASE_NAME.
 */
package com.solvidor.callRecording.impl.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [CallRecordingRow::class],
    version = 1,
    exportSchema = true
)
abstract class CallRecordingDatabase : RoomDatabase() {
    abstract fun daoAccess(): CallRecordingDao

    companion object {
        const val DATABASE_NAME = "call_recordings_db"
    }
}
