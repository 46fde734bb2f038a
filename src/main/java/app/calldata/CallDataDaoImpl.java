/*
 * Implements CallDataDao against a RoomDatabase with fixed SQL. The constructor prepares two
 * insertion adapters and three shared delete statements that later calls reuse. Writes run inside
 * a transaction that is marked successful only after the statement finishes. Reads acquire a
 * pooled query, bind arguments, map the cursor to entities and release everything in finally.
 * Every method first checks that it is not called from inside a suspending transaction.
 */
package app.calldata;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CallDataDaoImpl implements CallDataDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a call record whose timestamp already exists overwrites the stored
   * row.
   */
  private final EntityInsertionAdapter<CallDataEntity> __insertionAdapterOfCallDataEntity;

  private final EntityInsertionAdapter<NetworkBlackListEntity> __insertionAdapterOfNetworkBlackListEntity;

  /**
   * Shared statements are compiled once and handed out by acquire; each acquire is matched by a
   * release in finally so the cached statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderCallData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCallData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNetworks;

  public CallDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallDataEntity = new EntityInsertionAdapter<CallDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `callData_table` (`timestamp`,`connection_type`,`mac_address`,`mos_network`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallDataEntity value) {
        // Positions 1 to 4 follow the column order in createQuery; null fields are bound as SQL
        // NULL because bindLong, bindString and bindDouble take non-null values.
        if (value.getTimestamp() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getTimestamp());
        }
        if (value.getConnectionType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConnectionType());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        if (value.getMosNetwork() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getMosNetwork());
        }
      }
    };
    this.__insertionAdapterOfNetworkBlackListEntity = new EntityInsertionAdapter<NetworkBlackListEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `networkBlackList_table` (`network_name`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkBlackListEntity value) {
        // The name is bound to the table's only column, its primary key, so re-inserting a name
        // replaces the row instead of failing.
        if (value.networkName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.networkName);
        }
      }
    };
    this.__preparedStmtOfDeleteOlderCallData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM callData_table WHERE timestamp < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllCallData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM callData_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllNetworks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM networkBlackList_table";
        return _query;
      }
    };
  }

  @Override
  public void deleteAllCallData() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCallData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this call endTransaction rolls the delete back, so an exception from
      // executeUpdateDelete leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the shared statement for the next call even when
      // the delete threw.
      __preparedStmtOfDeleteAllCallData.release(_stmt);
    }
  }

  @Override
  public void insertNetwork(NetworkBlackListEntity networkBlackListEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNetworkBlackListEntity.insert(networkBlackListEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCallData(CallDataEntity calldata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallDataEntity.insert(calldata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NetworkBlackListEntity findNetwork(String networkName) {
    final String _sql = "SELECT * FROM networkBlackList_table WHERE network_name = ?";
    // Takes a pooled query with one argument slot; the release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and network_name = NULL is never true in SQL, so the method then
    // returns null.
    if (networkName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, networkName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result lacks the network_name column rather than reading a wrong index.
      final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
      final NetworkBlackListEntity _result;
      // Only the first row is read; network_name is the primary key, so at most one row matches,
      // and no match gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpNetworkName;
        _tmpNetworkName = _cursor.getString(_cursorIndexOfNetworkName);
        _result = new NetworkBlackListEntity(_tmpNetworkName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteCallDataOlderThan(Long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderCallData.acquire();
    int _argIndex = 1;
    // A null cutoff makes timestamp < NULL never true, so nothing is deleted.
    if (time == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, time);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderCallData.release(_stmt);
    }
  }

  @Override
  public List<CallDataEntity> findCallData(String connectionType, String macAddress) {
    // Rows must have exactly the given connection type, compared case-sensitively; if that type is
    // Wifi in any letter case, mac_address must also equal the given address, otherwise the
    // address is ignored. Example: Wifi with aa returns Wifi rows with MAC aa, while LTE returns
    // every LTE row whatever the address. A null address matches no Wifi row. At most 500 rows
    // come back, and with no ORDER BY which ones is up to SQLite.
    final String _sql = "SELECT * FROM callData_table WHERE (connection_type = ?) AND ((connection_type = 'Wifi' COLLATE NOCASE AND mac_address = ?) OR (connection_type <> 'Wifi' COLLATE NOCASE)) LIMIT 500";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (connectionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, connectionType);
    }
    _argIndex = 2;
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
      final int _cursorIndexOfMosNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "mos_network");
      // Presized to the row count so the list does not grow during the loop.
      final List<CallDataEntity> _result = new ArrayList<CallDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallDataEntity _item;
        final Long _tmpTimestamp;
        // Nullable columns are checked with isNull first so an SQL NULL becomes a null Long or
        // Double instead of a number.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        final String _tmpConnectionType;
        _tmpConnectionType = _cursor.getString(_cursorIndexOfConnectionType);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        final Double _tmpMosNetwork;
        if (_cursor.isNull(_cursorIndexOfMosNetwork)) {
          _tmpMosNetwork = null;
        } else {
          _tmpMosNetwork = _cursor.getDouble(_cursorIndexOfMosNetwork);
        }
        _item = new CallDataEntity(_tmpTimestamp,_tmpConnectionType,_tmpMacAddress,_tmpMosNetwork);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAllNetworks() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNetworks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllNetworks.release(_stmt);
    }
  }
}
