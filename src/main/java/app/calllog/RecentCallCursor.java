/*
 * Typed reader over recent_calls rows. The first constructor builds its own SQLiteCursor from the
 * driver, edit table and query, as a cursor factory receives them, and the second wraps an
 * existing cursor. Stored integers become enums by ordinal or by status code, and millisecond
 * timestamps become Calendars in the default time zone.
 */
package app.calllog;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

import java.util.Calendar;

/**
 * Columns are looked up by name on each call. Only getLanvoRixSum tolerates a column missing from
 * the query.
 */
public class RecentCallCursor extends CursorWrapper {

    public RecentCallCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(new SQLiteCursor(driver, editTable, query));
    }

    public RecentCallCursor(Cursor cursor) {
        super(cursor);
    }
    /**
     * GroupedRecentCallCursor overrides this to return the start-time group.
     */
    public String getRecentId() {
        return getString(getColumnIndex("_id"));
    }

    public Calendar getStartTime() {
        Long unixTime = getLong(getColumnIndex("start_time"));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(unixTime);
        return time;
    }

    /**
     * An end_time of 0 means the call has no end time and yields null.
     */
    public Calendar getEndTime() {
        Long unixTime = getLong(getColumnIndex("end_time"));
        if (unixTime == null) return null;
        if (unixTime == 0) return null;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(unixTime);
        return time;
    }

    public String getPhoneNumber() {
        return getString(getColumnIndex("phone_number"));
    }

    /**
     * The stored integer indexes values(), as in the disposition and traffic type getters, so
     * reordering constants changes how existing rows read, and an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    public CallDirection getCallDirection() {
        int index = getColumnIndex("call_direction");
        return CallDirection.values()[getInt(index)];
    }

    public CallDisposition getCallDisposition() {
        int index = getColumnIndex("call_disposition");
        return CallDisposition.values()[getInt(index)];
    }

    public String getCallId() {
        int index = getColumnIndex("call_id");
        return getString(index);
    }

    public String getDisplayName() {
        int index = getColumnIndex("display_name");
        return getString(index);
    }

    /**
     * Returns null when the stored code matches no RecentsStatus.
     */
    public RecentCallsDbHelper.RecentsStatus getStatus() {
        int index = getColumnIndex("status");
        return RecentCallsDbHelper.RecentsStatus.getRecentsStatusByStatusCode(getInt(index));
    }

    public CallTrafficType getTrafficType() {
        int index = getColumnIndex("traffic_type");
        return CallTrafficType.values()[getInt(index)];
    }

    /**
     * Integer division truncates: start 1000 and end 62500 give 61500 ms, so 61 seconds; a missing
     * or earlier end gives 0.
     */
    public long getDurationSeconds() {
        Calendar endTime = getEndTime();
        if (endTime == null) return 0;
        if (endTime.before(getStartTime())) return 0;
        long diff = endTime.getTimeInMillis() - getStartTime().getTimeInMillis();
        return diff / 1000;
    }

    public int getLanvoRixSum() {
        int columnIndex = getColumnIndex("call_notes_sum");
        if (columnIndex == -1)
            return 0;
        return getInt(columnIndex);
    }
}
