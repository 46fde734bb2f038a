/*
 * Lets SQLiteDatabase.queryWithFactory build VoicemailCursor objects, so the voicemail queries can
 * cast their query results to VoicemailCursor.
 */
package app.voicemail;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import voicemail2.VoicemailCursor;

public class VoicemailCursorFactory implements SQLiteDatabase.CursorFactory {

    @Override
    public Cursor newCursor(SQLiteDatabase db,
                            SQLiteCursorDriver masterQuery, String editTable,
                            SQLiteQuery query) {
        return new VoicemailCursor(masterQuery, editTable, query);
    }
}
