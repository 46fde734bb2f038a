package app.meetings.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solvidor.meetings.db.ParticipantState;
import com.solvidor.meetings.db.ParticipantType;

import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")

public final class ParticipantDaoImpl extends ParticipantDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<ParticipantRecord> insertionAdapter;

    private final SharedSQLiteStatement updateStatement;

    private final EnumConverters converters = new EnumConverters();

    public ParticipantDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ParticipantRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ParticipantRecord entity) {
                statement.bindLong(1, entity.getRecordId());
                if (entity.getParticipantId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getParticipantId());
                }
                if (entity.getDisplayName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDisplayName());
                }
                final Integer tmp = converters.stateToInt(entity.getState());
                if (tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, tmp);
                }
                final Integer _tmp = converters.participantTypeToInt(entity.getType());
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _tmp);
                }
                if (entity.getSessionId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getSessionId());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `participants` (`id`,`participant_id`,`display_name`,`state`,`type`,`session_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE participants SET display_name = ?, type = ?, state = ? WHERE (session_id = ? AND participant_id = ?)";
                return _query;
            }
        };
    }

    @Override
    public long insertParticipant(ParticipantRecord participant) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            final long _result = this.insertionAdapter.insertAndReturnId(participant);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void upsertParticipant(String sessionId, ParticipantRecord foundParticipant) {
        this.database.beginTransaction();
        try {
            super.upsertParticipant(sessionId, foundParticipant);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateParticipant(String sessionId, String participantId, String displayName,
                                  ParticipantState state, ParticipantType type) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateStatement.acquire();
        int _argIndex = 1;
        if (displayName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, displayName);
        }
        _argIndex = 2;
        final Integer _tmp = this.converters.participantTypeToInt(type);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        final Integer _tmp_1 = this.converters.stateToInt(state);
        if (_tmp_1 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 4;
        if (sessionId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sessionId);
        }
        _argIndex = 5;
        if (participantId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, participantId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateStatement.release(_stmt);
        }
    }
}
