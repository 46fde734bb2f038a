/*
 * Opens and versions recent_calls.db, which holds the recent_calls, recent_calls_server_update and
 * call_notes tables, and exposes the projection and WHERE fragments for querying them. A new
 * database or a downgrade drops and rebuilds the two recent-calls tables, while call_notes is only
 * created if absent, so notes survive a rebuild. onUpgrade migrates step by step from the stored
 * version up to schema version 10. The clauses embed enum ordinals and status codes, so changing
 * enum order changes which rows they match.
 */
package app.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.solvidor.calls.notes.LanvoRixManager;

import java.util.Locale;

public class RecentCallsDbHelper extends SQLiteOpenHelper {

    /**
     * The _id entry carries the recent_calls prefix, so it names that table's key even in a query
     * where another table's _id is in scope.
     */
    public static final String[] PROJECTION = new String[] {
            "recent_calls._id",
            "call_id",
            "call_direction",
            "call_disposition",
            "phone_number",
            "display_name",
            "start_time",
            "end_time",
            "status",
            "traffic_type"
    };

    /**
     * Evaluates to " ( status != 2 ) ", excluding deleted rows; the parentheses keep it one term
     * when joined with AND.
     */
    public static final String STATUS_NOT_DELETED_CLAUSE = " ( status != " + RecentsStatus.STATUS_DELETED.getStatusCode() + " ) ";
    /**
     * With Missed at ordinal 1 and Incoming at ordinal 0 this reads call_disposition=1 AND
     * call_direction=0; the direction ordinal matches CallDirection's type code.
     */
    public static final String MISSED_INCOMING_CLAUSE = "call_disposition=" + CallDisposition.Missed.ordinal() + " AND " + "call_direction" + "=" + CallDirection.Incoming.ordinal();
    public static final String MISSED_INCOMING_ALL_CLAUSE = MISSED_INCOMING_CLAUSE + " AND " + STATUS_NOT_DELETED_CLAUSE;
    /**
     * Matches incoming calls still at STATUS_UNREAD, code 0, whatever their disposition.
     */
    public static final String INCOMING_UNREAD_CLAUSE = "call_direction" + "=" + CallDirection.Incoming.ordinal()
            + " AND " + "status" + "=" + RecentsStatus.STATUS_UNREAD.getStatusCode();
    /**
     * Matches missed calls at STATUS_UNREAD in either direction.
     */
    public static final String MISSED_UNREAD_CLAUSE = "call_disposition" + "=" + CallDisposition.Missed.ordinal()
            + " AND " + "status" + "=" + RecentsStatus.STATUS_UNREAD.getStatusCode();

    /**
     * Each ? takes one selection argument: the call id here and in CALL_ID_NOT_DELETED_CLAUSE, the
     * phone number in PHONE_NUMBER_ALL_CLAUSE.
     */
    public static final String CALL_ID_CLAUSE = "call_id" + " = ?";

    public static final String CALL_ID_NOT_DELETED_CLAUSE =
            "call_id" + " = ? AND " + "status" + " != " + RecentsStatus.STATUS_DELETED.getStatusCode();
    public static final String PHONE_NUMBER_ALL_CLAUSE = "phone_number" +
            " = ? AND " + "status" + " != " + RecentsStatus.STATUS_DELETED.getStatusCode();
    public static final String MISSED_CLAUSE = "call_disposition" + "="
            + CallDisposition.Missed.ordinal();
    public static final String MISSED_ALL_CLAUSE = " ( " + "call_disposition" + "="
            + CallDisposition.Missed.ordinal() + " ) "
            + " AND " + STATUS_NOT_DELETED_CLAUSE;

    /**
     * Matches non-deleted rows whose disposition is VelveRex, ordinal 2.
     */
    public static final String MEETING_ALL_CLAUSE = " ( " + "call_disposition" + "="
            + CallDisposition.VelveRex.ordinal() + " ) "
            + " AND " + STATUS_NOT_DELETED_CLAUSE;

    /**
     * Matches rows whose traffic type is anything but Meeting, giving traffic_type!=2.
     */
    public static final String MEETING_CLAUSE = "traffic_type" + "!=" + CallTrafficType.Meeting.ordinal();
    /**
     * Refers to call_notes.sync_status and compares it with the ordinal of the DELETED note sync
     * status.
     */
    public static final String SYNC_NOT_DELETED_CLAUSE = "sync_status" + " != " + LanvoRixManager.eNoteSyncStatus.DELETED.ordinal();

    /**
     * Meeting's ordinal as a string, for binding to a ? placeholder.
     */
    public static final String[] MEETING_TYPE_ARGS = new String[] {
            CallTrafficType.Meeting.ordinal() + ""
    };

    /**
     * The composite primary key allows at most one row per call id and target status pair, so the
     * same pending update cannot be stored twice.
     */
    private static final String CREATE_SERVER_UPDATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS recent_calls_server_update ( " +
                    "call_id TEXT NOT NULL, " +
                    "update_to_status TEXT NOT NULL, " +
                    String.format(Locale.ENGLISH, " PRIMARY KEY (%s, %s)", "call_id", "update_to_status") +
                    " ) ";

    /**
     * Opens through the application context, so the caller's context, such as an Activity, is not
     * held; version 10 is compared with the stored version to choose onCreate, onUpgrade or
     * onDowngrade.
     */
    public RecentCallsDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context.getApplicationContext(),
                "recent_calls.db",
                factory,
                10);

        LoggerProvider.getLogger().logDebugMessage(
                LogCategory.CALLS,
                "RecentCallsDBHelper:RecentCallsDBHelper():  [context = " +
                        context + ", name = " +
                        "recent_calls.db" +
                        ", cursorFactory = " +
                        factory +
                        ", version = " +
                        10 + "]");

    }

    /**
     * Every stored call and pending status update is lost here; call_notes is left in place
     * because createTables only creates what is missing.
     */
    private void recreateDatabase(SQLiteDatabase db) {

        LoggerProvider.getLogger().logMessage("RecentCallsDBHelper:recreateDatabase() db = " + db);

        db.execSQL("DROP TABLE IF EXISTS recent_calls");

        String createSql = "CREATE TABLE IF NOT EXISTS recent_calls" +
                " (_id INTEGER PRIMARY KEY, " +
                "call_id TEXT, " +
                "call_direction INTEGER, " +
                "call_disposition INTEGER, " +
                "phone_number TEXT, " +
                "display_name TEXT, " +
                "start_time INTEGER, " +
                "end_time INTEGER, " +
                "status INTEGER, " +
                "traffic_type INTEGER " +
                ")";
        db.execSQL(createSql);

        // create indices
        db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_start_time_phone_number_idx on recent_calls(" +
                "start_time, " +
                "phone_number" +
                "); ");
        db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_phone_number_disposition_start_time_idx on recent_calls(" +
                "phone_number, " +
                "call_disposition, " +
                "start_time" +
                "); ");
        db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_call_id_idx on recent_calls(" +
                "call_id" +
                "); ");

        db.execSQL("DROP TABLE IF EXISTS recent_calls_server_update");
        db.execSQL(CREATE_SERVER_UPDATE_TABLE_SQL);

        createTables(db);

    }

    /**
     * Creates call_notes and its call_id and call_number indexes only if absent, so both
     * recreateDatabase and the version 8 and 9 upgrade steps can call it on a database that may
     * already have them.
     */
    private void createTables(SQLiteDatabase db) {
        String createNotesTable = "CREATE TABLE IF NOT EXISTS call_notes ( " +
                "_id TEXT NOT NULL PRIMARY KEY, " +
                "call_id TEXT, " +
                "call_number TEXT, " +
                "extension TEXT, " +
                "title TEXT NOT NULL, " +
                "text TEXT , " +
                "creation_time LONG NOT NULL, " +
                "last_update_time LONG NOT NULL, " +
                "sync_status INT DEFAULT 0 " +
                ")";
        db.execSQL(createNotesTable);


        // create indices
        db.execSQL("CREATE INDEX IF NOT EXISTS " +
                "call_notes_call_id_idx" +
                " on " +
                "call_notes" +
                "(call_id); ");
        db.execSQL("CREATE INDEX IF NOT EXISTS " +
                "call_notes_call_number_idx" +
                " on " +
                "call_notes" +
                "(call_number); ");
    }


    /**
     * SQLiteOpenHelper calls this only when the database has no version yet, so every table is
     * built from scratch.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        LoggerProvider.getLogger().logDebugMessage(
                LogCategory.CALLS, "RecentCallsDBHelper:onCreate():  [db = " +
                        db + "]");

        recreateDatabase(db);
    }

    /**
     * A stored version above 10 is not migrated: the recent-calls tables are rebuilt empty and the
     * existing call_notes table is kept as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggerProvider.getLogger().logDebugMessage(
                LogCategory.CALLS, "RecentCallsDBHelper:onDowngrade():  [db = " +
                        db + ", oldVersion" + oldVersion + ", newVersion = " + newVersion + "]");

        recreateDatabase(db);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction when the stored version is below 10.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LoggerProvider.getLogger().logDebugMessage(
                LogCategory.CALLS, "RecentCallsDBHelper:onUpgrade():  [db = " +
                        db + ", oldVersion" + oldVersion + ", newVersion = " + newVersion + "]");

        // each step falls through to the following ones
        switch(oldVersion) {
            // Starting from version 5, for example, runs the case 5, 6 and 7 blocks and then
            // createTables before the break; starting from 1 runs every block.
            case 1:
            case 2:
            case 3: {
                // Drops two older index names before creating the current start-time and
                // phone-number indexes.
                String dropIndex = "DROP INDEX IF EXISTS recent_calls_phone_number_start_time_disposition_idx";
                db.execSQL(dropIndex);

                dropIndex = "DROP INDEX IF EXISTS recent_calls_phone_number_idx";
                db.execSQL(dropIndex);
                db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_start_time_phone_number_idx on recent_calls(" +
                        "start_time, " +
                        "phone_number" +
                        "); ");
                db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_phone_number_disposition_start_time_idx on recent_calls(" +
                        "phone_number, " +
                        "call_disposition, " +
                        "start_time" +
                        "); ");
            }
            case 4: {
                // Existing rows get traffic_type 0, Audio's ordinal, so they read back as audio
                // calls.
                String alterTableSql =
                        "ALTER TABLE recent_calls" +
                                " ADD COLUMN traffic_type" +
                                " INTEGER DEFAULT " + CallTrafficType.Audio.ordinal();
                db.execSQL(alterTableSql);
            }
            case 5: {
                // Adds the pending status update table for databases at version 5 or earlier.
                db.execSQL(CREATE_SERVER_UPDATE_TABLE_SQL);
            }
            case 6: {
                // Rebuilds recent_calls by rename, create, copy and drop, because the old table
                // has an is_read column where the new one has status.
                String createTmpTable = "ALTER TABLE recent_calls RENAME TO tmp_recents_table; ";
                db.execSQL(createTmpTable);

                String createTable = "CREATE TABLE IF NOT EXISTS recent_calls" +
                        " (_id INTEGER PRIMARY KEY, " +
                        "call_id TEXT, " +
                        "call_direction INTEGER, " +
                        "call_disposition INTEGER, " +
                        "phone_number TEXT, " +
                        "display_name TEXT, " +
                        "start_time INTEGER, " +
                        "end_time INTEGER, " +
                        "status INTEGER, " +
                        "traffic_type INTEGER " +
                        ")";

                db.execSQL(createTable);

                // Copies every row and keeps _id; each is_read value lands in status unchanged, so
                // 0 becomes STATUS_UNREAD and 1 becomes STATUS_READ.
                String dataTransfer =   " INSERT INTO recent_calls" +
                        " (" +
                        "_id, " +
                        "call_id, " +
                        "call_direction, " +
                        "call_disposition, " +
                        "phone_number, " +
                        "display_name, " +
                        "start_time, " +
                        "end_time, " +
                        "status, " +
                        "traffic_type" +
                        ")" +
                        " SELECT " +
                        "_id, " +
                        "call_id, " +
                        "call_direction, " +
                        "call_disposition, " +
                        "phone_number, " +
                        "display_name, " +
                        "start_time, " +
                        "end_time, " +
                        "is_read" + ", " + // old column is_read
                        "traffic_type" +
                        " FROM tmp_recents_table; ";
                db.execSQL(dataTransfer);

                String dropTmpTable = " DROP TABLE tmp_recents_table; ";
                // Dropping the renamed table also drops the indexes that moved with it in the
                // rename, which is why all three are created again below.
                db.execSQL(dropTmpTable);

                db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_start_time_phone_number_idx on recent_calls(" +
                        "start_time, " +
                        "phone_number" +
                        "); ");
                db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_phone_number_disposition_start_time_idx on recent_calls(" +
                        "phone_number, " +
                        "call_disposition, " +
                        "start_time" +
                        "); ");
                db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_call_id_idx on recent_calls(" +
                        "call_id" +
                        "); ");
            }
            // With IF NOT EXISTS this only adds indexes a version 7 database lacks and changes
            // nothing right after the case 6 rebuild.
            case 7: {
                db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_start_time_phone_number_idx on recent_calls(" +
                        "start_time, " +
                        "phone_number" +
                        "); ");
                db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_phone_number_disposition_start_time_idx on recent_calls(" +
                        "phone_number, " +
                        "call_disposition, " +
                        "start_time" +
                        "); ");
                db.execSQL("CREATE INDEX IF NOT EXISTS recent_calls_call_id_idx on recent_calls(" +
                        "call_id" +
                        "); ");
            }
            // Versions 8 and 9 only need call_notes and its indexes; the break keeps every listed
            // version out of default.
            case 8:
            case 9: {
                    createTables(db);
                }
                break;
            // Any other oldVersion drops and rebuilds the recent-calls tables instead of migrating
            // them.
            default:
                recreateDatabase(db);
        }

        LoggerProvider.getLogger().logDebugMessage(
                LogCategory.CALLS, "RecentCallsDBHelper:onUpgrade(): done upgrade from" +
                        " oldVersion: " + oldVersion + ", to new version: " + newVersion);
    }


    /**
     * Status codes stored in the status column; the explicit codes currently equal the ordinals.
     */
    public enum RecentsStatus {
        STATUS_UNREAD(0),
        STATUS_READ(1),
        STATUS_DELETED(2);

        private int statusCode;

        RecentsStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Linear search over the constants; returns null for a code with no match, such as 7, so
         * callers must handle null.
         */
        public static RecentsStatus getRecentsStatusByStatusCode(int statusCode) {
            for (RecentsStatus status : RecentsStatus.values()) {
                if (status.getStatusCode() == statusCode) {
                    return status;
                }
            }
            return null;
        }
    }

}
