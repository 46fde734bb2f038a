/*
 * Builds an in-memory copy of chosen rows from a grouped recents cursor. Rows are copied in the
 * order of the given keys, each key's second value being a source row position, so keys with
 * positions 3 then 0 yield source row 3 followed by row 0, and a repeated position repeats that
 * row.
 */
package app.calllog;

import android.database.MatrixCursor;

import java.util.ArrayList;

class RecentCallsCursor extends MatrixCursor {

    private final String []columnNames;

    RecentCallsCursor(GroupedRecentCallCursor cursor, ArrayList<CallGroupKey> callSections) {
        super(cursor.getColumnNames());
        // Must be set before populateRows runs, because each row array is sized from it.
        columnNames = cursor.getColumnNames();
        populateRows(cursor, callSections);
    }

    private void populateRow(GroupedRecentCallCursor cursor, int position) {
        cursor.moveToPosition(position);
        Object values[] = new Object[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {

            String columnName = cursor.getColumnName(i);
            // Every source column needs a case here; a column not listed, such as one newly added
            // to the grouped query, throws IllegalArgumentException and aborts the copy.
            switch (columnName) {
                case "group_id":
                case "traffic_type":
                case "call_disposition":
                case "call_direction":
                case "status":
                case "calls_count":
                case "call_notes_sum":
                    values[i] = cursor.getInt(i);
                    break;
                case "start_time":
                case "max_start_time":
                case "end_time":
                    values[i] = cursor.getLong(i);
                    break;
                case "start_time_grp":
                case "phone_number":
                case "display_name":
                    values[i] = cursor.getString(i);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown Column!");
            }
        }

        this.addRow(values);
    }

    private void populateRows(GroupedRecentCallCursor cursor, ArrayList<CallGroupKey> callSections) {
        for (int i = 0; i < callSections.size(); i++) {
            // Leaves the source cursor positioned at the last copied row.
            populateRow(cursor, callSections.get(i).second);
        }
    }
}
