/*
 * Cursor factory for SQLiteDatabase queries that wraps each query result in a
 * GroupedRecentCallCursor, built from the query's driver, edit table and compiled query, in place
 * of the default cursor type.
 */
package com.solvidor.calls.internal.calllog;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import app.calllog.GroupedRecentCallCursor;

public class ContentCursorFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        return new GroupedRecentCallCursor(masterQuery, editTable, query);
    }

}
