/*
 * Room database holding meeting and participant records at schema version 2. Enum columns go
 * through EnumConverters. Room generates the implementation behind the two abstract DAO accessors.
 */
package com.solvidor.meetings.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.meetings.db.EnumConverters
import app.meetings.db.MeetingDao
import app.meetings.db.MeetingRecord
import app.meetings.db.ParticipantDao
import app.meetings.db.ParticipantRecord

@TypeConverters(EnumConverters::class)
@Database(
    entities = [
        MeetingRecord::class,
        ParticipantRecord::class
    ], version = 2
)
abstract class MeetingsDatabase : RoomDatabase() {
    abstract fun meetingDao(): MeetingDao
    abstract fun participantDao(): ParticipantDao
}
