/*
 * Wraps a Room database of meetings and their participants. init opens it and applies the version
 * 1 to 2 migration. It must run before any other method, because the DAO fields are lateinit.
 * Server sessions are converted into a meeting record plus participant records. The meeting row is
 * written first, and its participants are then upserted under the same session id. Reads go
 * straight to the meeting DAO as single lookups, plain lists or paged LiveData. Whenever a written
 * meeting counts as unread missed, missedSubject emits true.
 */
package app.meetings.db

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.events.AppSingleton
import app.logging.Logger2
import app.logging.LoggerProvider
import com.solvidor.meetings.db.CallOutcome
import com.solvidor.meetings.db.MeetingsDatabase
import com.solvidor.meetings.network.responses.Session
import io.reactivex.subjects.PublishSubject

class MeetingsDBHelper {

    private lateinit var meetingDao: MeetingDao
    private lateinit var participantsDao: ParticipantDao

    /**
     * Nullable so that clearAll can use a safe call; it is set once by init.
     */
    private var database: MeetingsDatabase? = null

    /**
     * Emits true once for each written session that isUnreadMissed accepts, so a batch with three
     * such sessions emits three times; it never emits false.
     */
    val missedSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Page size handed to toLiveData by both paged queries.
     */
    private val pageSize = 50
    /**
     * Adds the room_type, status and is_read columns when a version-1 database is opened.
     */
    private val migration = MeetingsMigration(1, 2)
    fun init(context: Context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsDBHelper:init")
        database = Room.databaseBuilder(
            context,
            MeetingsDatabase::class.java,
            "meetings-database"
        )
            .addMigrations(migration).build()
        meetingDao = database!!.meetingDao()
        participantsDao = database!!.participantDao()

    }

    /**
     * Only marks unread missed meetings as read through the DAO; nothing is deleted here.
     */
    fun purgeMeetings() {
        meetingDao.markAllUnreadMissedMeetingsAsRead()
    }

    fun clearAll() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsDBHelper:clear()")

        // Room's clearAllTables must not run on the main thread, so the work runs on a new thread.
        // Callers learn it finished only through MeetingsClearedEvent on the app bus, and a
        // failure is only logged.
        Thread {
            try {
                database?.clearAllTables()
                AppSingleton.getInstance().bus.post(MeetingsClearedEvent())
            } catch (t: Exception) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MEETINGS, "Error at clear ", t)
            }
        }.start()

    }

    fun getMeetingBySessionId(sessionId: String): MeetingWithParticipants? {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsDBHelper:getMeetingBySessionId() - sessionId = ${sessionId}")
        // Any exception, including a DAO not yet set because init never ran, is logged and turned
        // into null, so null means either no match or a failure.
        return try {
            meetingDao.getMeetingBySessionId(sessionId)
        } catch (t: Exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MEETINGS, "Error at getMeetingBySessionId ", t)
            null
        }

    }

    fun getMyRoomVelveRex(roomName: String): MeetingWithParticipants? {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsDBHelper:getMyRoomVelveRex() - roomName = ${roomName}")
        // Same error handling as getMeetingBySessionId, keyed by room name.
        return try {
            meetingDao.getVelveRexByRoomName(roomName)
        } catch (t: Exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MEETINGS, "Error at getMyRoomVelveRex ", t)
            null
        }

    }

    fun getAllActiveMeetings(): List<MeetingWithParticipants> {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsDBHelper:getAllActiveMeetings()")
        // Unlike the single lookups, exceptions here reach the caller.
        return meetingDao.getActiveMeetings()
    }

    fun insertMeetings(sessions: List<Session>): Boolean {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsDBHelper:insertMeetings() - sessions =  ${sessions}")
        try {

            // Stops at the first exception and returns false; true means every session was
            // converted and written.
            sessions.forEach { t ->
                val m = t.toSessionRecordWithParticipants()

                // The meeting row goes in before its participants, whose session_id is a foreign
                // key to it.
                meetingDao.insertMeeting(m.meetingRecord!!)
                if (m.meetingRecord != null && isUnreadMissed(m.meetingRecord!!)) {
                    missedSubject.onNext(true)
                }
                // Each participant is inserted, or updated in place if this session already has
                // that participant id.
                m.participants.forEach { p ->
                    participantsDao.upsertParticipant(t.sessionId, p)
                }
            }

            return true
        } catch (t: Exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MEETINGS, "Error at insertSession ", t)
            return false
        }
    }


    fun updateMeetings(sessions: List<Session>): Boolean {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MEETINGS, "MeetingsDBHelper:updateMeetingBySessionId() - sessions = ${sessions}")
        try {
            sessions.forEach { t ->
                val updated = t.toSessionRecordWithParticipants()
                // Writes the record under the session's id instead of inserting a new row;
                // participants are then upserted the same way as in insertMeetings.
                meetingDao.saveMeetingRecord(t.sessionId, updated.meetingRecord!!)
                if (updated.meetingRecord != null && isUnreadMissed(updated.meetingRecord!!)) {
                    missedSubject.onNext(true)
                }
                updated.participants.forEach { p ->
                    participantsDao.upsertParticipant(t.sessionId, p)
                }
            }
            return true
        } catch (t: Exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MEETINGS, "Error at updateMeetingBySessionId ", t)
            return false
        }
    }

    fun searchMeetingsPaged(
        query: String?
    ): LiveData<PagedList<MeetingWithParticipants>> {
        // A null query pages every meeting; otherwise the text is wrapped for a LIKE substring
        // match, so "ann" becomes "%ann%".
        return if (null == query) {
            meetingDao.getAllMeetingsFactory().toLiveData(pageSize)
        } else meetingDao.searchMeetings("%${query}%").toLiveData(pageSize)
    }

    fun getMeetingsPaged(
        query: String?
    ): LiveData<PagedList<MeetingWithParticipants>> {
        // Same shape as searchMeetingsPaged, but it uses the missed-meeting queries.
        return if (null == query) {
            meetingDao.getMissedMeetingsFactory().toLiveData(pageSize)
        } else meetingDao.searchMissedMeetings("%${query}%").toLiveData(pageSize)
    }
    fun getRecentMeetings() = meetingDao.getUnreadMissedMeetings()


    class MeetingsMigration(startVersion: Int, endVersion: Int) :
        Migration(startVersion, endVersion) {

        // Each new column is a nullable INTEGER, so rows kept from version 1 read NULL for
        // room_type, status and is_read.
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE meetings ADD COLUMN room_type INTEGER")
            database.execSQL("ALTER TABLE meetings ADD COLUMN status INTEGER")
            database.execSQL("ALTER TABLE meetings ADD COLUMN is_read INTEGER")
        }
    }

    /*
        A meeting counts as an unread missed one when its status is missed
        and it is neither read nor active.
     */
    private fun isUnreadMissed(meeting: MeetingRecord):Boolean {
        return meeting.status == CallOutcome.Missed && meeting.read == false  && meeting.active== false
    }

}
