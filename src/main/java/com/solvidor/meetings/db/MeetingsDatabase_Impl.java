/*
 * Room database implementation with schema version 2. It holds two tables: meetings, unique on
 * session_id, and participants, keyed to a meeting's session_id with cascading delete and unique
 * per (session_id, participant_id). createOpenHelper wires a RoomOpenHelper delegate that creates
 * or drops the tables, turns on foreign keys on open, and forwards
 * create/open/destructive-migration events to the registered callbacks. The invalidation tracker
 * watches both tables so observers of either are notified. The two DAOs are created lazily on
 * first request and then shared for the database's lifetime.
 */
package com.solvidor.meetings.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import app.meetings.db.MeetingDao;
import app.meetings.db.MeetingDaoImpl;
import app.meetings.db.ParticipantDao;
import app.meetings.db.ParticipantDaoImpl;

/**
 * Room's implementation of MeetingsDatabase (version 2), in the form Room's compiler gives it: the
 * tables are the ones MeetingDaoImpl and ParticipantDaoImpl read and write.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MeetingsDatabase_Impl extends MeetingsDatabase {
  // Volatile so the unlocked fast path in meetingDao() sees a fully published instance created by
  // another thread.
  private volatile MeetingDao _meetingDao;

  private volatile ParticipantDao _participantDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The identity hash written into room_master_table during createAllTables is the same first
    // hash string passed to RoomOpenHelper here, which compares the stored value with it when
    // opening the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `meetings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT NOT NULL, `room_name` TEXT, `room_display_name` TEXT, `start_time` INTEGER, `end_time` INTEGER, `is_active` INTEGER, `pin_code` INTEGER, `messaging_id` TEXT, `session_owner` TEXT, `room_type` INTEGER, `status` INTEGER, `is_read` INTEGER)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_meetings_session_id` ON `meetings` (`session_id`)");
        // ON DELETE CASCADE removes a meeting's participants together with the meeting, but only
        // on connections where foreign keys are enabled (see onOpen).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `participants` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `participant_id` TEXT, `display_name` TEXT, `state` INTEGER, `type` INTEGER, `session_id` TEXT NOT NULL, FOREIGN KEY(`session_id`) REFERENCES `meetings`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // One row per participant per meeting; an insert repeating the same (session_id,
        // participant_id) pair violates this index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_participants_session_id_participant_id` ON `participants` (`session_id`, `participant_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d1f7c0b2e6a4f3c9b8e1a7d6c5b4a39')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Participants are dropped first because they reference meetings.
        _db.execSQL("DROP TABLE IF EXISTS `participants`");
        _db.execSQL("DROP TABLE IF EXISTS `meetings`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Accepts any existing schema as valid without inspecting its tables.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d1f7c0b2e6a4f3c9b8e1a7d6c5b4a39", "8a3e6f1d9c2b7a5e4d3c2b1a0f9e8d7c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names must match those in createAllTables for change notifications to reach
    // queries on them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "meetings", "participants");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign key checks to commit, so the delete order inside the transaction can't trip
      // the participants→meetings constraint.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `participants`");
      _db.execSQL("DELETE FROM `meetings`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether it committed or not, to flush the write-ahead
      // log.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM can't run inside a transaction, so it is skipped when the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MeetingDao meetingDao() {
    // Double-checked locking: the volatile read avoids the lock once the DAO exists, and the
    // second check inside the lock stops two threads from each creating one.
    if (_meetingDao != null) {
      return _meetingDao;
    } else {
      synchronized(this) {
        if(_meetingDao == null) {
          _meetingDao = new MeetingDaoImpl(this);
        }
        return _meetingDao;
      }
    }
  }

  @Override
  public ParticipantDao participantDao() {
    // Same double-checked lazy creation as meetingDao(), for the participants DAO.
    if (_participantDao != null) {
      return _participantDao;
    } else {
      synchronized(this) {
        if(_participantDao == null) {
          _participantDao = new ParticipantDaoImpl(this);
        }
        return _participantDao;
      }
    }
  }
}
