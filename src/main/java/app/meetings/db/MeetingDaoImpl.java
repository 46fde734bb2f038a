package app.meetings.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solvidor.meetings.db.CallOutcome;
import com.solvidor.meetings.db.ParticipantState;
import com.solvidor.meetings.db.ParticipantType;
import com.solvidor.meetings.db.RoomType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class MeetingDaoImpl extends MeetingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MeetingRecord> __insertionAdapterOfMeetingRecord;

  private final EnumConverters __enumConverters = new EnumConverters();

  private final SharedSQLiteStatement __preparedStmtOfMarkAllUnreadMissedMeetingsAsRead;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMeeting;

  public MeetingDaoImpl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfMeetingRecord = new EntityInsertionAdapter<MeetingRecord>(db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR IGNORE INTO `meetings` (`id`,`session_id`,`room_name`,`room_display_name`,`start_time`,`end_time`,`is_active`,`pin_code`,`messaging_id`,`session_owner`,`room_type`,`status`,`is_read`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MeetingRecord entity) {
        statement.bindLong(1, entity.getLocalId());
        if (entity.getSessionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSessionId());
        }
        if (entity.getRoomName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getRoomName());
        }
        if (entity.getRoomDisplayName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getRoomDisplayName());
        }
        if (entity.getStartTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getStartTime());
        }
        if (entity.getEndTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getEndTime());
        }
        final Integer _tmp = entity.getActive() == null ? null : (entity.getActive() ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        if (entity.getPinCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getPinCode());
        }
        if (entity.getMessagingId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMessagingId());
        }
        if (entity.getSessionOwner() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getSessionOwner());
        }
        final Integer _tmp_1 = __enumConverters.roomTypeToInt(entity.getRoomType());
        if (_tmp_1 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_1);
        }
        final Integer _tmp_2 = __enumConverters.meetingStatusToInt(entity.getStatus());
        if (_tmp_2 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_2);
        }
        final Integer _tmp_3 = entity.getRead() == null ? null : (entity.getRead() ? 1 : 0);
        if (_tmp_3 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_3);
        }
      }
    };
    this.__preparedStmtOfMarkAllUnreadMissedMeetingsAsRead = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE meetings SET is_read = 1 WHERE ((status = ? OR status = ?) AND is_read = 0)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMeeting = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE meetings SET room_name = ?, room_display_name = ?, start_time = ?, end_time = ?, is_active = ?, pin_code = ?, messaging_id = ?, session_owner = ?, status = ?, is_read = ? WHERE session_id = ?";
        return _query;
      }
    };
  }

  private void loadParticipants(@NonNull final ArrayMap<String, ArrayList<ParticipantRecord>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Load in chunks so a single query stays within SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<ParticipantRecord>> _tmpInnerMap = new ArrayMap<String, ArrayList<ParticipantRecord>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          loadParticipants(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ParticipantRecord>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        loadParticipants(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`participant_id`,`display_name`,`state`,`type`,`session_id` FROM `participants` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_cursorIndexOfSessionId == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfParticipantId = CursorUtil.getColumnIndex(_cursor, "participant_id");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndex(_cursor, "display_name");
      final int _cursorIndexOfState = CursorUtil.getColumnIndex(_cursor, "state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfSessionId_1 = CursorUtil.getColumnIndex(_cursor, "session_id");
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          continue;
        }
        _tmpKey = _cursor.getString(_cursorIndexOfSessionId);
        final ArrayList<ParticipantRecord> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ParticipantRecord _item_1;
          final String _tmpParticipantId;
          if (_cursorIndexOfParticipantId == -1) {
            _tmpParticipantId = null;
          } else {
            _tmpParticipantId = _cursor.getString(_cursorIndexOfParticipantId);
          }
          final String _tmpDisplayName;
          if (_cursorIndexOfDisplayName == -1) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
          }
          final ParticipantState _tmpState;
          if (_cursorIndexOfState == -1) {
            _tmpState = null;
          } else {
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfState);
            }
            _tmpState = __enumConverters.intToState(_tmp);
          }
          final ParticipantType _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = null;
          } else {
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfType);
            }
            _tmpType = __enumConverters.intToParticipantType(_tmp_1);
          }
          final String _tmpSessionId;
          if (_cursorIndexOfSessionId_1 == -1) {
            _tmpSessionId = null;
          } else {
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId_1);
          }
          _item_1 = new ParticipantRecord(_tmpParticipantId,_tmpDisplayName,_tmpState,_tmpType,_tmpSessionId);
          if (_cursorIndexOfId != -1) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item_1.setRecordId(_tmpId);
          }
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  @Override
  @NonNull
  public List<MeetingWithParticipants> getActiveMeetings() {
    final String _sql = "SELECT * FROM meetings WHERE is_active = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
        final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_name");
        final int _cursorIndexOfRoomDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_display_name");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
        final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_code");
        final int _cursorIndexOfMessagingId = CursorUtil.getColumnIndexOrThrow(_cursor, "messaging_id");
        final int _cursorIndexOfSessionOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "session_owner");
        final int _cursorIndexOfRoomType = CursorUtil.getColumnIndexOrThrow(_cursor, "room_type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
        final ArrayMap<String, ArrayList<ParticipantRecord>> _collectionParticipants = new ArrayMap<String, ArrayList<ParticipantRecord>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          if (_cursor.isNull(_cursorIndexOfSessionId)) {
            continue;
          }
          _tmpKey = _cursor.getString(_cursorIndexOfSessionId);
          if (_collectionParticipants.get(_tmpKey) == null) {
            _collectionParticipants.put(_tmpKey, new ArrayList<ParticipantRecord>());
          }
        }
        _cursor.moveToPosition(-1);
        loadParticipants(_collectionParticipants);
        final List<MeetingWithParticipants> _result = new ArrayList<MeetingWithParticipants>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MeetingWithParticipants _item;
          final MeetingRecord _tmpMeetingRecord;
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfRoomName) && _cursor.isNull(_cursorIndexOfRoomDisplayName) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfPinCode) && _cursor.isNull(_cursorIndexOfMessagingId) && _cursor.isNull(_cursorIndexOfSessionOwner) && _cursor.isNull(_cursorIndexOfRoomType) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfRead))) {
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            final String _tmpRoomDisplayName;
            _tmpRoomDisplayName = _cursor.getString(_cursorIndexOfRoomDisplayName);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final Boolean _tmpActive;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfActive)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfActive);
            }
            _tmpActive = _tmp == null ? null : _tmp != 0;
            final Integer _tmpPinCode;
            if (_cursor.isNull(_cursorIndexOfPinCode)) {
              _tmpPinCode = null;
            } else {
              _tmpPinCode = _cursor.getInt(_cursorIndexOfPinCode);
            }
            final String _tmpMessagingId;
            _tmpMessagingId = _cursor.getString(_cursorIndexOfMessagingId);
            final String _tmpSessionOwner;
            _tmpSessionOwner = _cursor.getString(_cursorIndexOfSessionOwner);
            final RoomType _tmpRoomType;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRoomType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfRoomType);
            }
            _tmpRoomType = __enumConverters.intToRoomType(_tmp_1);
            final CallOutcome _tmpStatus;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfStatus);
            }
            _tmpStatus = __enumConverters.intToMeetingStatus(_tmp_2);
            final Boolean _tmpRead;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRead)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
            }
            _tmpRead = _tmp_3 == null ? null : _tmp_3 != 0;
            _tmpMeetingRecord = new MeetingRecord(_tmpSessionId,_tmpRoomName,_tmpRoomDisplayName,_tmpStartTime,_tmpEndTime,_tmpActive,_tmpPinCode,_tmpMessagingId,_tmpSessionOwner,_tmpRoomType,_tmpStatus,_tmpRead);
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfId);
            _tmpMeetingRecord.setLocalId(_tmpLocalId);
          } else {
            _tmpMeetingRecord = null;
          }
          final ArrayList<ParticipantRecord> _tmpParticipantsCollection;
          final String _tmpKey_1;
          if (!_cursor.isNull(_cursorIndexOfSessionId)) {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfSessionId);
            _tmpParticipantsCollection = _collectionParticipants.get(_tmpKey_1);
          } else {
            _tmpParticipantsCollection = null;
          }
          ArrayList<ParticipantRecord> _tmpParticipantsCollection_1 = _tmpParticipantsCollection;
          if (_tmpParticipantsCollection_1 == null) {
            _tmpParticipantsCollection_1 = new ArrayList<ParticipantRecord>();
          }
          _item = new MeetingWithParticipants();
          _item.setMeetingRecord(_tmpMeetingRecord);
          _item.setParticipants(_tmpParticipantsCollection_1);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @Nullable
  public MeetingWithParticipants getVelveRexByRoomName(@NonNull final String roomName) {
    final String _sql = "SELECT * FROM meetings WHERE room_name = ? AND is_active = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomName);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
        final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_name");
        final int _cursorIndexOfRoomDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_display_name");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
        final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_code");
        final int _cursorIndexOfMessagingId = CursorUtil.getColumnIndexOrThrow(_cursor, "messaging_id");
        final int _cursorIndexOfSessionOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "session_owner");
        final int _cursorIndexOfRoomType = CursorUtil.getColumnIndexOrThrow(_cursor, "room_type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
        final ArrayMap<String, ArrayList<ParticipantRecord>> _collectionParticipants = new ArrayMap<String, ArrayList<ParticipantRecord>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          if (_cursor.isNull(_cursorIndexOfSessionId)) {
            continue;
          }
          _tmpKey = _cursor.getString(_cursorIndexOfSessionId);
          if (_collectionParticipants.get(_tmpKey) == null) {
            _collectionParticipants.put(_tmpKey, new ArrayList<ParticipantRecord>());
          }
        }
        _cursor.moveToPosition(-1);
        loadParticipants(_collectionParticipants);
        final MeetingWithParticipants _result;
        if (_cursor.moveToFirst()) {
          final MeetingRecord _tmpMeetingRecord;
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfRoomName) && _cursor.isNull(_cursorIndexOfRoomDisplayName) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfPinCode) && _cursor.isNull(_cursorIndexOfMessagingId) && _cursor.isNull(_cursorIndexOfSessionOwner) && _cursor.isNull(_cursorIndexOfRoomType) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfRead))) {
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            final String _tmpRoomDisplayName;
            _tmpRoomDisplayName = _cursor.getString(_cursorIndexOfRoomDisplayName);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final Boolean _tmpActive;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfActive)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfActive);
            }
            _tmpActive = _tmp == null ? null : _tmp != 0;
            final Integer _tmpPinCode;
            if (_cursor.isNull(_cursorIndexOfPinCode)) {
              _tmpPinCode = null;
            } else {
              _tmpPinCode = _cursor.getInt(_cursorIndexOfPinCode);
            }
            final String _tmpMessagingId;
            _tmpMessagingId = _cursor.getString(_cursorIndexOfMessagingId);
            final String _tmpSessionOwner;
            _tmpSessionOwner = _cursor.getString(_cursorIndexOfSessionOwner);
            final RoomType _tmpRoomType;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRoomType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfRoomType);
            }
            _tmpRoomType = __enumConverters.intToRoomType(_tmp_1);
            final CallOutcome _tmpStatus;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfStatus);
            }
            _tmpStatus = __enumConverters.intToMeetingStatus(_tmp_2);
            final Boolean _tmpRead;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRead)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
            }
            _tmpRead = _tmp_3 == null ? null : _tmp_3 != 0;
            _tmpMeetingRecord = new MeetingRecord(_tmpSessionId,_tmpRoomName,_tmpRoomDisplayName,_tmpStartTime,_tmpEndTime,_tmpActive,_tmpPinCode,_tmpMessagingId,_tmpSessionOwner,_tmpRoomType,_tmpStatus,_tmpRead);
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfId);
            _tmpMeetingRecord.setLocalId(_tmpLocalId);
          } else {
            _tmpMeetingRecord = null;
          }
          final ArrayList<ParticipantRecord> _tmpParticipantsCollection;
          final String _tmpKey_1;
          if (!_cursor.isNull(_cursorIndexOfSessionId)) {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfSessionId);
            _tmpParticipantsCollection = _collectionParticipants.get(_tmpKey_1);
          } else {
            _tmpParticipantsCollection = null;
          }
          ArrayList<ParticipantRecord> _tmpParticipantsCollection_1 = _tmpParticipantsCollection;
          if (_tmpParticipantsCollection_1 == null) {
            _tmpParticipantsCollection_1 = new ArrayList<ParticipantRecord>();
          }
          _result = new MeetingWithParticipants();
          _result.setMeetingRecord(_tmpMeetingRecord);
          _result.setParticipants(_tmpParticipantsCollection_1);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @NonNull
  public DataSource.Factory<Integer, MeetingWithParticipants> getAllMeetingsFactory() {
    final String _sql = "SELECT * FROM meetings ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, MeetingWithParticipants>() {
      @Override
      @NonNull
      public LimitOffsetDataSource<MeetingWithParticipants> create() {
        return new LimitOffsetDataSource<MeetingWithParticipants>(__db, _statement, true, new String[]{"participants","meetings"}) {
          @Override
          @NonNull
          protected List<MeetingWithParticipants> convertRows(@NonNull final Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(cursor, "room_name");
            final int _cursorIndexOfRoomDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "room_display_name");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(cursor, "pin_code");
            final int _cursorIndexOfMessagingId = CursorUtil.getColumnIndexOrThrow(cursor, "messaging_id");
            final int _cursorIndexOfSessionOwner = CursorUtil.getColumnIndexOrThrow(cursor, "session_owner");
            final int _cursorIndexOfRoomType = CursorUtil.getColumnIndexOrThrow(cursor, "room_type");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(cursor, "is_read");
            final ArrayMap<String, ArrayList<ParticipantRecord>> _collectionParticipants = new ArrayMap<String, ArrayList<ParticipantRecord>>();
            while (cursor.moveToNext()) {
              final String _tmpKey;
              if (cursor.isNull(_cursorIndexOfSessionId)) {
                continue;
              }
              _tmpKey = cursor.getString(_cursorIndexOfSessionId);
              if (_collectionParticipants.get(_tmpKey) == null) {
                _collectionParticipants.put(_tmpKey, new ArrayList<ParticipantRecord>());
              }
            }
            cursor.moveToPosition(-1);
            loadParticipants(_collectionParticipants);
            final List<MeetingWithParticipants> _result = new ArrayList<MeetingWithParticipants>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MeetingWithParticipants _item;
              final MeetingRecord _tmpMeetingRecord;
              if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfSessionId) && cursor.isNull(_cursorIndexOfRoomName) && cursor.isNull(_cursorIndexOfRoomDisplayName) && cursor.isNull(_cursorIndexOfStartTime) && cursor.isNull(_cursorIndexOfEndTime) && cursor.isNull(_cursorIndexOfActive) && cursor.isNull(_cursorIndexOfPinCode) && cursor.isNull(_cursorIndexOfMessagingId) && cursor.isNull(_cursorIndexOfSessionOwner) && cursor.isNull(_cursorIndexOfRoomType) && cursor.isNull(_cursorIndexOfStatus) && cursor.isNull(_cursorIndexOfRead))) {
                final String _tmpSessionId;
                _tmpSessionId = cursor.getString(_cursorIndexOfSessionId);
                final String _tmpRoomName;
                _tmpRoomName = cursor.getString(_cursorIndexOfRoomName);
                final String _tmpRoomDisplayName;
                _tmpRoomDisplayName = cursor.getString(_cursorIndexOfRoomDisplayName);
                final Long _tmpStartTime;
                if (cursor.isNull(_cursorIndexOfStartTime)) {
                  _tmpStartTime = null;
                } else {
                  _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (cursor.isNull(_cursorIndexOfEndTime)) {
                  _tmpEndTime = null;
                } else {
                  _tmpEndTime = cursor.getLong(_cursorIndexOfEndTime);
                }
                final Boolean _tmpActive;
                final Integer _tmp;
                if (cursor.isNull(_cursorIndexOfActive)) {
                  _tmp = null;
                } else {
                  _tmp = cursor.getInt(_cursorIndexOfActive);
                }
                _tmpActive = _tmp == null ? null : _tmp != 0;
                final Integer _tmpPinCode;
                if (cursor.isNull(_cursorIndexOfPinCode)) {
                  _tmpPinCode = null;
                } else {
                  _tmpPinCode = cursor.getInt(_cursorIndexOfPinCode);
                }
                final String _tmpMessagingId;
                _tmpMessagingId = cursor.getString(_cursorIndexOfMessagingId);
                final String _tmpSessionOwner;
                _tmpSessionOwner = cursor.getString(_cursorIndexOfSessionOwner);
                final RoomType _tmpRoomType;
                final Integer _tmp_1;
                if (cursor.isNull(_cursorIndexOfRoomType)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = cursor.getInt(_cursorIndexOfRoomType);
                }
                _tmpRoomType = __enumConverters.intToRoomType(_tmp_1);
                final CallOutcome _tmpStatus;
                final Integer _tmp_2;
                if (cursor.isNull(_cursorIndexOfStatus)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = cursor.getInt(_cursorIndexOfStatus);
                }
                _tmpStatus = __enumConverters.intToMeetingStatus(_tmp_2);
                final Boolean _tmpRead;
                final Integer _tmp_3;
                if (cursor.isNull(_cursorIndexOfRead)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = cursor.getInt(_cursorIndexOfRead);
                }
                _tmpRead = _tmp_3 == null ? null : _tmp_3 != 0;
                _tmpMeetingRecord = new MeetingRecord(_tmpSessionId,_tmpRoomName,_tmpRoomDisplayName,_tmpStartTime,_tmpEndTime,_tmpActive,_tmpPinCode,_tmpMessagingId,_tmpSessionOwner,_tmpRoomType,_tmpStatus,_tmpRead);
                final int _tmpLocalId;
                _tmpLocalId = cursor.getInt(_cursorIndexOfId);
                _tmpMeetingRecord.setLocalId(_tmpLocalId);
              } else {
                _tmpMeetingRecord = null;
              }
              final ArrayList<ParticipantRecord> _tmpParticipantsCollection;
              final String _tmpKey_1;
              if (!cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpKey_1 = cursor.getString(_cursorIndexOfSessionId);
                _tmpParticipantsCollection = _collectionParticipants.get(_tmpKey_1);
              } else {
                _tmpParticipantsCollection = null;
              }
              ArrayList<ParticipantRecord> _tmpParticipantsCollection_1 = _tmpParticipantsCollection;
              if (_tmpParticipantsCollection_1 == null) {
                _tmpParticipantsCollection_1 = new ArrayList<ParticipantRecord>();
              }
              _item = new MeetingWithParticipants();
              _item.setMeetingRecord(_tmpMeetingRecord);
              _item.setParticipants(_tmpParticipantsCollection_1);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  @NonNull
  public DataSource.Factory<Integer, MeetingWithParticipants> searchMeetings(
      @NonNull final String searchText) {
    final String _sql = "SELECT * FROM meetings WHERE (room_display_name LIKE ? OR pin_code LIKE ?) ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 2;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    return new DataSource.Factory<Integer, MeetingWithParticipants>() {
      @Override
      @NonNull
      public LimitOffsetDataSource<MeetingWithParticipants> create() {
        return new LimitOffsetDataSource<MeetingWithParticipants>(__db, _statement, true, new String[]{"participants","meetings"}) {
          @Override
          @NonNull
          protected List<MeetingWithParticipants> convertRows(@NonNull final Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(cursor, "room_name");
            final int _cursorIndexOfRoomDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "room_display_name");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(cursor, "pin_code");
            final int _cursorIndexOfMessagingId = CursorUtil.getColumnIndexOrThrow(cursor, "messaging_id");
            final int _cursorIndexOfSessionOwner = CursorUtil.getColumnIndexOrThrow(cursor, "session_owner");
            final int _cursorIndexOfRoomType = CursorUtil.getColumnIndexOrThrow(cursor, "room_type");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(cursor, "is_read");
            final ArrayMap<String, ArrayList<ParticipantRecord>> _collectionParticipants = new ArrayMap<String, ArrayList<ParticipantRecord>>();
            while (cursor.moveToNext()) {
              final String _tmpKey;
              if (cursor.isNull(_cursorIndexOfSessionId)) {
                continue;
              }
              _tmpKey = cursor.getString(_cursorIndexOfSessionId);
              if (_collectionParticipants.get(_tmpKey) == null) {
                _collectionParticipants.put(_tmpKey, new ArrayList<ParticipantRecord>());
              }
            }
            cursor.moveToPosition(-1);
            loadParticipants(_collectionParticipants);
            final List<MeetingWithParticipants> _result = new ArrayList<MeetingWithParticipants>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MeetingWithParticipants _item;
              final MeetingRecord _tmpMeetingRecord;
              if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfSessionId) && cursor.isNull(_cursorIndexOfRoomName) && cursor.isNull(_cursorIndexOfRoomDisplayName) && cursor.isNull(_cursorIndexOfStartTime) && cursor.isNull(_cursorIndexOfEndTime) && cursor.isNull(_cursorIndexOfActive) && cursor.isNull(_cursorIndexOfPinCode) && cursor.isNull(_cursorIndexOfMessagingId) && cursor.isNull(_cursorIndexOfSessionOwner) && cursor.isNull(_cursorIndexOfRoomType) && cursor.isNull(_cursorIndexOfStatus) && cursor.isNull(_cursorIndexOfRead))) {
                final String _tmpSessionId;
                _tmpSessionId = cursor.getString(_cursorIndexOfSessionId);
                final String _tmpRoomName;
                _tmpRoomName = cursor.getString(_cursorIndexOfRoomName);
                final String _tmpRoomDisplayName;
                _tmpRoomDisplayName = cursor.getString(_cursorIndexOfRoomDisplayName);
                final Long _tmpStartTime;
                if (cursor.isNull(_cursorIndexOfStartTime)) {
                  _tmpStartTime = null;
                } else {
                  _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (cursor.isNull(_cursorIndexOfEndTime)) {
                  _tmpEndTime = null;
                } else {
                  _tmpEndTime = cursor.getLong(_cursorIndexOfEndTime);
                }
                final Boolean _tmpActive;
                final Integer _tmp;
                if (cursor.isNull(_cursorIndexOfActive)) {
                  _tmp = null;
                } else {
                  _tmp = cursor.getInt(_cursorIndexOfActive);
                }
                _tmpActive = _tmp == null ? null : _tmp != 0;
                final Integer _tmpPinCode;
                if (cursor.isNull(_cursorIndexOfPinCode)) {
                  _tmpPinCode = null;
                } else {
                  _tmpPinCode = cursor.getInt(_cursorIndexOfPinCode);
                }
                final String _tmpMessagingId;
                _tmpMessagingId = cursor.getString(_cursorIndexOfMessagingId);
                final String _tmpSessionOwner;
                _tmpSessionOwner = cursor.getString(_cursorIndexOfSessionOwner);
                final RoomType _tmpRoomType;
                final Integer _tmp_1;
                if (cursor.isNull(_cursorIndexOfRoomType)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = cursor.getInt(_cursorIndexOfRoomType);
                }
                _tmpRoomType = __enumConverters.intToRoomType(_tmp_1);
                final CallOutcome _tmpStatus;
                final Integer _tmp_2;
                if (cursor.isNull(_cursorIndexOfStatus)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = cursor.getInt(_cursorIndexOfStatus);
                }
                _tmpStatus = __enumConverters.intToMeetingStatus(_tmp_2);
                final Boolean _tmpRead;
                final Integer _tmp_3;
                if (cursor.isNull(_cursorIndexOfRead)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = cursor.getInt(_cursorIndexOfRead);
                }
                _tmpRead = _tmp_3 == null ? null : _tmp_3 != 0;
                _tmpMeetingRecord = new MeetingRecord(_tmpSessionId,_tmpRoomName,_tmpRoomDisplayName,_tmpStartTime,_tmpEndTime,_tmpActive,_tmpPinCode,_tmpMessagingId,_tmpSessionOwner,_tmpRoomType,_tmpStatus,_tmpRead);
                final int _tmpLocalId;
                _tmpLocalId = cursor.getInt(_cursorIndexOfId);
                _tmpMeetingRecord.setLocalId(_tmpLocalId);
              } else {
                _tmpMeetingRecord = null;
              }
              final ArrayList<ParticipantRecord> _tmpParticipantsCollection;
              final String _tmpKey_1;
              if (!cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpKey_1 = cursor.getString(_cursorIndexOfSessionId);
                _tmpParticipantsCollection = _collectionParticipants.get(_tmpKey_1);
              } else {
                _tmpParticipantsCollection = null;
              }
              ArrayList<ParticipantRecord> _tmpParticipantsCollection_1 = _tmpParticipantsCollection;
              if (_tmpParticipantsCollection_1 == null) {
                _tmpParticipantsCollection_1 = new ArrayList<ParticipantRecord>();
              }
              _item = new MeetingWithParticipants();
              _item.setMeetingRecord(_tmpMeetingRecord);
              _item.setParticipants(_tmpParticipantsCollection_1);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  @NonNull
  public DataSource.Factory<Integer, MeetingWithParticipants> getMissedMeetingsFactory(final int status1,
      final int status2) {
    final String _sql = "SELECT * FROM meetings  WHERE (status = ? OR status = ?) AND is_active = 0 ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status1);
    _argIndex = 2;
    _statement.bindLong(_argIndex, status2);
    return new DataSource.Factory<Integer, MeetingWithParticipants>() {
      @Override
      @NonNull
      public LimitOffsetDataSource<MeetingWithParticipants> create() {
        return new LimitOffsetDataSource<MeetingWithParticipants>(__db, _statement, true, new String[]{"participants","meetings"}) {
          @Override
          @NonNull
          protected List<MeetingWithParticipants> convertRows(@NonNull final Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(cursor, "room_name");
            final int _cursorIndexOfRoomDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "room_display_name");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(cursor, "pin_code");
            final int _cursorIndexOfMessagingId = CursorUtil.getColumnIndexOrThrow(cursor, "messaging_id");
            final int _cursorIndexOfSessionOwner = CursorUtil.getColumnIndexOrThrow(cursor, "session_owner");
            final int _cursorIndexOfRoomType = CursorUtil.getColumnIndexOrThrow(cursor, "room_type");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(cursor, "is_read");
            final ArrayMap<String, ArrayList<ParticipantRecord>> _collectionParticipants = new ArrayMap<String, ArrayList<ParticipantRecord>>();
            while (cursor.moveToNext()) {
              final String _tmpKey;
              if (cursor.isNull(_cursorIndexOfSessionId)) {
                continue;
              }
              _tmpKey = cursor.getString(_cursorIndexOfSessionId);
              if (_collectionParticipants.get(_tmpKey) == null) {
                _collectionParticipants.put(_tmpKey, new ArrayList<ParticipantRecord>());
              }
            }
            cursor.moveToPosition(-1);
            loadParticipants(_collectionParticipants);
            final List<MeetingWithParticipants> _result = new ArrayList<MeetingWithParticipants>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MeetingWithParticipants _item;
              final MeetingRecord _tmpMeetingRecord;
              if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfSessionId) && cursor.isNull(_cursorIndexOfRoomName) && cursor.isNull(_cursorIndexOfRoomDisplayName) && cursor.isNull(_cursorIndexOfStartTime) && cursor.isNull(_cursorIndexOfEndTime) && cursor.isNull(_cursorIndexOfActive) && cursor.isNull(_cursorIndexOfPinCode) && cursor.isNull(_cursorIndexOfMessagingId) && cursor.isNull(_cursorIndexOfSessionOwner) && cursor.isNull(_cursorIndexOfRoomType) && cursor.isNull(_cursorIndexOfStatus) && cursor.isNull(_cursorIndexOfRead))) {
                final String _tmpSessionId;
                _tmpSessionId = cursor.getString(_cursorIndexOfSessionId);
                final String _tmpRoomName;
                _tmpRoomName = cursor.getString(_cursorIndexOfRoomName);
                final String _tmpRoomDisplayName;
                _tmpRoomDisplayName = cursor.getString(_cursorIndexOfRoomDisplayName);
                final Long _tmpStartTime;
                if (cursor.isNull(_cursorIndexOfStartTime)) {
                  _tmpStartTime = null;
                } else {
                  _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (cursor.isNull(_cursorIndexOfEndTime)) {
                  _tmpEndTime = null;
                } else {
                  _tmpEndTime = cursor.getLong(_cursorIndexOfEndTime);
                }
                final Boolean _tmpActive;
                final Integer _tmp;
                if (cursor.isNull(_cursorIndexOfActive)) {
                  _tmp = null;
                } else {
                  _tmp = cursor.getInt(_cursorIndexOfActive);
                }
                _tmpActive = _tmp == null ? null : _tmp != 0;
                final Integer _tmpPinCode;
                if (cursor.isNull(_cursorIndexOfPinCode)) {
                  _tmpPinCode = null;
                } else {
                  _tmpPinCode = cursor.getInt(_cursorIndexOfPinCode);
                }
                final String _tmpMessagingId;
                _tmpMessagingId = cursor.getString(_cursorIndexOfMessagingId);
                final String _tmpSessionOwner;
                _tmpSessionOwner = cursor.getString(_cursorIndexOfSessionOwner);
                final RoomType _tmpRoomType;
                final Integer _tmp_1;
                if (cursor.isNull(_cursorIndexOfRoomType)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = cursor.getInt(_cursorIndexOfRoomType);
                }
                _tmpRoomType = __enumConverters.intToRoomType(_tmp_1);
                final CallOutcome _tmpStatus;
                final Integer _tmp_2;
                if (cursor.isNull(_cursorIndexOfStatus)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = cursor.getInt(_cursorIndexOfStatus);
                }
                _tmpStatus = __enumConverters.intToMeetingStatus(_tmp_2);
                final Boolean _tmpRead;
                final Integer _tmp_3;
                if (cursor.isNull(_cursorIndexOfRead)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = cursor.getInt(_cursorIndexOfRead);
                }
                _tmpRead = _tmp_3 == null ? null : _tmp_3 != 0;
                _tmpMeetingRecord = new MeetingRecord(_tmpSessionId,_tmpRoomName,_tmpRoomDisplayName,_tmpStartTime,_tmpEndTime,_tmpActive,_tmpPinCode,_tmpMessagingId,_tmpSessionOwner,_tmpRoomType,_tmpStatus,_tmpRead);
                final int _tmpLocalId;
                _tmpLocalId = cursor.getInt(_cursorIndexOfId);
                _tmpMeetingRecord.setLocalId(_tmpLocalId);
              } else {
                _tmpMeetingRecord = null;
              }
              final ArrayList<ParticipantRecord> _tmpParticipantsCollection;
              final String _tmpKey_1;
              if (!cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpKey_1 = cursor.getString(_cursorIndexOfSessionId);
                _tmpParticipantsCollection = _collectionParticipants.get(_tmpKey_1);
              } else {
                _tmpParticipantsCollection = null;
              }
              ArrayList<ParticipantRecord> _tmpParticipantsCollection_1 = _tmpParticipantsCollection;
              if (_tmpParticipantsCollection_1 == null) {
                _tmpParticipantsCollection_1 = new ArrayList<ParticipantRecord>();
              }
              _item = new MeetingWithParticipants();
              _item.setMeetingRecord(_tmpMeetingRecord);
              _item.setParticipants(_tmpParticipantsCollection_1);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  @NonNull
  public DataSource.Factory<Integer, MeetingWithParticipants> searchMissedMeetings(
      @NonNull final String searchText, final int status1, final int status2) {
    final String _sql = "SELECT * FROM meetings WHERE ((status = ? OR status = ?) AND (room_display_name LIKE ? OR pin_code LIKE ?)) AND is_active = 0 ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status1);
    _argIndex = 2;
    _statement.bindLong(_argIndex, status2);
    _argIndex = 3;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 4;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    return new DataSource.Factory<Integer, MeetingWithParticipants>() {
      @Override
      @NonNull
      public LimitOffsetDataSource<MeetingWithParticipants> create() {
        return new LimitOffsetDataSource<MeetingWithParticipants>(__db, _statement, true, new String[]{"participants","meetings"}) {
          @Override
          @NonNull
          protected List<MeetingWithParticipants> convertRows(@NonNull final Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(cursor, "room_name");
            final int _cursorIndexOfRoomDisplayName = CursorUtil.getColumnIndexOrThrow(cursor, "room_display_name");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(cursor, "pin_code");
            final int _cursorIndexOfMessagingId = CursorUtil.getColumnIndexOrThrow(cursor, "messaging_id");
            final int _cursorIndexOfSessionOwner = CursorUtil.getColumnIndexOrThrow(cursor, "session_owner");
            final int _cursorIndexOfRoomType = CursorUtil.getColumnIndexOrThrow(cursor, "room_type");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(cursor, "is_read");
            final ArrayMap<String, ArrayList<ParticipantRecord>> _collectionParticipants = new ArrayMap<String, ArrayList<ParticipantRecord>>();
            while (cursor.moveToNext()) {
              final String _tmpKey;
              if (cursor.isNull(_cursorIndexOfSessionId)) {
                continue;
              }
              _tmpKey = cursor.getString(_cursorIndexOfSessionId);
              if (_collectionParticipants.get(_tmpKey) == null) {
                _collectionParticipants.put(_tmpKey, new ArrayList<ParticipantRecord>());
              }
            }
            cursor.moveToPosition(-1);
            loadParticipants(_collectionParticipants);
            final List<MeetingWithParticipants> _result = new ArrayList<MeetingWithParticipants>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MeetingWithParticipants _item;
              final MeetingRecord _tmpMeetingRecord;
              if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfSessionId) && cursor.isNull(_cursorIndexOfRoomName) && cursor.isNull(_cursorIndexOfRoomDisplayName) && cursor.isNull(_cursorIndexOfStartTime) && cursor.isNull(_cursorIndexOfEndTime) && cursor.isNull(_cursorIndexOfActive) && cursor.isNull(_cursorIndexOfPinCode) && cursor.isNull(_cursorIndexOfMessagingId) && cursor.isNull(_cursorIndexOfSessionOwner) && cursor.isNull(_cursorIndexOfRoomType) && cursor.isNull(_cursorIndexOfStatus) && cursor.isNull(_cursorIndexOfRead))) {
                final String _tmpSessionId;
                _tmpSessionId = cursor.getString(_cursorIndexOfSessionId);
                final String _tmpRoomName;
                _tmpRoomName = cursor.getString(_cursorIndexOfRoomName);
                final String _tmpRoomDisplayName;
                _tmpRoomDisplayName = cursor.getString(_cursorIndexOfRoomDisplayName);
                final Long _tmpStartTime;
                if (cursor.isNull(_cursorIndexOfStartTime)) {
                  _tmpStartTime = null;
                } else {
                  _tmpStartTime = cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (cursor.isNull(_cursorIndexOfEndTime)) {
                  _tmpEndTime = null;
                } else {
                  _tmpEndTime = cursor.getLong(_cursorIndexOfEndTime);
                }
                final Boolean _tmpActive;
                final Integer _tmp;
                if (cursor.isNull(_cursorIndexOfActive)) {
                  _tmp = null;
                } else {
                  _tmp = cursor.getInt(_cursorIndexOfActive);
                }
                _tmpActive = _tmp == null ? null : _tmp != 0;
                final Integer _tmpPinCode;
                if (cursor.isNull(_cursorIndexOfPinCode)) {
                  _tmpPinCode = null;
                } else {
                  _tmpPinCode = cursor.getInt(_cursorIndexOfPinCode);
                }
                final String _tmpMessagingId;
                _tmpMessagingId = cursor.getString(_cursorIndexOfMessagingId);
                final String _tmpSessionOwner;
                _tmpSessionOwner = cursor.getString(_cursorIndexOfSessionOwner);
                final RoomType _tmpRoomType;
                final Integer _tmp_1;
                if (cursor.isNull(_cursorIndexOfRoomType)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = cursor.getInt(_cursorIndexOfRoomType);
                }
                _tmpRoomType = __enumConverters.intToRoomType(_tmp_1);
                final CallOutcome _tmpStatus;
                final Integer _tmp_2;
                if (cursor.isNull(_cursorIndexOfStatus)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = cursor.getInt(_cursorIndexOfStatus);
                }
                _tmpStatus = __enumConverters.intToMeetingStatus(_tmp_2);
                final Boolean _tmpRead;
                final Integer _tmp_3;
                if (cursor.isNull(_cursorIndexOfRead)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = cursor.getInt(_cursorIndexOfRead);
                }
                _tmpRead = _tmp_3 == null ? null : _tmp_3 != 0;
                _tmpMeetingRecord = new MeetingRecord(_tmpSessionId,_tmpRoomName,_tmpRoomDisplayName,_tmpStartTime,_tmpEndTime,_tmpActive,_tmpPinCode,_tmpMessagingId,_tmpSessionOwner,_tmpRoomType,_tmpStatus,_tmpRead);
                final int _tmpLocalId;
                _tmpLocalId = cursor.getInt(_cursorIndexOfId);
                _tmpMeetingRecord.setLocalId(_tmpLocalId);
              } else {
                _tmpMeetingRecord = null;
              }
              final ArrayList<ParticipantRecord> _tmpParticipantsCollection;
              final String _tmpKey_1;
              if (!cursor.isNull(_cursorIndexOfSessionId)) {
                _tmpKey_1 = cursor.getString(_cursorIndexOfSessionId);
                _tmpParticipantsCollection = _collectionParticipants.get(_tmpKey_1);
              } else {
                _tmpParticipantsCollection = null;
              }
              ArrayList<ParticipantRecord> _tmpParticipantsCollection_1 = _tmpParticipantsCollection;
              if (_tmpParticipantsCollection_1 == null) {
                _tmpParticipantsCollection_1 = new ArrayList<ParticipantRecord>();
              }
              _item = new MeetingWithParticipants();
              _item.setMeetingRecord(_tmpMeetingRecord);
              _item.setParticipants(_tmpParticipantsCollection_1);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  @Nullable
  public MeetingWithParticipants getMeetingBySessionId(@NonNull final String sessionId) {
    final String _sql = "SELECT * FROM meetings WHERE session_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
        final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_name");
        final int _cursorIndexOfRoomDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_display_name");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
        final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_code");
        final int _cursorIndexOfMessagingId = CursorUtil.getColumnIndexOrThrow(_cursor, "messaging_id");
        final int _cursorIndexOfSessionOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "session_owner");
        final int _cursorIndexOfRoomType = CursorUtil.getColumnIndexOrThrow(_cursor, "room_type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
        final ArrayMap<String, ArrayList<ParticipantRecord>> _collectionParticipants = new ArrayMap<String, ArrayList<ParticipantRecord>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          if (_cursor.isNull(_cursorIndexOfSessionId)) {
            continue;
          }
          _tmpKey = _cursor.getString(_cursorIndexOfSessionId);
          if (_collectionParticipants.get(_tmpKey) == null) {
            _collectionParticipants.put(_tmpKey, new ArrayList<ParticipantRecord>());
          }
        }
        _cursor.moveToPosition(-1);
        loadParticipants(_collectionParticipants);
        final MeetingWithParticipants _result;
        if (_cursor.moveToFirst()) {
          final MeetingRecord _tmpMeetingRecord;
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfRoomName) && _cursor.isNull(_cursorIndexOfRoomDisplayName) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfPinCode) && _cursor.isNull(_cursorIndexOfMessagingId) && _cursor.isNull(_cursorIndexOfSessionOwner) && _cursor.isNull(_cursorIndexOfRoomType) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfRead))) {
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            final String _tmpRoomDisplayName;
            _tmpRoomDisplayName = _cursor.getString(_cursorIndexOfRoomDisplayName);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final Boolean _tmpActive;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfActive)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfActive);
            }
            _tmpActive = _tmp == null ? null : _tmp != 0;
            final Integer _tmpPinCode;
            if (_cursor.isNull(_cursorIndexOfPinCode)) {
              _tmpPinCode = null;
            } else {
              _tmpPinCode = _cursor.getInt(_cursorIndexOfPinCode);
            }
            final String _tmpMessagingId;
            _tmpMessagingId = _cursor.getString(_cursorIndexOfMessagingId);
            final String _tmpSessionOwner;
            _tmpSessionOwner = _cursor.getString(_cursorIndexOfSessionOwner);
            final RoomType _tmpRoomType;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRoomType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfRoomType);
            }
            _tmpRoomType = __enumConverters.intToRoomType(_tmp_1);
            final CallOutcome _tmpStatus;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfStatus);
            }
            _tmpStatus = __enumConverters.intToMeetingStatus(_tmp_2);
            final Boolean _tmpRead;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRead)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
            }
            _tmpRead = _tmp_3 == null ? null : _tmp_3 != 0;
            _tmpMeetingRecord = new MeetingRecord(_tmpSessionId,_tmpRoomName,_tmpRoomDisplayName,_tmpStartTime,_tmpEndTime,_tmpActive,_tmpPinCode,_tmpMessagingId,_tmpSessionOwner,_tmpRoomType,_tmpStatus,_tmpRead);
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfId);
            _tmpMeetingRecord.setLocalId(_tmpLocalId);
          } else {
            _tmpMeetingRecord = null;
          }
          final ArrayList<ParticipantRecord> _tmpParticipantsCollection;
          final String _tmpKey_1;
          if (!_cursor.isNull(_cursorIndexOfSessionId)) {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfSessionId);
            _tmpParticipantsCollection = _collectionParticipants.get(_tmpKey_1);
          } else {
            _tmpParticipantsCollection = null;
          }
          ArrayList<ParticipantRecord> _tmpParticipantsCollection_1 = _tmpParticipantsCollection;
          if (_tmpParticipantsCollection_1 == null) {
            _tmpParticipantsCollection_1 = new ArrayList<ParticipantRecord>();
          }
          _result = new MeetingWithParticipants();
          _result.setMeetingRecord(_tmpMeetingRecord);
          _result.setParticipants(_tmpParticipantsCollection_1);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @NonNull
  public List<MeetingWithParticipants> getUnreadMissedMeetings(final int status1,
      final int status2) {
    final String _sql = "SELECT * FROM meetings WHERE ((status = ? OR status = ?) AND is_read = 0 AND is_active = 0) ORDER BY start_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status1);
    _argIndex = 2;
    _statement.bindLong(_argIndex, status2);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
        final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_name");
        final int _cursorIndexOfRoomDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "room_display_name");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
        final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_code");
        final int _cursorIndexOfMessagingId = CursorUtil.getColumnIndexOrThrow(_cursor, "messaging_id");
        final int _cursorIndexOfSessionOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "session_owner");
        final int _cursorIndexOfRoomType = CursorUtil.getColumnIndexOrThrow(_cursor, "room_type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "is_read");
        final ArrayMap<String, ArrayList<ParticipantRecord>> _collectionParticipants = new ArrayMap<String, ArrayList<ParticipantRecord>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          if (_cursor.isNull(_cursorIndexOfSessionId)) {
            continue;
          }
          _tmpKey = _cursor.getString(_cursorIndexOfSessionId);
          if (_collectionParticipants.get(_tmpKey) == null) {
            _collectionParticipants.put(_tmpKey, new ArrayList<ParticipantRecord>());
          }
        }
        _cursor.moveToPosition(-1);
        loadParticipants(_collectionParticipants);
        final List<MeetingWithParticipants> _result = new ArrayList<MeetingWithParticipants>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MeetingWithParticipants _item;
          final MeetingRecord _tmpMeetingRecord;
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfRoomName) && _cursor.isNull(_cursorIndexOfRoomDisplayName) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfPinCode) && _cursor.isNull(_cursorIndexOfMessagingId) && _cursor.isNull(_cursorIndexOfSessionOwner) && _cursor.isNull(_cursorIndexOfRoomType) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfRead))) {
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            final String _tmpRoomDisplayName;
            _tmpRoomDisplayName = _cursor.getString(_cursorIndexOfRoomDisplayName);
            final Long _tmpStartTime;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmpStartTime = null;
            } else {
              _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            }
            final Long _tmpEndTime;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmpEndTime = null;
            } else {
              _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            }
            final Boolean _tmpActive;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfActive)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfActive);
            }
            _tmpActive = _tmp == null ? null : _tmp != 0;
            final Integer _tmpPinCode;
            if (_cursor.isNull(_cursorIndexOfPinCode)) {
              _tmpPinCode = null;
            } else {
              _tmpPinCode = _cursor.getInt(_cursorIndexOfPinCode);
            }
            final String _tmpMessagingId;
            _tmpMessagingId = _cursor.getString(_cursorIndexOfMessagingId);
            final String _tmpSessionOwner;
            _tmpSessionOwner = _cursor.getString(_cursorIndexOfSessionOwner);
            final RoomType _tmpRoomType;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRoomType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfRoomType);
            }
            _tmpRoomType = __enumConverters.intToRoomType(_tmp_1);
            final CallOutcome _tmpStatus;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfStatus);
            }
            _tmpStatus = __enumConverters.intToMeetingStatus(_tmp_2);
            final Boolean _tmpRead;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRead)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
            }
            _tmpRead = _tmp_3 == null ? null : _tmp_3 != 0;
            _tmpMeetingRecord = new MeetingRecord(_tmpSessionId,_tmpRoomName,_tmpRoomDisplayName,_tmpStartTime,_tmpEndTime,_tmpActive,_tmpPinCode,_tmpMessagingId,_tmpSessionOwner,_tmpRoomType,_tmpStatus,_tmpRead);
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfId);
            _tmpMeetingRecord.setLocalId(_tmpLocalId);
          } else {
            _tmpMeetingRecord = null;
          }
          final ArrayList<ParticipantRecord> _tmpParticipantsCollection;
          final String _tmpKey_1;
          if (!_cursor.isNull(_cursorIndexOfSessionId)) {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfSessionId);
            _tmpParticipantsCollection = _collectionParticipants.get(_tmpKey_1);
          } else {
            _tmpParticipantsCollection = null;
          }
          ArrayList<ParticipantRecord> _tmpParticipantsCollection_1 = _tmpParticipantsCollection;
          if (_tmpParticipantsCollection_1 == null) {
            _tmpParticipantsCollection_1 = new ArrayList<ParticipantRecord>();
          }
          _item = new MeetingWithParticipants();
          _item.setMeetingRecord(_tmpMeetingRecord);
          _item.setParticipants(_tmpParticipantsCollection_1);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertMeeting(@NonNull final MeetingRecord meeting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfMeetingRecord.insertAndReturnId(meeting);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveMeetingRecord(@NonNull final String meetingIdentifier,
      @NonNull final MeetingRecord meetingRecord) {
    __db.beginTransaction();
    try {
      super.saveMeetingRecord(meetingIdentifier, meetingRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAllUnreadMissedMeetingsAsRead(final int status1, final int status2) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllUnreadMissedMeetingsAsRead.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status1);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, status2);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAllUnreadMissedMeetingsAsRead.release(_stmt);
    }
  }

  @Override
  public void updateMeeting(@NonNull final String sessionId, @Nullable final String roomName,
      @Nullable final String roomDisplayName, @Nullable final Long startTime,
      @Nullable final Long endTime, @Nullable final Boolean active, @Nullable final Integer pinCode,
      @Nullable final String messagingId, @Nullable final String sessionOwner,
      @Nullable final CallOutcome status, @Nullable final Boolean read) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMeeting.acquire();
    int _argIndex = 1;
    if (roomName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, roomName);
    }
    _argIndex = 2;
    if (roomDisplayName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, roomDisplayName);
    }
    _argIndex = 3;
    if (startTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, startTime);
    }
    _argIndex = 4;
    if (endTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, endTime);
    }
    _argIndex = 5;
    final Integer _tmp = active == null ? null : (active ? 1 : 0);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 6;
    if (pinCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, pinCode);
    }
    _argIndex = 7;
    if (messagingId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messagingId);
    }
    _argIndex = 8;
    if (sessionOwner == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionOwner);
    }
    _argIndex = 9;
    final Integer _tmp_1 = __enumConverters.meetingStatusToInt(status);
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 10;
    final Integer _tmp_2 = read == null ? null : (read ? 1 : 0);
    if (_tmp_2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_2);
    }
    _argIndex = 11;
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMeeting.release(_stmt);
    }
  }
}
