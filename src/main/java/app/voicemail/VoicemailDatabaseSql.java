/*
 * Stores and queries voicemail rows in the voice_mails table that VoicemailDbHelper creates. An
 * insert first goes through buildContentValues, which turns the caller id into E.164 form using
 * the account's numbers country code and keeps the raw value when formatting gives null.
 * insertNewCall then writes the row inside a transaction. The query methods use a readable
 * database and VoicemailCursorFactory, so each result is a VoicemailCursor sorted newest first by
 * create_time. The cursor goes back to the caller, who must close it. clearAll removes every row,
 * and close() closes the helper.
 */
package app.voicemail;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.i18n.PhoneUtils;

import app.account.InfrastructureManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import sqldb.SqlQueryTools;

import voicemail2.VoicemailCursor;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQLite-backed storage for voicemail entries.
 */
public class VoicemailDatabaseSql implements VoicemailDatabase, Closeable {
    // database helper
    private VoicemailDbHelper dbHelper;
    /**
     * Kept only for phone-number formatting in buildContentValues.
     */
    private Context context;

    public VoicemailDatabaseSql(Context context) {
        // A null factory gives SQLite's default cursors. Each query passes VoicemailCursorFactory
        // itself, which is why its result can be cast to VoicemailCursor.
        this.dbHelper = new VoicemailDbHelper(context.getApplicationContext(), null);
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean insertVoicemail(long mailboxId, long voicemailId, String callerId,
                                   String cnam, long createTime, long duration,
                                   String transcription, String folder) throws IllegalStateException {
        ContentValues newValues = buildContentValues(mailboxId, voicemailId, callerId, cnam, createTime, duration, transcription, folder);

        // Returns false if insert reports a failure, for example a null cnam, transcription or
        // folder, because every one of those columns is NOT NULL.
        return insertNewCall(newValues);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("Recycle")
    public VoicemailCursor getVoicemailWithId(long mailboxId, long id) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBImplementationSQL:getVoicemailWithId(): " +
                " mailboxId = " + mailboxId +
                ", id = " + id);


        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = VoicemailDbHelper.projection;

        // The ids are bound as strings, and the CAST makes them compare as integers against the
        // INTEGER columns.
        String selection = "mailbox_id = CAST(? as INTEGER) AND voicemail_id = CAST(? as INTEGER)";
        String[] selectionArgs = new String[] {
                Long.toString(mailboxId),
                Long.toString(id) };
        // The index on (voicemail_id, mailbox_id) is not unique, so more than one row can match.
        // The newest one comes first.
        String orderBy = "create_time DESC";

        // run query and return result
        return (VoicemailCursor)db.queryWithFactory(new VoicemailCursorFactory(), false,
                "voice_mails", projection, selection, selectionArgs, null, null, orderBy,
                null);
    }

    /**
     * Closes the database helper
     */
    @Override
    public void close(){
        this.dbHelper.close();
    }

    /**
     * Clears all data from the VoicemailDB
     */
    @Override
    public void clearAll() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBImplementationSQL:clearAll(): enter");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row. The table and its indexes stay.
        db.delete("voice_mails", null, null);
    }

    public ContentValues buildContentValues(long mailboxId, long voicemailId, String callerId, String cnam, long createTime, long duration, String transcription, String folder) {

        // Stored caller ids are in this formatted form, so lookups by caller id must pass the same
        // form to match.
        String encodedCallerId = PhoneUtils.formatPhoneNumber(context,
                callerId,
                InfrastructureManager.getInstance().getAccountData().getCountryCode(IAccountData.eLocaleType.NUMBERS),
                PhoneUtils.PhoneNumberFormat.E164);
        // If formatting fails, the raw caller id is stored as is.
        if (encodedCallerId == null) {
            encodedCallerId = callerId;
        }

        // No _id is put, so SQLite assigns it, since _id is the INTEGER PRIMARY KEY.
        ContentValues newValues = new ContentValues(8);
        newValues.put("voicemail_id", voicemailId);
        newValues.put("mailbox_id", mailboxId);
        newValues.put("caller_id", encodedCallerId);
        newValues.put("cnam", cnam);
        newValues.put("create_time", createTime);
        newValues.put("duration", duration);
        newValues.put("folder", folder);
        newValues.put("transcription", transcription);
        return newValues;
    }

    @SuppressLint("Recycle")
    public VoicemailCursor getAllVoicemails () {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBImplementationSQL:getAllVoicemails(): enter");

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String orderBy = "create_time DESC";

        // run query and return result
        return (VoicemailCursor)db.queryWithFactory(
                new VoicemailCursorFactory(), false, "voice_mails", VoicemailDbHelper.projection, null, null, null,
                null, orderBy, null);
    }

    @SuppressLint("Recycle")
    public VoicemailCursor getUnreadVoicemails() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBImplementationSQL:getUnreadVoicemails()");

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // An unread voicemail is one whose folder is exactly "INBOX".
        String selection = "folder = ?";
        String[] selectionArgs = new String[] { "INBOX"};
        String orderBy = "create_time DESC";

        return (VoicemailCursor)db.queryWithFactory(new VoicemailCursorFactory(), false, "voice_mails", VoicemailDbHelper.projection,
                selection, selectionArgs, null, null, orderBy, null);
    }

    @SuppressLint("Recycle")
    public VoicemailCursor getVoicemailsForCaller(String callerId) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBImplementationSQL:getUnreadVoicemails()");

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Exact match on the stored caller id, restricted to INBOX rows.
        String selection = "caller_id = ? AND folder = ?";
        String[] selectionArgs = new String[] { callerId, "INBOX"};
        String orderBy = "create_time DESC";

        return (VoicemailCursor)db.queryWithFactory(new VoicemailCursorFactory(), false, "voice_mails", VoicemailDbHelper.projection,
                selection, selectionArgs, null, null, orderBy, null);
    }

    @SuppressLint("Recycle")
    public VoicemailCursor getUnreadVoicemailsCreatedSince(long createTime) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBImplementationSQL:getUnreadVoicemailsCreatedSince() " +
                "createTime = " + createTime);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Strictly greater than, so a voicemail created exactly at createTime is left out.
        String selection = "folder = ? AND create_time > CAST(? as INTEGER)";
        String[] selectionArgs = new String[] { "INBOX", String.valueOf(createTime)};

        String orderBy = "create_time DESC";

        return (VoicemailCursor)db.queryWithFactory(new VoicemailCursorFactory(), false, "voice_mails", VoicemailDbHelper.projection, selection, selectionArgs, null, null, orderBy, null);
    }

    @SuppressLint("Recycle")
    public VoicemailCursor getVoicemailsByCallerIds(List<String> callerIds) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBImplementationSQL:getVoicemailsByCallerIds(): " +
                "callerIds = " + callerIds);

        SqlQueryTools sqlQueryTools = new SqlQueryTools();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // An empty list returns null instead of an empty cursor, so callers must check for null.
        if(callerIds.size() == 0) {
            return null;
        }

        List<SqlQueryTools.ParameterBatch> batches = sqlQueryTools.createParametersForInQuery(callerIds);
        // The IN clauses of all batches are joined with OR, and their arguments are bound in order.
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        for (SqlQueryTools.ParameterBatch batch : batches) {
            // The first batch gets no leading " OR ". With two batches the selection reads
            // "caller_id IN <clause1> OR caller_id IN <clause2>".
            selection.append(selection.length() == 0 ? "" : " OR ").append("caller_id IN ").append(batch.getClause());
            selectionArgs.addAll(Arrays.asList(batch.getArgs()));
        }

        String orderBy = "create_time DESC";

        return (VoicemailCursor)db.queryWithFactory(
                new VoicemailCursorFactory(), false, "voice_mails", VoicemailDbHelper.projection,
                selection.toString(), selectionArgs.toArray(new String[0]), null, null, orderBy, null);
    }

    // insert the new voicemail entry into the table
    protected boolean insertNewCall(ContentValues newValues) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailDBImplementationSQL:insertNewCall(): newValues = " + newValues);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The transaction is marked successful only when insert returns a row id. Otherwise
        // endTransaction rolls back.
        db.beginTransaction();
        boolean insertSuccess = false;
        try {
            long resultRowId = db.insert("voice_mails", null, newValues);
            // SQLiteDatabase.insert returns -1 on failure, for example a NOT NULL violation.
            if (resultRowId > -1) {
                db.setTransactionSuccessful();
                insertSuccess = true;
            } else {
                LoggerProvider.getLogger().error("VoicemailDBImplementationSQL:insertNewCall() failed to insert voicemail entry");
            }
        } finally {
            // Run in finally so the transaction ends even if insert throws. Skipping it would
            // leave the connection inside an open transaction.
            db.endTransaction();
        }

        return insertSuccess;
    }
}
