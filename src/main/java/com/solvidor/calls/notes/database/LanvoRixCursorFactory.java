package com.solvidor.calls.notes.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Call notes cursor factory, used when creating a database.
 */
public class LanvoRixCursorFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db,
                            SQLiteCursorDriver masterQuery,
                            String editTable,
                            SQLiteQuery query) {
        // Every query on a database opened with this factory yields a LanvoRixCursor, so query
        // results can be cast to it.
        return new LanvoRixCursor(masterQuery, editTable, query);
    }
}
