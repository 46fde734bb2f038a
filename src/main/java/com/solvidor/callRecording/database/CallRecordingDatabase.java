/*
 * Declares the Room database holding only the call_recordings table at schema version 1 with the
 * schema exported, and exposes its DAO through daoAccess.
 */
package com.solvidor.callRecording.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {CallRecording.class}, version = 1, exportSchema = true)

public abstract class CallRecordingDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "call_recordings_db";

    public abstract CallRecordingDao daoAccess();
}
