/*
 * Implements CallRecordingDao on the RoomDatabase passed in. Writes go through four statement
 * adapters built once in the constructor. Each write runs in its own transaction, so a failure
 * leaves no partial change. Reads bind the filter values into a RoomSQLiteQuery and map cursor
 * rows to CallRecording through the no-argument constructor and setters, looking columns up by
 * name. fetchAll hands its query to a paging data source, while fetchArrayList runs its query at
 * once and returns a list.
 */
package com.solvidor.callRecording.database;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CallRecordingDao_Impl implements CallRecordingDao {
  private final RoomDatabase __db;

  /**
   * Aborting insert used by insertSingle; a duplicate recording_id fails the statement.
   */
  private final EntityInsertionAdapter<CallRecording> __insertionAdapterOfCallRecording;

  /**
   * Ignoring insert used by insertMultiple; apart from the conflict clause it matches the adapter
   * above.
   */
  private final EntityInsertionAdapter<CallRecording> __insertionAdapterOfCallRecording_1;

  private final EntityDeletionOrUpdateAdapter<CallRecording> __deletionAdapterOfCallRecording;

  private final EntityDeletionOrUpdateAdapter<CallRecording> __updateAdapterOfCallRecording;

  public CallRecordingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallRecording = new EntityInsertionAdapter<CallRecording>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `call_recordings` (`recording_id`,`phone_number`,`duration`,`direction`,`delete_recording_status`,`create_time`,`cnam`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecording value) {
        stmt.bindLong(1, value.getRecordingId());
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhoneNumber());
        }
        stmt.bindLong(3, value.getDuration());
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getDeleteRecordingStatus());
        stmt.bindLong(6, value.getCreateTime());
        if (value.getCnam() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCnam());
        }
      }
    };
    this.__insertionAdapterOfCallRecording_1 = new EntityInsertionAdapter<CallRecording>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `call_recordings` (`recording_id`,`phone_number`,`duration`,`direction`,`delete_recording_status`,`create_time`,`cnam`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecording value) {
        stmt.bindLong(1, value.getRecordingId());
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhoneNumber());
        }
        stmt.bindLong(3, value.getDuration());
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getDeleteRecordingStatus());
        stmt.bindLong(6, value.getCreateTime());
        if (value.getCnam() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCnam());
        }
      }
    };
    this.__deletionAdapterOfCallRecording = new EntityDeletionOrUpdateAdapter<CallRecording>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only, so the other fields of the passed object do not affect
        // which row is removed.
        return "DELETE FROM `call_recordings` WHERE `recording_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecording value) {
        stmt.bindLong(1, value.getRecordingId());
      }
    };
    this.__updateAdapterOfCallRecording = new EntityDeletionOrUpdateAdapter<CallRecording>(__db) {
      @Override
      public String createQuery() {
        // The key appears twice. Position 1 rewrites it and position 8 selects the row, and both
        // come from the same getRecordingId, so this statement never changes a row's key.
        return "UPDATE OR ABORT `call_recordings` SET `recording_id` = ?,`phone_number` = ?,`duration` = ?,`direction` = ?,`delete_recording_status` = ?,`create_time` = ?,`cnam` = ? WHERE `recording_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallRecording value) {
        stmt.bindLong(1, value.getRecordingId());
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhoneNumber());
        }
        stmt.bindLong(3, value.getDuration());
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getDeleteRecordingStatus());
        stmt.bindLong(6, value.getCreateTime());
        if (value.getCnam() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCnam());
        }
        stmt.bindLong(8, value.getRecordingId());
      }
    };
  }

  @Override
  public void insertSingle(final CallRecording callRecording) {
    // Rejects a call made while a suspending transaction is open, then runs the insert in its own
    // transaction. If the insert throws, setTransactionSuccessful is skipped and endTransaction
    // rolls the change back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      this.__insertionAdapterOfCallRecording.insert(callRecording);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertMultiple(final List<CallRecording> callRecordings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input item, in order; SQLite reports -1 for a row skipped by OR
      // IGNORE.
      long[] _result = this.__insertionAdapterOfCallRecording_1.insertAndReturnIdsArray(callRecordings);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final CallRecording callRecording) {
    __db.assertNotSuspendingTransaction();
    // _total counts the rows the delete affected: 1 when a row with that id existed, 0 otherwise.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfCallRecording.handle(callRecording);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataSource.Factory<Integer, CallRecording> fetchAll(final int deleteRecordingStatus) {
    final String _sql = "SELECT * FROM call_recordings where delete_recording_status=? ORDER BY create_time DESC";
    // The statement is acquired once here and shared by every data source the factory creates, so
    // this method does not release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deleteRecordingStatus);
    return new DataSource.Factory<Integer, CallRecording>() {
      @Override
      public LimitOffsetDataSource<CallRecording> create() {
        // Passing the table name lets the data source register with the invalidation tracker. A
        // write to call_recordings then invalidates the data source, and the pager builds a fresh
        // one through create(). false means page reads are not wrapped in a transaction.
        return new LimitOffsetDataSource<CallRecording>(__db, _statement, false, "call_recordings") {
          @Override
          protected List<CallRecording> convertRows(Cursor cursor) {
            final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(cursor, "recording_id");
            final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(cursor, "direction");
            final int _cursorIndexOfDeleteRecordingStatus = CursorUtil.getColumnIndexOrThrow(cursor, "delete_recording_status");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int _cursorIndexOfCnam = CursorUtil.getColumnIndexOrThrow(cursor, "cnam");
            // Sized to the cursor's row count so the list need not grow while rows are added.
            final List<CallRecording> _result = new ArrayList<CallRecording>(cursor.getCount());
            while(cursor.moveToNext()) {
              final CallRecording _item;
              _item = new CallRecording();
              final long _tmpRecordingId;
              _tmpRecordingId = cursor.getLong(_cursorIndexOfRecordingId);
              _item.setRecordingId(_tmpRecordingId);
              final String _tmpPhoneNumber;
              // Nullable text columns are checked first, so a SQL NULL maps to a null field.
              if (cursor.isNull(_cursorIndexOfPhoneNumber)) {
                _tmpPhoneNumber = null;
              } else {
                _tmpPhoneNumber = cursor.getString(_cursorIndexOfPhoneNumber);
              }
              _item.setPhoneNumber(_tmpPhoneNumber);
              final int _tmpDuration;
              // The integer columns are declared NOT NULL, so they are read directly with no null
              // check.
              _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
              _item.setDuration(_tmpDuration);
              final int _tmpDirection;
              _tmpDirection = cursor.getInt(_cursorIndexOfDirection);
              _item.setDirection(_tmpDirection);
              final int _tmpDeleteRecordingStatus;
              _tmpDeleteRecordingStatus = cursor.getInt(_cursorIndexOfDeleteRecordingStatus);
              _item.setDeleteRecordingStatus(_tmpDeleteRecordingStatus);
              final long _tmpCreateTime;
              _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
              _item.setCreateTime(_tmpCreateTime);
              final String _tmpCnam;
              if (cursor.isNull(_cursorIndexOfCnam)) {
                _tmpCnam = null;
              } else {
                _tmpCnam = cursor.getString(_cursorIndexOfCnam);
              }
              _item.setCnam(_tmpCnam);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public List<CallRecording> fetchArrayList(final int deleteRecordingStatus, final int limit) {
    // The LIMIT value is bound as a parameter. In SQLite a negative limit means no limit, and 0
    // returns an empty list.
    final String _sql = "SELECT * FROM call_recordings where delete_recording_status=? ORDER BY create_time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deleteRecordingStatus);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // Runs the query immediately on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfDeleteRecordingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_recording_status");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCnam = CursorUtil.getColumnIndexOrThrow(_cursor, "cnam");
      final List<CallRecording> _result = new ArrayList<CallRecording>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallRecording _item;
        _item = new CallRecording();
        final long _tmpRecordingId;
        _tmpRecordingId = _cursor.getLong(_cursorIndexOfRecordingId);
        _item.setRecordingId(_tmpRecordingId);
        final String _tmpPhoneNumber;
        if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
          _tmpPhoneNumber = null;
        } else {
          _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        }
        _item.setPhoneNumber(_tmpPhoneNumber);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        _item.setDirection(_tmpDirection);
        final int _tmpDeleteRecordingStatus;
        _tmpDeleteRecordingStatus = _cursor.getInt(_cursorIndexOfDeleteRecordingStatus);
        _item.setDeleteRecordingStatus(_tmpDeleteRecordingStatus);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpCnam;
        if (_cursor.isNull(_cursorIndexOfCnam)) {
          _tmpCnam = null;
        } else {
          _tmpCnam = _cursor.getString(_cursorIndexOfCnam);
        }
        _item.setCnam(_tmpCnam);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateCallRecording(final CallRecording callRecording) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The count is 1 when a row with that recording_id exists and 0 when none does, in which
      // case nothing is written.
      _total +=__updateAdapterOfCallRecording.handle(callRecording);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
