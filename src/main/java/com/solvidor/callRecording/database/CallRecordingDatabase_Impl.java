/*
 * Supplies the concrete database. createOpenHelper builds the SQLite open helper, whose delegate
 * creates, drops, opens and validates the call_recordings schema; createInvalidationTracker
 * watches that table, clearAllTables empties it, and daoAccess hands out one shared DAO. On open,
 * RoomOpenHelper compares the identity hash stored in room_master_table with the hashes passed
 * here and runs onValidateSchema. So the table layout, the entity and the CallRecordingDao_Impl
 * statements must stay in step.
 */
package com.solvidor.callRecording.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CallRecordingDatabase_Impl extends CallRecordingDatabase {
  /**
   * Volatile so the double-checked lock in daoAccess publishes a fully built DAO to other threads.
   */
  private volatile CallRecordingDao _callRecordingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version given to the delegate matches the @Database version of 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags mirror the entity. Primitive fields become NOT NULL
        // INTEGER, String fields become nullable TEXT, and recording_id is the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call_recordings` (`recording_id` INTEGER NOT NULL, `phone_number` TEXT, `duration` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `delete_recording_status` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `cnam` TEXT, PRIMARY KEY(`recording_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_call_recordings_create_time` ON `call_recordings` (`create_time`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash in a single fixed row, which RoomOpenHelper reads back
        // on later opens to detect a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9892097d79070204ca3cd6694ee53747')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the data table, leaving room_master_table, then tells each registered
        // callback about the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `call_recordings`");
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
        // Keeps the opened database before starting the invalidation tracker, which needs it, and
        // before any callback's onOpen runs.
        mDatabase = _db;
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
        final HashMap<String, TableInfo.Column> _columnsCallRecordings = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, type, NOT NULL flag, position in the primary key (1 for
        // recording_id, 0 elsewhere) and default value.
        _columnsCallRecordings.put("recording_id", new TableInfo.Column("recording_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecordings.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecordings.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecordings.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecordings.put("delete_recording_status", new TableInfo.Column("delete_recording_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecordings.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecordings.put("cnam", new TableInfo.Column("cnam", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallRecordings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallRecordings = new HashSet<TableInfo.Index>(1);
        _indicesCallRecordings.add(new TableInfo.Index("index_call_recordings_create_time", false, Arrays.asList("create_time")));
        final TableInfo _infoCallRecordings = new TableInfo("call_recordings", _columnsCallRecordings, _foreignKeysCallRecordings, _indicesCallRecordings);
        final TableInfo _existingCallRecordings = TableInfo.read(_db, "call_recordings");
        if (! _infoCallRecordings.equals(_existingCallRecordings)) {
          return new RoomOpenHelper.ValidationResult(false, "call_recordings(com.solvidor.callRecording.database.CallRecording).\n"
                  + " Expected:\n" + _infoCallRecordings + "\n"
                  + " Found:\n" + _existingCallRecordings);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9892097d79070204ca3cd6694ee53747", "a6c9411d75d71aacfb2a625e6a340e0b");
    // The file name and the helper factory both come from the DatabaseConfiguration, so whoever
    // builds the database chooses the file and the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only call_recordings is tracked; there are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_recordings");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the delete, checkpoint and VACUUM all block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `call_recordings`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint writes the log back into the main file and
      // VACUUM then shrinks it. VACUUM is skipped while an outer transaction is still open,
      // because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CallRecordingDao daoAccess() {
    // Fast path without locking. The synchronized block rechecks the field, so concurrent first
    // callers still create only one CallRecordingDao_Impl.
    if (_callRecordingDao != null) {
      return _callRecordingDao;
    } else {
      synchronized(this) {
        if(_callRecordingDao == null) {
          _callRecordingDao = new CallRecordingDao_Impl(this);
        }
        return _callRecordingDao;
      }
    }
  }
}
