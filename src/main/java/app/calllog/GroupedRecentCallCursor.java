/*
 * Adds the call count and start-time group columns of aggregated rows to the per-call getters it
 * inherits; both are looked up by name on every read.
 */
package app.calllog;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

public class GroupedRecentCallCursor extends RecentCallCursor {

    public GroupedRecentCallCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(driver, editTable, query);
    }

    public GroupedRecentCallCursor(Cursor cursor) {
        super(cursor);
    }

    public int getCallsCount() {
        int index = getColumnIndex("calls_count");
        return getInt(index);
    }

    public String getStartTimeGroup() {
        int index = getColumnIndex("start_time_grp");
        return getString(index);
    }

    /**
     * Grouped rows are identified by their start-time group rather than by _id.
     */
    @Override
    public String getRecentId() {
        return getStartTimeGroup();
    }
}
