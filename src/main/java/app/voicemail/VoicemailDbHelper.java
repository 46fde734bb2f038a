/*
 * Opens voicemails.db at DATABASE_VERSION 3 and owns the voice_mails schema and the column
 * projection the queries share. Create, upgrade and downgrade each call recreateDatabase, which
 * drops the table and builds it again. Any version change in either direction therefore deletes
 * the stored voicemails instead of migrating them. VoicemailDatabaseSql passes a null factory here
 * and gives its cursor factory on each query.
 */
package app.voicemail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class VoicemailDbHelper extends SQLiteOpenHelper {
    /**
     * The database that the provider uses as its underlying data store
     */
    private static final String DATABASE_NAME = "voicemails.db";

    /**
     * The projection for voicemails sent to clients
     */
    public static final String[] projection = new String[] {
            "voice_mails._id",
            "voicemail_id",
            "mailbox_id",
            "caller_id",
            "cnam",
            "create_time",
            "duration",
            "folder",
            "transcription" };

    /**
     * The version of the database.
     */
    public static final int DATABASE_VERSION = 3;

    public VoicemailDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // The helper opens the database lazily. The on* callbacks run only on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBHelper:VoicemailDBHelper(): " +
                " [context = " + context +
                ", name = " + DATABASE_NAME +
                ", cursorFactory = " + factory +
                ", version = " + DATABASE_VERSION + "]");
    }

    /**
     * Drops and recreates the voicemails table and its indexes; any existing data is lost.
     *
     * @param db the database to create the voicemails table in.
     */
    private void recreateDatabase(SQLiteDatabase db) {
        LoggerProvider.getLogger().logMessage("VoicemailDBHelper:recreateDatabase() db = " + db);
        // Dropping first makes the later IF NOT EXISTS statements always build the current schema.
        // Without it, an old table would survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS voice_mails");
        // _id as INTEGER PRIMARY KEY aliases the rowid and is assigned automatically. Every other
        // column is NOT NULL, so an insert with a null value fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS voice_mails" +
                " (_id INTEGER NOT NULL PRIMARY KEY, " +
                "voicemail_id INTEGER NOT NULL, " +
                "mailbox_id INTEGER NOT NULL, " +
                "caller_id TEXT NOT NULL, " +
                "cnam TEXT NOT NULL, " +
                "create_time INTEGER NOT NULL, " +
                "duration INTEGER NOT NULL, " +
                "folder TEXT NOT NULL, " +
                "transcription TEXT NOT NULL )");

        // Supports the caller_id lookups, including the batched IN queries.
        db.execSQL("CREATE INDEX IF NOT EXISTS voicemail_caller_id_idx on voice_mails(caller_id); ");
        // This composite index is not unique, so repeated (voicemail_id, mailbox_id) pairs are
        // allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS voicemail_id_idx on voice_mails(voicemail_id, mailbox_id); ");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBHelper:onCreate(): " +
                " [db = " + db + "]");

        recreateDatabase(db);
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBHelper:onDowngrade(): " +
                " [db = " + db + ", oldVersion" + oldVersion  + ", newVersion = " + newVersion + "]");

        // This override is needed because SQLiteOpenHelper's default onDowngrade throws when the
        // stored version is newer than DATABASE_VERSION.
        recreateDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBHelper:onUpgrade(): " +
                " [db = " + db + ", oldVersion" + oldVersion  + ", newVersion = " + newVersion + "]");

        // oldVersion is not checked: every upgrade rebuilds the table from scratch.
        recreateDatabase(db);
    }
}
