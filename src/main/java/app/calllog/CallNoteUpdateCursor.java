/*
 * Wraps a new SQLiteCursor over rows that pair a call id with the status to update it to. Both
 * column indexes are looked up once in the constructor and cached, so the getters skip any name
 * lookup.
 */
package app.calllog;

import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

public class CallNoteUpdateCursor extends CursorWrapper {

    private int callIdIndex;
    private int updateStatusIndex;

    public CallNoteUpdateCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(new SQLiteCursor(driver, editTable, query));
        cacheColumnIndexes();
    }

    private void cacheColumnIndexes() {
        callIdIndex = getColumnIndex("call_id");
        updateStatusIndex = getColumnIndex("update_to_status");
    }

    public String getCallId() {
        return getString(callIdIndex);
    }

    public String getUpdateToStatus() {
        return getString(updateStatusIndex);
    }
}
