/*
 * Keeps recent calls, call notes and pending server status updates in three SQLite tables:
 * recent_calls, call_notes and recent_calls_server_update. Every instance goes through one static
 * RecentCallsDbHelper. Read methods return typed cursors built by cursor factories. The grouped
 * reads run a correlated subquery that gives each call the start time of the unbroken run of calls
 * it belongs to, where a run shares one number, disposition and traffic type; they then group by
 * number and that run start. Search merges a free-text cursor with one cursor per batch of phone
 * numbers, then drops repeated groups and sorts by date. deleteCallLogs queues a status update and
 * marks non-meeting calls with a call id as deleted instead of removing them, and the grouped
 * reads leave such rows out.
 */
package app.calllog;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import com.solvidor.api.account.IAccountData;
import com.solvidor.calls.CallsSdk;
import com.solvidor.calls.internal.calllog.CallLogCursorFactory;
import com.solvidor.calls.internal.calllog.CallLogUpdateCursorFactory;
import com.solvidor.calls.internal.calllog.ContentCursorFactory;
import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixManager;
import com.solvidor.calls.notes.database.LanvoRixCursor;
import com.solvidor.calls.notes.database.LanvoRixCursorFactory;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import sqldb.SqlQueryTools;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Instances hold no state of their own; every read and write goes through the static dbHelper, so
 * any number of instances share one database.
 */
public class RecentCallsDbImpl implements RecentCallsApi, Closeable {

    /**
     * Query builder for grouping call logs by their start time.
     */
    private static final String groupedSubquery = "(" +
            "  select resultTable._id, resultTable.call_id, resultTable.phone_number, resultTable.display_name" +
            "       , resultTable.start_time, resultTable.end_time" +
            "       , resultTable.call_direction, resultTable.call_disposition" +
            "       , resultTable.status, resultTable.traffic_type" +
            "       , resultTable._id group_id, (" +
            "      select min(start_time)" +
            "        from recent_calls contactRecent" +
            "       where resultTable.phone_number = contactRecent.phone_number" +
            "         and resultTable.call_disposition = contactRecent.call_disposition" +
            "         and resultTable.traffic_type = contactRecent.traffic_type" +
            "         and contactRecent.status != " + RecentCallsDbHelper.RecentsStatus.STATUS_DELETED.getStatusCode() +
            "          and not exists (" +
            "           select null" +
            "             from recent_calls callSep" +
            "            where callSep.start_time > contactRecent.start_time" +
            "              and callSep.start_time < resultTable.start_time" +
            "              and callSep.status != " + RecentCallsDbHelper.RecentsStatus.STATUS_DELETED.getStatusCode() +
            "              and not (resultTable.phone_number = callSep.phone_number and " +
            "                       resultTable.call_disposition = callSep.call_disposition " +
            "                and   resultTable.traffic_type = callSep.traffic_type)" +
            "         )" +
            "      ) AS start_time_grp";

    /**
     * Full grouped source: the groupedSubquery select list, plus a per-row count of notes whose
     * call_id matches, closed by buildRecentsSubquery(null) so the whole parenthesised string can
     * serve as the table of a query. groupedSubquery must stay declared above this field, or it
     * would still be null here. Run start example: calls to A at 10, A at 20, B at 25 and A at 30.
     * For A at 20, both A at 10 and itself qualify, so its start_time_grp is 10. For A at 30, B at
     * 25 lies between it and both earlier A calls, so its start_time_grp is 30. The runs are {A10,
     * A20}, {B25} and {A30}.
     */
    private static final String notesCountQuery = groupedSubquery + ", ( SELECT count(*) from call_notes AS cn WHERE cn.call_id = resultTable.call_id) AS call_notes_count" +
            buildRecentsSubquery(null);

    /**
     * The same string as notesCountQuery; the public grouped reads use this name and the search
     * helpers use the other.
     */
    private static final String groupedQuery = notesCountQuery;

    /**
     * Select list for the search queries over the grouped source. Each result row carries the
     * number of calls in the run (calls_count), its latest start (max_start_time), its run start
     * (start_time_grp) and the notes summed over its calls; COALESCE turns a NULL sum into 0.
     */
    private static final String[] groupedColumns = new String[]{"COALESCE (sum (call_notes_count), 0) AS call_notes_sum", "start_time_grp", "phone_number", "display_name", "start_time", "end_time", "call_direction", "call_disposition", "status", "traffic_type", "count(*) calls_count", "max(start_time)max_start_time", "group_id"};


    /**
     * Set only by the first constructor call and never reassigned afterwards; close() closes it
     * for every instance at once.
     */
    private static RecentCallsDbHelper dbHelper;

    public RecentCallsDbImpl(@NonNull Context context) {
        // Double-checked creation under a lock on RecentCallsDbHelper.class, so concurrent first
        // constructions build just one helper. The helper keeps the application context rather
        // than the given one, since it outlives this instance.
        if (dbHelper == null) {
            synchronized (RecentCallsDbHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new RecentCallsDbHelper(context.getApplicationContext(), null);
                }
            }
        }
    }

    /**
     * Keeps the first row of every recent id and orders the rows by start time, latest first.
     *
     * @return a cursor over the deduplicated rows, sorted by date.
     */
    @NonNull
    private GroupedRecentCallCursor dedupeAndSortByDate(@NonNull GroupedRecentCallCursor cursor) {
        // One key per kept row, pairing its start time with its position in the merged cursor, so
        // the sorted order can be mapped back to rows.
        ArrayList<CallGroupKey> orderList = new ArrayList<>(cursor.getCount());
        RecentCallsCursor recentsCursor;

        // Recent ids already seen. The merged cursor can hold the same group from both the
        // search-term cursor and a phone-number cursor; only the first occurrence, the one from
        // the earlier cursor, is kept.
        Set<String> recentIds = new HashSet<>();
        // Walks from the current position to the end; a freshly built cursor starts before its
        // first row, so every row is visited.
        while (cursor.moveToNext()) {
            String id = cursor.getRecentId();
            if (!recentIds.contains(id)) {
                recentIds.add(id);
                Calendar date = cursor.getStartTime();
                // MergeCursor numbers positions across all its source cursors, so this index
                // identifies the row in the merged cursor as a whole.
                final int position = cursor.getPosition();
                orderList.add(new CallGroupKey(
                        date,
                        position
                ));
            }
        }

        // Collections.sort is stable, so rows with equal start times keep their merged-cursor
        // order after the descending sort.
        Collections.sort(orderList, new Comparator<CallGroupKey>() {
            @Override
            public int compare(CallGroupKey first, CallGroupKey second) {
                // Compare in the opposite order of the date field, i.e. latest dates first.
                return second.first.compareTo(first.first);
            }
        });


        // RecentCallsCursor receives the original cursor and the sorted keys; rows skipped as
        // duplicates have no key in the list.
        recentsCursor = new RecentCallsCursor(cursor, orderList);
        return new GroupedRecentCallCursor(recentsCursor);
    }

    /**
     * A null value leaves the key out, so an update keeps the stored value instead of writing
     * NULL, and an insert takes the column default.
     */
    private void putStringIfNotNull(@NonNull ContentValues values, @NonNull String key, @Nullable String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    private void putLong(@NonNull ContentValues values, @NonNull String key, long value) {
        values.put(key, value);
    }

    private void putInt(@NonNull ContentValues values, @NonNull String key, int value) {
        values.put(key, value);
    }

    /**
     * Applies one note received for sync. A note with a deletion time is removed outright.
     * Otherwise an existing row with the same _id is overwritten, and a missing one is inserted;
     * both end up SYNCED. deleteNote, queryNotes and updateNoteValues reach the database through
     * dbHelper rather than db.
     */
    private void syncNote(SQLiteDatabase db, @NonNull CallNoteData noteData) {
        if (noteData.getDeletionTime() != null) {
            deleteNote(noteData.getNoteId());
        } else {
            LanvoRixCursor cursor = queryNotes("_id = ?", new String[]{noteData.getNoteId()});
            // A count of zero means no note with this _id exists yet; the cursor is closed at once
            // because only its count is needed.
            boolean isNewNote = cursor.getCount() == 0;
            cursor.close();
            if (isNewNote) {
                insertNote(
                        db,
                        noteData,
                        LanvoRixManager.eNoteSyncStatus.SYNCED
                );
            } else {
                updateNoteValues(
                        noteData.getNoteId(),
                        noteData
                );
            }
        }
    }

    private long insertNote(SQLiteDatabase db, @NonNull CallNoteData noteData, @NonNull LanvoRixManager.eNoteSyncStatus syncStatus) {

        // Builds the row from the note data with the given sync status. SQLiteDatabase.insert
        // returns -1 on failure; that value is logged and handed back to the caller unchanged.
        ContentValues noteValues = buildNoteValues(
                noteData,
                syncStatus
        );
        final long rowId = db.insert(
                "call_notes",
                null,
                noteValues
        );
        if (rowId < 0)
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:insertNewCallsBulk() failed to insert call log event: " + noteValues);

        return rowId;
    }

    public void clearAll() {
        // Empties recent_calls, call_notes and recent_calls_server_update in that order, each as
        // its own statement outside any transaction; null passed to deleteByCallIds clears the
        // whole update table.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:clearAll(): enter");
        clearRecents();
        clearNotes();
        deleteByCallIds(null);
    }

    private void clearNotes() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:clearNotes() invoked.");
        // A null where clause deletes every row of call_notes.
        dbHelper.getWritableDatabase().delete("call_notes", null, null);
    }

    /**
     * Looks up the recent_calls table by the given callID.
     *
     * @return true if any row has it
     */
    @Override
    public boolean hasCall(@Nullable String callID) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:RecentCallEntry callId=" + callID);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // queryNumEntries runs a count over the matching rows, so no cursor is left to close; any
        // positive count, duplicates included, gives true.
        long rows = DatabaseUtils.queryNumEntries(db, "recent_calls",
                "call_id=?",
                new String[]{callID});
        return rows != 0;
    }

    @Override
    @SuppressLint("Recycle")
    public CallNoteUpdateCursor getCallNoteUpdates(@Nullable String callID) {
        // With a null callID, selection and args both stay null and the cursor covers every
        // pending update; otherwise it holds only that call's rows.
        String selection = null;
        String[] selectionArgs = null;
        if (callID != null) {
            selection = "call_id=?";
            selectionArgs = new String[]{callID};
        }

        // The cast succeeds only if the factory's cursors are CallNoteUpdateCursor instances, and
        // throws ClassCastException otherwise; the caller must close the returned cursor.
        return (CallNoteUpdateCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new CallLogUpdateCursorFactory(),
                        false,
                        "recent_calls_server_update",
                        null,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null,
                        null
                );
    }

    @Override
    public void close() {
        // dbHelper is static, so this closes the database for every instance, not just this one; a
        // later getReadableDatabase or getWritableDatabase call opens it again.
        dbHelper.close();
    }

    /**
     * Deletes  from the recent_calls_server_update table by the given list of callIDs.
     *
     * @param callIDs list of callIDs to delete
     * @return true if success
     */
    @Override
    public boolean deleteByCallIds(@Nullable List<String> callIDs) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:deleteServerUpdate callIds=" + callIDs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With null, the whole table is cleared and the result is true only if some row existed.
        if (callIDs == null) {
            //clear table
            int rowsDeleted = db.delete("recent_calls_server_update", null, null);
            return rowsDeleted != 0;
        } else {
            boolean isSucceed = true;
            // Splits the ids into batches, each carrying an IN clause of placeholders and the
            // matching arguments, and runs one DELETE per batch; the batches are not wrapped in a
            // transaction.
            List<SqlQueryTools.ParameterBatch> queryParameterBatches = new SqlQueryTools().createParametersForInQuery(callIDs);

            for (SqlQueryTools.ParameterBatch parameterBatch : queryParameterBatches) {
                //delete batch of callIDs list
                String selection = "call_id IN " + parameterBatch.getClause();
                String[] selectionArgs = parameterBatch.getArgs();

                int rows = db.delete("recent_calls_server_update",
                        selection,
                        selectionArgs);
                isSucceed = isSucceed || rows != 0;

            }

            return isSucceed;
        }
    }

    @Override
    public boolean deleteNote(String noteId) {
        // Hard delete by note id, true when at least one row went; unlike updateNoteToDeleted, no
        // row with a DELETED status is left behind.
        int rowsDeleted = dbHelper.getWritableDatabase().delete(
                "call_notes",
                "_id = ?",
                new String[]{noteId}
        );
        return rowsDeleted > 0;
    }

    /**
     * Gets grouped call logs by their start time.
     */
    @SuppressLint("Recycle")
    public GroupedRecentCallCursor getGroupedRecents() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getGroupedRecents(): enter");
        // Groups the grouped source by phone_number and start_time_grp, so each result row is one
        // run of consecutive calls, ordered by start_time descending. With no selection, every
        // non-deleted call among the latest 1000 takes part.
        return (GroupedRecentCallCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new ContentCursorFactory(),
                        false,
                        groupedQuery,
                        new String[]{"COALESCE (sum (call_notes_count), 0) AS call_notes_sum", "start_time_grp", "phone_number", "display_name", "start_time", "end_time", "call_direction", "call_disposition", "status", "traffic_type", "count(*) calls_count", "max(start_time)max_start_time", "group_id"},
                        null,
                        null,
                        "phone_number" + ", " + "start_time_grp",
                        null,
                        "start_time" + " desc",
                        null
                );
    }

    @SuppressLint("Recycle")
    public  GroupedRecentCallCursor getGroupedRecentsForCall(String callid) {
        // buildGroupedQuery adds the escaped call id to the inner WHERE, so only rows with that
        // call id are grouped. start_time_grp is still computed against the whole recent_calls
        // table, so a row keeps the run start it has in getGroupedRecents.
        return (GroupedRecentCallCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new ContentCursorFactory(),
                        false,
                        buildGroupedQuery(callid),
                        new String[]{"COALESCE (sum (call_notes_count), 0) AS call_notes_sum", "start_time_grp", "phone_number", "display_name", "start_time", "end_time", "call_direction", "call_disposition", "status", "traffic_type", "count(*) calls_count", "max(start_time)max_start_time", "group_id"},
                        null,
                        null,
                        "phone_number" + ", " + "start_time_grp",
                        null,
                        "start_time" + " desc",
                        null
                );
    }
    /**
     * Get a grouped recent calls cursor that matches the provided phone number and search term.
     * The query matches all records in the recents database. Results are then grouped by date and
     * phone number.
     *
     * @param phoneNumbers the phone numbers to query
     * @param searchTerm   the search term to query
     * @return a matching cursor
     */
    public GroupedRecentCallCursor getGroupedRecentsByNumbersAndSearchTerm(@NonNull List<String> phoneNumbers,
                                                                           @NonNull String searchTerm, boolean isMissedOnly) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getGroupedRecentsByContactNumbersAndSearchTerm():" +
                "  number = " + phoneNumbers
                + ", searchTerm: " + searchTerm);

        SqlQueryTools sqlQueryTools = new SqlQueryTools();
        List<SqlQueryTools.ParameterBatch> numbersParametersBatches = sqlQueryTools.createParametersForInQuery(phoneNumbers);

        // Slot 0 holds the search-term cursor and the remaining slots hold one cursor per
        // phone-number batch; for example, three batches give an array of four. An empty number
        // list gets slot 0 only.
        GroupedRecentCallCursor[] cursors = new GroupedRecentCallCursor[ phoneNumbers.isEmpty()? 1 : 1 + numbersParametersBatches.size() ];

        // Search by user input, which is a free text.
        cursors[0] = queryRecentsBySearchTerm(searchTerm, isMissedOnly);

        // Generate a cursor from ranges of the contact numbers, using paging.
        for (int i = 0; i < numbersParametersBatches.size(); i++) {
            // Each batch cursor groups only the numbers in its IN clause, with the same
            // missed-only filter as the search cursor.
            cursors[ i + 1] = queryGroupedByPhoneNumber(numbersParametersBatches.get(i), isMissedOnly);
        }

        // MergeCursor presents the cursors one after another, search-term rows first; a group
        // matched by both name and number appears twice here until dedupeAndSortByDate keeps the
        // first copy.
        GroupedRecentCallCursor cursor = new GroupedRecentCallCursor(new MergeCursor(cursors));

        // The merged cursor is read to its end while deduplicating, so callers use the returned
        // wrapper rather than the merged cursor.
        return dedupeAndSortByDate(cursor);

    }


    /**
     * Queries the DB for grouped calls of all numbers in the batch, optionally only missed ones.
     */
    @SuppressLint("Recycle")
    private GroupedRecentCallCursor queryGroupedByPhoneNumber(SqlQueryTools.ParameterBatch parametersBatch, boolean isMissedOnly) {

        String[] selectionArgs = parametersBatch.getArgs();
        // The selection is applied to the grouped source's rows before GROUP BY, so only calls to
        // numbers in this batch are grouped. Any clause added here may name only columns that the
        // grouped source selects.
        String selection = "(" + "phone_number" + " IN "
                + parametersBatch.getClause() + ")";
        if (isMissedOnly) {
            selection += " AND " + RecentCallsDbHelper.MISSED_CLAUSE;
        }
        return (GroupedRecentCallCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new ContentCursorFactory(),
                        false,
                        notesCountQuery,
                        groupedColumns,
                        selection,
                        selectionArgs,
                        "phone_number" + ", " + "start_time_grp",
                        null,
                        "start_time" + " DESC",
                        null
                );
    }

    /**
     * Queries the DB for grouped calls matching the search term, optionally only missed ones.
     */
    @SuppressLint("Recycle")
    private GroupedRecentCallCursor queryRecentsBySearchTerm(@NonNull String searchTerm, boolean isMissedOnly) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getRecentsBySearchTerm() "
                + "invoked. searchTerm: " + searchTerm);

        final SqlQueryTools sql = new SqlQueryTools();
        // Non-meeting numbers are stored in E.164 form, so the term is formatted the same way
        // before it is matched as a substring; if formatting yields null, the raw term is used.
        final String phonePattern = sql.containsPattern(formatPhoneNumberE164(searchTerm));
        // The argument order must follow the three placeholders below: display name starting with
        // the term, a word of the display name starting with it, and phone number containing the
        // formatted term.
        final String[] selectionArgs = new String[]{
              sql.startsWithPattern(searchTerm)
            , sql.wordStartsWithPattern(searchTerm)
            , phonePattern
        };
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getRecentsBySearchTerm() "
                + "formattedArgs: " + Arrays.toString(selectionArgs));


        // Names are matched for every call, but the number match applies only to rows that also
        // satisfy MEETING_CLAUSE.
        String selection = "((" +
                "display_name" + " LIKE ? OR " +
                "display_name" + " LIKE ? ) OR " +
                "(" + RecentCallsDbHelper.MEETING_CLAUSE + " AND " +
                "phone_number" + " LIKE ?" + ")" +
                ")";
        if (isMissedOnly) {
            selection += " AND " + RecentCallsDbHelper.MISSED_CLAUSE;
        }

        return (GroupedRecentCallCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new ContentCursorFactory(),
                        false,
                        notesCountQuery,
                        groupedColumns,
                        selection,
                        selectionArgs,
                        "phone_number" + ", " + "start_time_grp",
                        null,
                        "start_time" + " DESC",
                        null
                );
    }

    @SuppressLint("Recycle")
    public GroupedRecentCallCursor getMissedRecentsGrouped() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getMissedRecentsGrouped(): enter");

        // Same grouping and order as getGroupedRecents, with MISSED_CLAUSE applied to the source
        // rows before grouping; this column list has no call_notes_sum.
        return (GroupedRecentCallCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new ContentCursorFactory(),
                        false,
                        groupedQuery,
                        new String[]{"start_time_grp", "phone_number", "display_name", "start_time", "end_time", "call_direction", "call_disposition", "status", "traffic_type", "count(*) calls_count", "max(start_time)max_start_time", "group_id"},
                        RecentCallsDbHelper.MISSED_CLAUSE,
                        null,
                        "phone_number" + ", " + "start_time_grp",
                        null,
                        "start_time" + " desc",
                        null
                );
    }

    @SuppressLint("Recycle")
    public RecentCallCursor getRecentsByContactNumber(@NonNull List<String> phoneNumbers, String filter) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getRecentsByContactNumber():  number = " + phoneNumbers);

        SqlQueryTools sqlQueryTools = new SqlQueryTools();
        List<SqlQueryTools.ParameterBatch> queryParameterBatches = sqlQueryTools.createParametersForInQuery(phoneNumbers);

        SQLiteDatabase dbReadableDatabase = dbHelper.getReadableDatabase();

        // Returns individual calls rather than groups: numbers matched through the IN clause,
        // minus rows excluded by CALL_ID_NOT_DELETED_CLAUSE, newest first. filter is passed as the
        // query's LIMIT string; for example, "20" yields at most twenty rows, and null means no
        // limit.
        return (RecentCallCursor) dbReadableDatabase
                .queryWithFactory(
                        new CallLogCursorFactory(),
                        false,
                        "recent_calls",
                        RecentCallsDbHelper.PROJECTION,
                        "phone_number" + " in " + queryParameterBatches.get(0).getClause()
                                + " and " + RecentCallsDbHelper.CALL_ID_NOT_DELETED_CLAUSE
                        , queryParameterBatches.get(0).getArgs()
                        , null,
                        null,
                        "start_time" + " DESC",
                        filter
                );
    }


    @SuppressLint("Recycle")
    public RecentCallCursor getSingleRecentsGroup(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getSingleRecentsGroup(): "
                + "enter. groupId = " + groupId);

        // Reads the ungrouped rows of one run, where groupId is that run's start_time_grp value.
        // Bound arguments are text, while start_time_grp is a computed integer with no column
        // affinity, so without the CAST the text-to-integer comparison would match nothing.
        return (RecentCallCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new CallLogCursorFactory(),
                        false,
                        groupedQuery,
                        new String[]{"_id", "call_id", "phone_number", "display_name", "start_time", "end_time", "call_direction", "call_disposition", "status", "traffic_type", "group_id"},
                        "start_time_grp = CAST(? as INTEGER)",
                        new String[]{groupId},
                        null,
                        null,
                        "start_time" + " desc",
                        null
                );
    }

    public void clearRecents() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:clearRecents() invoked.");
        // Removes every row of recent_calls, including rows marked deleted; notes and pending
        // server updates are untouched.
        dbHelper.getWritableDatabase().delete("recent_calls", null, null);
    }


    @SuppressLint("Recycle")
    public RecentCallCursor getMissedCalls() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getMissedCalls(): enter");
        // Ungrouped rows matching MISSED_UNREAD_CLAUSE, newest first.
        return (RecentCallCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new CallLogCursorFactory(),
                        false,
                        "recent_calls",
                        RecentCallsDbHelper.PROJECTION,
                        RecentCallsDbHelper.MISSED_UNREAD_CLAUSE,
                        null,
                        null,
                        null,
                        "start_time" + " DESC",
                        null
                );
    }

    @Override
    public LanvoRixCursor getAllNotes(boolean includeDeleted) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getAllNotes() ");
        // false filters with SYNC_NOT_DELETED_CLAUSE; true uses a null selection and returns every
        // note.
        String selection = (!includeDeleted) ? RecentCallsDbHelper.SYNC_NOT_DELETED_CLAUSE : null;
        return queryNotes(selection, null);
    }

    @Override
    public LanvoRixCursor getNoteByCallId(String callId) {
        // May return several notes for one call; queryNotes orders them by last update, newest
        // first.
        return queryNotes("call_id = ?", new String[]{callId});
    }

    @Override
    public LanvoRixCursor getNoteByNoteId(String id) {
        return queryNotes("_id = ?", new String[]{id});
    }

    @Override
    public LanvoRixCursor getNotesByCallIds(@NonNull String... callIds) {
        SqlQueryTools sqlQueryTools = new SqlQueryTools();
        // Matches notes whose call_id is among callIds and that pass SYNC_NOT_DELETED_CLAUSE;
        // callIds themselves are bound as the selection arguments.
        String clause = "call_id" + " IN " + sqlQueryTools.createParametersForInQuery(Arrays.asList(callIds)).get(0).getClause() +
                " AND " + RecentCallsDbHelper.SYNC_NOT_DELETED_CLAUSE;
        return queryNotes(clause, callIds);
    }

    @Override
    public LanvoRixCursor getNotesByRowIds(String rowid) {
        // rowid is SQLite's own row key, distinct from the _id note id, and is the value
        // insertNote and insertNewNote return.
        return queryNotes("rowid = ?", new String[]{rowid});
    }

    @Override
    public LanvoRixCursor getNotesByStatus(LanvoRixManager.eNoteSyncStatus syncStatus) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getNotesByStatus() ");
        // sync_status holds the enum ordinal, so the ordinal is bound as text; reordering
        // eNoteSyncStatus would change what stored values mean.
        return queryNotes("sync_status = ?", new String[]{syncStatus.ordinal() + ""});
    }

    public boolean insertCall(@NonNull String callId, @NonNull CallDirection direction,
                              @NonNull CallDisposition disposition, @NonNull String phoneNumber,
                              @Nullable String displayName, long startTime, @Nullable Long endTime,
                              boolean isRead, @NonNull CallTrafficType callTrafficType)
            throws IllegalStateException {
        // Builds the row with buildContentValues, which normalises the number, and inserts it
        // through the ContentValues overload.
        ContentValues newValues = buildContentValues(callId, direction,
                disposition, phoneNumber, displayName, startTime, endTime, isRead, callTrafficType);

        return insertCall(newValues);
    }

    @Override
    public long insertNewNote(@NonNull CallNoteData noteData) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A note created here is stored as CREATED, while notes written by syncNote are SYNCED;
        // returns the new rowid, or -1 when the insert fails.
        final long rowId = insertNote(
                db,
                noteData,
                LanvoRixManager.eNoteSyncStatus.CREATED
        );

        return rowId;
    }

    @Override
    public boolean insertNotesBulk(@NonNull List<CallNoteData> notesData) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:insertNotesBulk() notesData.size() = " + notesData.size());
        // An empty list succeeds without opening the database.
        if (notesData.size() == 0) {
            return true;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            for (CallNoteData noteData : notesData) {
                syncNote(db, noteData);
            }
            // Reached only when every note was applied; an exception skips it, so endTransaction
            // rolls back all notes of this call and false is returned.
            db.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:insertNewCallsBulk() ", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Creates content values of the call
     *
     * @param callID       - ID of the call
     * @param direction    - outgoing/incoming/undefined
     * @param disposition  - answered/rejected/missed/etc
     * @param number       - phone number
     * @param name         - phone contact name
     * @param startTime    - call start time
     * @param endTime      - call end time
     * @param isRead       - call is read, applies only to missed calls
     * @param trafficType  - Video/Voice
     * @return a ContentValue that represents the values to insert or update in the database.
     */
    @Override
    public ContentValues buildContentValues(@NonNull String callID, @NonNull CallDirection direction, @NonNull CallDisposition disposition, @NonNull String number, @Nullable String name,
                                            long startTime, @Nullable Long endTime,
                                            @Nullable Boolean isRead, @NonNull CallTrafficType trafficType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:createValues() Call ID: " + callID
                + ", Direction: " + direction + ", Disposition: " + disposition + ", Number: " + number + ", Display name: " + name + ", Start time: " + startTime + ", end time: " + endTime + ", is read: " + isRead);

        ContentValues calllogEntry = new ContentValues(9);

        calllogEntry.put("call_id", callID);
        calllogEntry.put("call_direction", direction.getType());
        // Meeting entries keep the number exactly as given; every other traffic type stores the
        // E.164 form, or the raw number when formatting yields null. Searches and number lookups
        // must use the same form.
        calllogEntry.put("phone_number", trafficType == CallTrafficType.Meeting ? number : formatPhoneNumberE164(number));
        calllogEntry.put("display_name", name);
        calllogEntry.put("start_time", startTime);
        // disposition and, below, traffic_type are stored as enum ordinals, so reordering
        // CallDisposition or CallTrafficType would change the meaning of stored rows.
        calllogEntry.put("call_disposition", disposition.ordinal());
        // With isRead null, the status column is left out, so an update through updateCall keeps
        // the stored status.
        if (isRead != null)
            calllogEntry.put("status", isRead);

        // end_time is written as NULL explicitly, so an update with no end time clears one stored
        // earlier.
        if (endTime == null)
            calllogEntry.putNull("end_time");
        else
            calllogEntry.put("end_time", endTime);

        calllogEntry.put("traffic_type", trafficType.ordinal());

        return calllogEntry;
    }

    public boolean insertNewCallsBulk(List<ContentValues> values) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:insertNewCallsBulk(): values size = " + values.size());

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // All rows of this call share one transaction; an empty list commits nothing and returns
        // true.
        db.beginTransaction();
        try {
            for (ContentValues contentValue : values) {
                final long rowId = db.insert("recent_calls", null, contentValue);
                // Returning here skips setTransactionSuccessful, so endTransaction in finally
                // rolls back every row inserted so far; if the third of five rows fails, none of
                // the five remain.
                if (rowId < 0) {
                    LoggerProvider.getLogger().error("RecentCallsDBImplementationSQL:insertNewCallsBulk() failed to insert call log event: " + contentValue);
                    return false;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Fills the recent_calls_server_update table with the call ID and the status
     * that should be sent to the server.
     *
     * @return true if the row was inserted
     */
    @Override
    public boolean updateStatus(@NonNull String callID, @NonNull String statusName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:addCallIdToTheUpdatesTable "
                + "callId=" + callID + " status=" + statusName);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean isSucceed = true;
        ContentValues values = new ContentValues();
        values.put("call_id", callID);
        values.put("update_to_status", statusName);
        // insert returns -1 on failure, which yields false; getCallNoteUpdates reads these rows
        // and deleteByCallIds removes them.
        long newRowId = db.insert("recent_calls_server_update", null, values);
        isSucceed = isSucceed && -1 != newRowId;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:addCallIdToTheUpdatesTable() isSucceed = " + isSucceed + " for callId = " + callID);
        return isSucceed;
    }

    /**
     * Deletes from the recent_calls table the call with the given call ID.
     *
     * @return true if a row was deleted
     */
    @Override
    public boolean deleteCallLog(String callId) {
        // Hard delete of every row matching CALL_ID_CLAUSE for this call id; nothing is queued in
        // recent_calls_server_update.
        return dbHelper.getWritableDatabase().delete("recent_calls", RecentCallsDbHelper.CALL_ID_CLAUSE, new String[]{callId}) > 0;
    }

    /**
     * Deletes from the recent_calls table all calls that started at or before the given timestamp
     *
     * @return the number of deleted rows
     */
    @Override
    public int deleteById(long timestamp) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:deleteCallLogFromRecentsBeforeTime time=" + timestamp);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The bound is inclusive: with timestamp 1000, a call starting at 1000 is deleted along
        // with all earlier ones. status is not checked, so rows marked deleted go too.
        return db.delete("recent_calls",
                "start_time" + "<=?",
                new String[]{String.valueOf(timestamp)});
    }

    /**
     * Gets a content values of a recent call with the given Call ID.
     * Allows the retrieval of a certain column value of a given recent call.
     *
     * @param callID The call ID to search for.
     * @return The values of the first matching row, or null if there is none.
     */
    @Override
    public ContentValues getContentValues(@NonNull String callID) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getRecentCallWithCallId(): "
                + " callId = " + callID);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String table = "recent_calls";
            String[] projection = RecentCallsDbHelper.PROJECTION;
            String selection = "call_id" + " = ?";
            String[] selectionArgs = new String[]{callID};

            cursor = db.query(
                    table,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,           // don't group the rows
                    null,            // don't filter by row groups
                    null               // The sort order
            );

            // No match gives null rather than an empty ContentValues.
            if (cursor.getCount() == 0) {
                cursor.close();

                return null;
            }

            // Duplicate call ids are only logged; the first row the query returns is used, and
            // with no ORDER BY, which row that is is not fixed.
            if (cursor.getCount() > 1) {
                LoggerProvider.getLogger().logWarning(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:getRecentCallWithCallId(): "
                        + (cursor.getCount()) + " recents with the same call id");
            }

            cursor.moveToFirst();

            ContentValues cv = new ContentValues();
            // Copies every projected column of the current row into cv.
            DatabaseUtils.cursorRowToContentValues(cursor, cv);

            return cv;

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public boolean insertCall(ContentValues newValues) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:insertNewCall(): newValues = " + newValues);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            final long rowId = db.insert("recent_calls", null, newValues);
            // SQLiteDatabase.insert returns -1 on error, so any id above -1 counts as success, and
            // the transaction is committed only then.
            boolean insertionSucceeded = rowId > -1;
            if (!insertionSucceeded) {
                LoggerProvider.getLogger().error("RecentCallsDBImplementationSQL:insertNewCall() failed to insert call log event");
            } else {
                db.setTransactionSuccessful();
            }
            return insertionSucceeded;
        } finally {
            db.endTransaction();
        }
    }

    public boolean markAllMissedCallsAsRead() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:markAllMissedCallsAsRead()");

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("status", RecentCallsDbHelper.RecentsStatus.STATUS_READ.getStatusCode());

            // Sets STATUS_READ on every row matching INCOMING_UNREAD_CLAUSE. Zero updated rows is
            // not an error: the transaction is still committed and true returned; only an
            // exception gives false.
            int rows = db.update(
                    "recent_calls",
                    values,
                    RecentCallsDbHelper.INCOMING_UNREAD_CLAUSE,
                    null);

            if (rows < 1) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:markAllMissedCallsAsRead(): no missed calls were marked as read");
            }
            if (rows >= 1) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:markAllMissedCallsAsRead(): " + rows + " rows were updated");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "RecentCallsDBImplementationSQL:markAllMissedCallsAsRead() ", e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public int markAsNotSpam(@NonNull String number) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:markAsNotSpam phoneNumber=" + number);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("display_name", "");

        String where = "phone_number" + "=? and " + "display_name" + "=?";
        // Clears display_name only where it equals the literal "Suspected Spam" for exactly this
        // number string, so number must be in its stored form (E.164 for non-meeting calls);
        // returns the count of rows changed.
        int updated = db.update("recent_calls", values, where, new String[]{number, "Suspected Spam"});
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:markAsNotSpam() rows affected=" + updated);
        return updated;
    }

    public boolean markCallAsDeletedInRecents(@Nullable String callID) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:markCallAsDeletedInRecentsTable callId=" + callID);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean isSucceed = true;
        ContentValues values = new ContentValues();
        // Soft delete: the row stays, but STATUS_DELETED keeps it out of the grouped reads and out
        // of the run-start calculation for other calls.
        values.put("status", RecentCallsDbHelper.RecentsStatus.STATUS_DELETED.getStatusCode());
        int rows = db.update("recent_calls", values, "call_id" + " = ?",
                new String[]{callID});
        // true only when at least one row had this call id.
        isSucceed = isSucceed && 0 != rows;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:markCallAsDeletedInRecentsTable() isSucceed = " + isSucceed + " for callId = " + callID);
        return isSucceed;
    }

    @Override
    public long updateNote(@NonNull String id, @Nullable String text, @Nullable String title) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Only non-null text and title are written, so a null keeps the stored value;
        // last_update_time becomes now and sync_status becomes UPDATED. Returns the count of rows
        // changed, widened to long.
        ContentValues noteValues = new ContentValues(5);
        putStringIfNotNull(noteValues, "_id", id);
        putStringIfNotNull(noteValues, "text", text);
        putStringIfNotNull(noteValues, "title", title);
        putLong(noteValues, "last_update_time", System.currentTimeMillis());
        putInt(noteValues, "sync_status", LanvoRixManager.eNoteSyncStatus.UPDATED.ordinal());

        return db.update(
                "call_notes",
                noteValues,
                "_id = ?",
                new String[]{id});
    }

    @Override
    public boolean updateNoteToDeleted(String noteId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues noteValues = new ContentValues(1);
        // Marks the note rather than removing it; getAllNotes(false) and getNotesByCallIds then
        // leave it out through SYNC_NOT_DELETED_CLAUSE.
        putInt(noteValues, "sync_status", LanvoRixManager.eNoteSyncStatus.DELETED.ordinal());

        return db.update(
                "call_notes",
                noteValues,
                "_id = ?",
                new String[]{noteId}) > 0;
    }

    @Override
    public boolean updateNoteToSynced(String noteId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues noteValues = new ContentValues(1);
        // Changes only sync_status; text, title and times stay as stored.
        putInt(noteValues, "sync_status", LanvoRixManager.eNoteSyncStatus.SYNCED.ordinal());

        return db.update(
                "call_notes",
                noteValues,
                "_id = ?",
                new String[]{noteId}) > 0;
    }

    public boolean deleteRecentById(@Nullable String id) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:RecentCallEntry Id=" + id);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Matches the table's own _id, not call_id, so it also removes rows that have no call id.
        int rows = db.delete("recent_calls",
                "_id" + "=?",
                new String[]{id});
        return rows != 0;
    }

    @Override
    public boolean updateCall(String callID, ContentValues newValues) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:updateRecentCallWithCallId():  callId = "
                + callID + ", newValues = " + newValues);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Updates every row with this call id, and a count above one is logged but still
            // applied; the method returns true whenever no exception is thrown, even when no row
            // matched.
            int rows = db.update("recent_calls", newValues, RecentCallsDbHelper.CALL_ID_CLAUSE, new String[]{callID});
            if (rows > 1) {
                LoggerProvider.getLogger().logWarning(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:updateRecentCallWithCallId(): " + rows + " rows were updated");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @SuppressLint("Recycle")
    private LanvoRixCursor queryNotes(String selection,
                                       String[] selectionArgs) {
        // "*, call_notes.rowid" adds SQLite's hidden rowid to each row, since "*" alone leaves it
        // out; rows come newest-updated first.
        return (LanvoRixCursor) dbHelper
                .getReadableDatabase()
                .queryWithFactory(
                        new LanvoRixCursorFactory(),
                        false,
                        "call_notes",
                        new String[]{"*, call_notes.rowid"},
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "last_update_time" + " DESC",
                        null
                );
    }

    private static String buildGroupedQuery(final String callID) {
        // Same text as notesCountQuery, plus the call id filter from buildRecentsSubquery; it is
        // built on each call because the id varies.
        return groupedSubquery + ", ( SELECT count(*) from call_notes AS cn WHERE cn.call_id = resultTable.call_id) AS call_notes_count" +
                buildRecentsSubquery(callID);
    }

    private static String buildRecentsSubquery(final String callID) {
        // The call id is escaped because it is placed directly into the SQL text.
        String whereClause = (callID == null) ? "" : " and resultTable.call_id = " + DatabaseUtils.sqlEscapeString(callID);
        // Closes the parenthesis opened by groupedSubquery. Deleted rows are left out, and only
        // the latest 1000 remaining rows by start time (after any call id filter) feed the
        // grouping, so older calls appear in no grouped result.
        return  "    from recent_calls resultTable where resultTable.status != " + RecentCallsDbHelper.RecentsStatus.STATUS_DELETED.getStatusCode()
                + whereClause
                + "  order by resultTable.start_time desc "
                + " limit 1000)";

    }

    public boolean updateNoteValues(String id, CallNoteData noteData) {
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{id};

        // Overwrites the row selected by id with the given data and marks it SYNCED; null strings
        // in noteData are skipped and leave stored values in place, while noteData's own note id
        // is also written to _id.
        ContentValues values = buildNoteValues(noteData, LanvoRixManager.eNoteSyncStatus.SYNCED);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(
                "call_notes",
                values,
                selection,
                selectionArgs);

        return count > 0;
    }

    private ContentValues buildNoteValues(@NonNull CallNoteData noteData, @NonNull LanvoRixManager.eNoteSyncStatus syncStatus) {
        // String fields are optional and left out when null; both times are always written, and
        // sync_status is the ordinal of the given status.
        ContentValues newValues = new ContentValues(8);

        putStringIfNotNull(newValues, "_id", noteData.getNoteId());
        putStringIfNotNull(newValues, "text", noteData.getText());
        putStringIfNotNull(newValues, "title", noteData.getTitle());
        putLong(newValues, "creation_time", noteData.getCreationTime());
        putLong(newValues, "last_update_time", noteData.getLastUpdateTime());
        putStringIfNotNull(newValues, "call_id", noteData.getCallId());
        putStringIfNotNull(newValues, "call_number", noteData.getCallNumber());
        putStringIfNotNull(newValues, "extension", noteData.getExtension());
        putInt(newValues, "sync_status", syncStatus.ordinal());

        return newValues;
    }

    /**
     * Calls with a call id that are not meetings are queued for a server update and marked as deleted;
     * all other rows are deleted right away. The cursor is closed afterwards.
     */
    public boolean deleteCallLogs(@NonNull RecentCallCursor cursor, String statusString) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:prepareForDeleteCallLogs() cursor=" + cursor);
        boolean result;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // updateStatus, markCallAsDeletedInRecents and deleteRecentById each fetch the writable
        // database from the same helper, so on this thread their writes join this transaction and
        // are committed or rolled back together.
        db.beginTransaction();
        try {
            while (cursor.moveToNext()) {
                String callId = cursor.getCallId();
                if (callId != null && cursor.getTrafficType() != CallTrafficType.Meeting) {
                    // If queuing the status update fails, the call is left unmarked and keeps
                    // appearing as before.
                    if (updateStatus(callId, statusString)) {
                        markCallAsDeletedInRecents(callId);
                    }
                } else {
                    deleteRecentById(cursor.getRecentId());
                }
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "RecentCallsDBImplementationSQL:prepareForDeleteCallLogs() ", e);
            result = false;
        } finally {
            // The cursor is closed here on both paths, so callers must not use it after this
            // method returns.
            cursor.close();
            db.endTransaction();
        }

        return result;
    }

    public boolean removeMeetings() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:removeMeetings()");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String selection = "traffic_type" + " = ?";
            // Deletes rows whose traffic_type equals MEETING_TYPE_ARGS; the result is true unless
            // an exception was thrown, even when nothing matched.
            db.delete("recent_calls",
                    selection,
                    RecentCallsDbHelper.MEETING_TYPE_ARGS);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CALLS, "RecentCallsDBImplementationSQL:removeMeetings() ", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    private String formatPhoneNumberE164(@Nullable String phoneNumber) {
        // Passes the account's numbers country code with the E164 format; a null result falls back
        // to the input, so a non-null number never comes back as null.
        String parseResult = PhoneUtils.formatPhoneNumber(
                CallsSdk.getContext(),
                phoneNumber,
                InfrastructureManager.getInstance().getAccountData().getCountryCode(IAccountData.eLocaleType.NUMBERS),
                PhoneUtils.PhoneNumberFormat.E164);
        return (parseResult != null) ? parseResult : phoneNumber;
    }
}
