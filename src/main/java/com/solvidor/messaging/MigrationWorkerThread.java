/*
 * Runs on its own thread to rebuild the conversation id of every row in the messages table, inside
 * a single database transaction. It first clears all conversation ids, then repeatedly reads up to
 * 1000 rows whose id is still null, normalizes their lookup, solvidor id and sender name, derives
 * the conversation id and writes each row back. When the batch query returns no rows, the
 * transaction is marked successful. Whatever the outcome, the shared latch is counted down and the
 * shared in-progress flag is set to false, so whoever holds those objects can wait for the
 * migration and detect its end.
 */
package com.solvidor.messaging;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.account.InfrastructureManager;
import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;
import app.messaging2.MessagingUtils;
import sqldb.SqlSelectBuilder;

import com.solvidor.messaging.netwotk.eMessageType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("WeakerAccess")
class MigrationWorkerThread extends Thread {

    /**
     * This thread opens and ends its own transaction on the database but never closes it.
     */
    private final SQLiteDatabase database;
    /**
     * Counted down once per run, in the innermost finally, even when the migration fails.
     */
    private final CountDownLatch migrationLatch;
    /**
     * This class only ever clears the flag, setting it to false when the migration ends.
     */
    private final AtomicBoolean isMigrationInProcess;

    MigrationWorkerThread(@NonNull SQLiteDatabase pDatabase,
                          @NonNull CountDownLatch pLatch,
                          @NonNull AtomicBoolean isMigrationInProcess) {
        database = pDatabase;
        migrationLatch = pLatch;
        this.isMigrationInProcess = isMigrationInProcess;
    }

    /**
     * Clearing every id first makes the batch loop recompute all rows, not only those that were
     * already null. Runs inside the transaction opened by populateColumns.
     */
    private void nullifyAllConversationIds() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:nullifyAllConversationIds() ");
        ContentValues values = new ContentValues(1);
        values.put("messages_conversation_id", (String)null);

        int rowsAffected = database.update("messages",
                                            values,
                                            "messages_conversation_id IS NOT NULL ",
                                            null);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:nullifyAllConversationIds() numOfRowsAffected: " + rowsAffected);
    }

    private void populateColumns() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() invoked.");
        try {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() about to begin transaction.");
            // Everything up to endTransaction, including the nullify step and every batch, commits
            // or rolls back together.
            database.beginTransaction();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() transaction has begun.");
            Cursor cursor;
            int i = 0;

            // Read once before the loop and used as the lookup of every group message.
            String groupAddress = InfrastructureManager.getInstance().getAccountData().getAccountId();
            nullifyAllConversationIds();
            // Each pass queries at offset 0 again: rows given a conversation id in the previous
            // pass drop out of the IS NULL filter, so the next still-null rows come up. With 2500
            // rows, the passes take 1000, 1000 and 500 rows, and the fourth finds none and breaks.
            do {
                // Reset so the finally block never closes the previous pass's cursor a second
                // time.
                cursor = null;
                try {
                    // Thread.interrupted clears the interrupt flag as it checks it; the thrown
                    // exception goes to the catch below, which runs MessagingDbCreator.createDb().
                    if (Thread.interrupted()) {
                        LoggerProvider.getLogger().error("MigrationWorkerThread:populateColumns() Thread interrupted. Terminating migration. recreating messaging db.");
                        throw new InterruptedException("Messaging migration thread has been interrupted. Terminating migration. Recreating messaging tables.");
                    }
                    SqlSelectBuilder builder = new SqlSelectBuilder("migrationForConversationIdColumn");
                    builder.select("_id",
                                    "messages_solvidor_id",
                                    "messages_lookup",
                                    "messages_type",
                                    "messages_from_display_name")
                            .from("messages")
                            .where("messages_conversation_id IS NULL ")
                            .limit(1000, 0);
                    cursor = builder.execute(database);

                    // fill in the conversation id of the next batch of messages that still lack one
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column positions are looked up once per batch and reused for every row.
                        final int typeIndex = cursor.getColumnIndex("messages_type");
                        final int solvidorIdIndex = cursor.getColumnIndex("messages_solvidor_id");
                        final int lookupIndex = cursor.getColumnIndex("messages_lookup");
                        final int reationIdIndex = cursor.getColumnIndex("_id");
                        final int fromDisplayNameIndex = cursor.getColumnIndex("messages_from_display_name");

                        do {
                            int type = cursor.getInt(typeIndex);
                            int id = cursor.getInt(reationIdIndex);
                            String solvidorId = cursor.getString(solvidorIdIndex);
                            String fromDisplayName = cursor.getString(fromDisplayNameIndex);
                            String lookup = cursor.getString(lookupIndex);

                            eMessageType messageType = eMessageType.tryGetByOrdinalValue(type, eMessageType.UNKNOWN);

                            // Group messages take the account group address as their lookup, so
                            // their conversation id comes from the solvidor id plus that one
                            // address.
                            if (messageType.isGroupMessage()) {
                                lookup = groupAddress;
                            }

                            // The formatted lookup, sender name and solvidor id replace the stored
                            // values, so each row is normalized as well as given its conversation
                            // id; only the solvidor id is formatted with the group flag.
                            String formattedLookup = MessagingUtils.formatPhoneNumber(lookup, false);
                            String formattedSolvidorId = MessagingUtils.formatPhoneNumber(solvidorId, messageType.isGroupMessage());
                            fromDisplayName = MessagingUtils.formatPhoneNumber(fromDisplayName, false);
                            String conversationId = MessagingUtils.generateConversationId(formattedSolvidorId, formattedLookup);

                            // Rows are matched by _id, so each update is expected to touch one
                            // row.
                            String[] argument = new String[]{String.valueOf(id)};

                            ContentValues values = new ContentValues(4);
                            values.put("messages_lookup", formattedLookup);
                            values.put("messages_conversation_id", conversationId);
                            values.put("messages_from_display_name", fromDisplayName);
                            values.put("messages_solvidor_id", formattedSolvidorId);

                            int numOfRowsUpdated = database.update("messages",
                                                                    values,
                                                                    "_id = ? ",
                                                                    argument);


                            // A count other than one is only logged, and the pass continues with
                            // the next row.
                            if (numOfRowsUpdated != 1) {
                                LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() Rows affected is not one. "
                                        + "Rows Affected: " + numOfRowsUpdated
                                        + ", SolvidorID: " + solvidorId
                                        + ", lookup: " + lookup
                                        + ", ID: " + id
                                        + ", Type: " + messageType);
                            }
                        }
                        while (cursor.moveToNext());
                    } else {
                        // No rows left, or no cursor, ends the loop normally, which is the only
                        // way to reach setTransactionSuccessful after it.
                        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() Iteartion: " + i + " broke the loop.");
                        break;
                    }
                } 
                catch (Exception e) {
                    // Any failure, including an interrupt, stops the migration. After createDb,
                    // the transaction is marked successful so the work done in it is committed at
                    // endTransaction, and the rethrown RuntimeException ends run with an uncaught
                    // exception.
                    LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() Exception at iteration: " + i, e);
                    MessagesDB.MessagingDbCreator creator = new MessagesDB.MessagingDbCreator(database);
                    creator.createDb();
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() about to set transaction successful in catch block.");
                    database.setTransactionSuccessful();
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() transaction set successful in catch block.");
                    throw new RuntimeException(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // i counts passes and is used only in log messages.
                i++;
            } while (true);
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() about to set transaction successful.");
            database.setTransactionSuccessful();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() transaction set to successful.");

        } 
        finally {
            // The nested finally blocks make sure the latch and flag are released even if
            // endTransaction itself throws.
            try {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() about to end transaction.");
                database.endTransaction();
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() transaction has ended.");
            } finally {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:populateColumns() releasing latch and setting isMigrationInProcess to false.");
                migrationLatch.countDown();
                isMigrationInProcess.set(false);
            }
        }
    }

    @Override
    public void run() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MigrationWorkerThread:run() DB: " + database
                                            + ", Latch: " + migrationLatch
                                            + ", isMigrationInProcess: " + isMigrationInProcess);
        // Names the thread for logs and debuggers, then does all the work on this thread.
        setName("Messaging_DB_Migration_Worker_Thread");
        populateColumns();
    }
}
