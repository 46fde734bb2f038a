/*
 * Supplies the concrete Room database behind CallDataDatabase: it opens SQLite at schema version
 * 2, creates callData_table and networkBlackList_table when the file is new, and validates the
 * tables against the expected columns. createOpenHelper wires a RoomOpenHelper delegate whose
 * hooks Room calls while creating, opening and migrating, and each hook forwards to the registered
 * callbacks. The invalidation tracker watches both tables, clearAllTables empties them in one
 * transaction, and callDataDao hands out one lazily built DAO per database instance.
 */
package com.solvidor.calls.call_quality_sdk.call_data_db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.calldata.CallDataDao;
import app.calldata.CallDataDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallDataDatabase_Impl extends CallDataDatabase {
  private volatile CallDataDao _callDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) must match the version 2 declared on CallDataDatabase, and the first trailing
    // string must equal the hash written into room_master_table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match what onValidateSchema expects: timestamp is the nullable
        // primary key here, network_name the non-null one below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `callData_table` (`timestamp` INTEGER, `connection_type` TEXT, `mac_address` TEXT, `mos_network` REAL, PRIMARY KEY(`timestamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `networkBlackList_table` (`network_name` TEXT NOT NULL, PRIMARY KEY(`network_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 stores the identity hash that Room compares with the helper's hash on later
        // opens, so a changed schema is caught.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e437e0dc5d76f962bc84b9017b27ee8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `callData_table`");
        _db.execSQL("DROP TABLE IF EXISTS `networkBlackList_table`");
        // Callbacks hear of the destructive migration only after both tables are gone.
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
        // The database and invalidation tracker are set before callbacks run, so a callback's
        // onOpen can already query and observe the tables.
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
        // Each Column gives name, type, not-null flag and primary key position, where 0 means
        // outside the key; timestamp is key position 1 and nullable.
        final HashMap<String, TableInfo.Column> _columnsCallDataTable = new HashMap<String, TableInfo.Column>(4);
        _columnsCallDataTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallDataTable.put("connection_type", new TableInfo.Column("connection_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallDataTable.put("mac_address", new TableInfo.Column("mac_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallDataTable.put("mos_network", new TableInfo.Column("mos_network", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallDataTable = new TableInfo("callData_table", _columnsCallDataTable, _foreignKeysCallDataTable, _indicesCallDataTable);
        final TableInfo _existingCallDataTable = TableInfo.read(_db, "callData_table");
        // A false result makes Room refuse the database, and the message carries both the expected
        // and the found layout.
        if (! _infoCallDataTable.equals(_existingCallDataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "callData_table(com.solvidor.calls.call_quality_sdk.call_data_db.CallData).\n"
                  + " Expected:\n" + _infoCallDataTable + "\n"
                  + " Found:\n" + _existingCallDataTable);
        }
        final HashMap<String, TableInfo.Column> _columnsNetworkBlackListTable = new HashMap<String, TableInfo.Column>(1);
        _columnsNetworkBlackListTable.put("network_name", new TableInfo.Column("network_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkBlackListTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkBlackListTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetworkBlackListTable = new TableInfo("networkBlackList_table", _columnsNetworkBlackListTable, _foreignKeysNetworkBlackListTable, _indicesNetworkBlackListTable);
        final TableInfo _existingNetworkBlackListTable = TableInfo.read(_db, "networkBlackList_table");
        if (! _infoNetworkBlackListTable.equals(_existingNetworkBlackListTable)) {
          return new RoomOpenHelper.ValidationResult(false, "networkBlackList_table(com.solvidor.calls.call_quality_sdk.call_data_db.NetworkConfiguration).\n"
                  + " Expected:\n" + _infoNetworkBlackListTable + "\n"
                  + " Found:\n" + _existingNetworkBlackListTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1e437e0dc5d76f962bc84b9017b27ee8", "dc43aa2d3a3090583fdc36c8ab2c9890");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the SQLite helper under the builder's database name, with the
    // delegate above as its callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views; only the two named tables are tracked, so observers are told when
    // either changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "callData_table","networkBlackList_table");
  }

  @Override
  public void clearAllTables() {
    // Rejects the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `callData_table`");
      _db.execSQL("DELETE FROM `networkBlackList_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally even when a delete fails; VACUUM is skipped
      // inside an enclosing transaction because SQLite will not vacuum there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CallDataDao callDataDao() {
    // Double-checked locking on the volatile field: the lock is taken only while no DAO exists,
    // and the second check stops two threads from each building one.
    if (_callDataDao != null) {
      return _callDataDao;
    } else {
      synchronized(this) {
        if(_callDataDao == null) {
          _callDataDao = new CallDataDaoImpl(this);
        }
        return _callDataDao;
      }
    }
  }
}
