package com.solvidor.calls.notes.database;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

import androidx.annotation.NonNull;

import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Call notes specific cursor. Wraps SqLiteCursor and adds call notes specific functionality.
 */
public class LanvoRixCursor extends CursorWrapper
{
    /**
     * All typed getters find columns by their DatabaseCallNote.LanvoRix names; getColumnIndex
     * returns -1 for a column not in the result set.
     */
    public LanvoRixCursor(@NonNull Cursor cursor) {
        super(cursor);
    }

    /**
     * Used by LanvoRixCursorFactory so that queries on the database return this type.
     */
    public LanvoRixCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(new SQLiteCursor(driver, editTable, query));
    }

    /**
     * @return The call ID from this cursor position.
     */
    public String getCallId() {
        return getString(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_CALL_ID));
    }

    /**
     * Will read and fill a {@link CallNoteData} object for every line in the cursor.
     *
     * @return List of {@link CallNoteData}
     */
    public List<CallNoteData> getCallNoteData() {
        List<CallNoteData> notes = new ArrayList<>();

        // Reads from the first row whatever the current position is. On an empty cursor
        // moveToFirst fails and isAfterLast is true, so an empty list is returned.
        moveToFirst();
        while (!isAfterLast()) {
            notes.add(new CallNoteData.CallNoteDataBuilder()
                    .callId(getCallId())
                    .callNumber(getCallNumber())
                    .creationTime(getCreationTime())
                    .extension(getExtension())
                    .lastUpdateTime(getUpdateTime())
                    .text(getText())
                    .title(getTitle())
                    .rowId(getRowId())
                    .buildWithNoteId(getNoteId()));

            this.moveToNext();
        }
        // The cursor is closed here, so it must not be read after this call.
        this.close();
        return notes;
    }

    /**
     * @return The call number from this cursor position.
     */
    public String getCallNumber() {
        return getString(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_CALL_NUMBER));
    }

    /**
     * @return The note creation time from this cursor position.
     */
    public long getCreationTime() {
        return getLong(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_CREATION));
    }

    /**
     * @return The call extension from this cursor position.
     */
    public String getExtension() {
        return getString(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_EXTENSION));
    }

    /**
     * @return The note ID from this cursor position.
     */
    public String getNoteId() {
        // The note ID is the BaseColumns _ID column, read as a string.
        return getString(getColumnIndex(DatabaseCallNote.LanvoRix._ID));
    }

    /**
     * @return The returned note row ID.
     */
    public String getRowId() {
        // rowid is only in the result when the query selects it explicitly, as
        // SELECT_PARAMS_FOR_ALL_PLUS_ROW_ID does.
        return getString(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_ROW_ID));
    }

    /**
     * @return The note sync status from this cursor position.
     */
    public LanvoRixManager.eNoteSyncStatus getSyncStatus() {
        // The stored int is used as an ordinal of eNoteSyncStatus, so reordering that enum changes
        // the meaning of stored rows. A value outside its range throws
        // ArrayIndexOutOfBoundsException.
        return LanvoRixManager.eNoteSyncStatus.values()[getInt(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_SYNC_STATUS))];
    }

    /**
     * @return The note text from this cursor position.
     */
    public String getText() {
        return getString(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_TEXT));
    }

    /**
     * @return The note title from this cursor position.
     */
    public String getTitle() {
        return getString(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_TITLE));
    }

    /**
     * @return The note update time from this cursor position.
     */
    public long getUpdateTime() {
        return getLong(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_UPDATE));
    }

    /**
     * @return True if the note at current cursor position is synced with server, else False.
     */
    public boolean isSynced() {
        // Stored value 0 counts as synced, which under the ordinal mapping in getSyncStatus is the
        // first eNoteSyncStatus constant.
        return getInt(getColumnIndex(DatabaseCallNote.LanvoRix.COLUMN_NOTES_SYNC_STATUS)) == 0;
    }
}
