/*
 * Singleton over the messaging tables of the shared SQLite database. init() must run first: it
 * stores the DatabaseHelper that every query reaches through db(), and registers this object as
 * the helper's listener, whose onCreate and onUpgrade rebuild the tables. Reads return cursors,
 * mostly built from one joined messages/conversation select, so the cursor wrappers see the same
 * columns. Writes follow one lifecycle for an outgoing row: inserted with the temporary server id
 * and SENDING state, then either given its server id and SENT, or failed with a retryable or
 * permanent state. Rows flagged for deletion stay in the table but are filtered out of every LIVE
 * query until sync removes them.
 */
package com.solvidor.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.netwotk.GetMessagesResponse;
import com.solvidor.messaging.netwotk.UpdateMessagesRequest;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.eProcessStatus;
import com.solvidor.messaging.netwotk.eRequestType;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.messaging.proxies.eUploadStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.groups.MessageLookup;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import factory.MessageFactory;
import messages.ConversationInfo;
import messages2.UnreadCounter;
import sqldb.DatabaseHelper;
import sqldb.DatabaseListener;
import app.util.Holder;

/**
 * The messaging store in the shared SQLite database: the messages table, one conversation row per
 * conversation (server id, name, image, mute expiration) and the business inbox mutes. Also holds
 * the ContentValues helpers the other messaging tables use: a null value leaves its column out, so
 * an insert keeps the column default.
 */
public class MessagesDB implements DatabaseListener {

    /**
     * Table names shared with the creator, the queries and clearMessagesDB.
     */
    static final String MESSAGES = "messages";
    static final String CONVERSATION = "conversation";
    static final String BUSINESS_INBOX = "business_inbox";
    /** The server id of an outgoing row until the server gives it one (the transferer's "-1"). */
    static final String TEMP_SERVER_ID = "-1";

    /**
     * Row filter for messages not flagged for deletion. The spaces on both sides let it be
     * concatenated directly, as in "WHERE" + LIVE.
     */
    private static final String LIVE = " messages_is_for_deletion = 0 ";

    /**
     * Created eagerly; dbHelper stays null until init(), so db() can't be used before then.
     */
    private static final MessagesDB instance = new MessagesDB();
    private DatabaseHelper dbHelper;

    public static MessagesDB getInstance() {
        return instance;
    }

    /**
     * Leaving the key out on null keeps the column's default on insert, and keeps its current
     * value on update.
     */
    public static void putStringIfNotNull(@NonNull ContentValues values, @NonNull String key, @Nullable String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public static void putIfNotNull(@NonNull ContentValues values, @NonNull String key, @Nullable Integer value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    public static void putLongIfNotNull(@NonNull ContentValues values, @NonNull String key, @Nullable Long value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    /**
     * Builds the messaging tables on a database; used on create and when a migration fails.
     */
    public static class MessagingDbCreator {
        private final SQLiteDatabase db;

        public MessagingDbCreator(SQLiteDatabase db) {
            this.db = db;
        }

        /**
         * Drops before creating, so a rebuild starts from empty tables and any stored messages,
         * conversations and inbox mutes are lost.
         */
        public void createDb() {
            db.execSQL("DROP TABLE IF EXISTS " + MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + CONVERSATION);
            db.execSQL("DROP TABLE IF EXISTS " + BUSINESS_INBOX);
            db.execSQL("CREATE TABLE " + MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " messages_date INTEGER NOT NULL DEFAULT 0, messages_message TEXT,"
                    + " messages_isincoming INTEGER NOT NULL DEFAULT 0, messages_server_id TEXT,"
                    + " messages_solvidor_id TEXT, messages_number TEXT, messages_lookup TEXT,"
                    + " messages_attachment_meta_data TEXT, messages_attachment_id TEXT,"
                    + " messages_is_downloading INTEGER NOT NULL DEFAULT 0, messages_send_type TEXT,"
                    + " messages_is_system_message INTEGER NOT NULL DEFAULT 0, messages_system_message_data TEXT,"
                    + " messages_from_display_name TEXT, messages_type INTEGER NOT NULL DEFAULT 0,"
                    + " messages_conversation_id TEXT, messages_track_id TEXT,"
                    + " messages_delivery_status INTEGER NOT NULL DEFAULT 0, messages_delivery_update_date INTEGER NOT NULL DEFAULT 0,"
                    + " messages_thumbnail BLOB, messages_is_downloaded INTEGER NOT NULL DEFAULT 0,"
                    + " messages_isread INTEGER NOT NULL DEFAULT 0, messages_extra_data TEXT, messages_text_format TEXT,"
                    + " messages_process_status INTEGER NOT NULL DEFAULT 0, messages_state INTEGER NOT NULL DEFAULT 0,"
                    + " messages_is_for_deletion INTEGER NOT NULL DEFAULT 0, messages_mentions_contact TEXT,"
                    + " messages_user_data_extras TEXT, link_preview_url TEXT, link_preview_title TEXT,"
                    + " link_preview_description TEXT, link_preview_image BLOB, link_preview_favicon BLOB)");
            // Speeds up the many lookups, updates and deletes that match on messages_server_id.
            db.execSQL("CREATE INDEX messages_server_id_idx ON " + MESSAGES + "(messages_server_id)");
            // One row per conversation id. The header queries LEFT JOIN it, so a conversation
            // without a row here still lists, with null name, image and server id.
            db.execSQL("CREATE TABLE " + CONVERSATION + " (conversation_id TEXT PRIMARY KEY NOT NULL,"
                    + " conversation_server_id TEXT, conversation_name TEXT, conversation_img_url TEXT,"
                    + " mute_expiration INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + BUSINESS_INBOX + " (conversation_id TEXT PRIMARY KEY NOT NULL,"
                    + " mute_expiration INTEGER NOT NULL DEFAULT 0, business_inbox_dids TEXT)");
        }
    }

    public void init(Context context, DatabaseHelper dbHelper) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "MessagesDB:init() the db: " + dbHelper);
        this.dbHelper = dbHelper;
        // From here on the helper's create and upgrade events land in onCreate and onUpgrade
        // below.
        this.dbHelper.setListener(this);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        new MessagingDbCreator(database).createDb();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Old and new versions are ignored: any upgrade rebuilds the messaging tables from
        // scratch.
        new MessagingDbCreator(database).createDb();
    }

    private SQLiteDatabase db() {
        return dbHelper.getDatabase();
    }

    /**
     * Empties the three tables but keeps their structure; the deletes run outside a transaction.
     */
    public void clearMessagesDB() {
        SQLiteDatabase db = db();
        db.delete(MESSAGES, null, null);
        db.delete(CONVERSATION, null, null);
        db.delete(BUSINESS_INBOX, null, null);
    }

    // ---- queries ----

    private static final String HEADER_SELECT = "SELECT m.*, c.conversation_server_id, c.conversation_name, c.conversation_img_url,"
            + " (SELECT COUNT(*) FROM " + MESSAGES + " u WHERE u.messages_conversation_id = m.messages_conversation_id"
            + " AND u.messages_isread = 0 AND u.messages_isincoming = 1 AND u.messages_is_for_deletion = 0) AS conversation_unread_message_count"
            + " FROM " + MESSAGES + " m LEFT JOIN " + CONVERSATION + " c ON c.conversation_id = m.messages_conversation_id"
            + " WHERE m._id = (SELECT x._id FROM " + MESSAGES + " x WHERE x.messages_conversation_id = m.messages_conversation_id"
            + " AND x.messages_is_for_deletion = 0 ORDER BY x.messages_date DESC, x._id DESC LIMIT 1)";

    /**
     * HEADER_SELECT picks, per conversation, the live row with the latest date, ties going to the
     * higher _id. It joins that row's conversation data and counts the conversation's unread
     * incoming live rows. HEADER_SELECT already ends in a WHERE, so any extra filter is appended
     * with AND.
     */
    private MessagesApi.MessageDetailsCursor headers(String where, List<String> args) {
        String sql = HEADER_SELECT + (where == null ? "" : " AND " + where) + " ORDER BY m.messages_date DESC";
        return new ConversationCursor(db().rawQuery(sql, args.toArray(new String[0])));
    }

    /**
     * For n = 3 this gives "?,?,?", one bind marker per argument appended by the caller.
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * The latest message of each conversation, newest first; with ids, only those conversations.
     * A false filter rule leaves out system messages.
     */
    public MessagesApi.MessageDetailsCursor getConversationsHeaders(@NonNull List<String> conversationIds, Boolean filterRule) {
        List<String> args = new ArrayList<>(conversationIds);
        // An empty id list adds no filter, so every conversation's header is returned.
        String where = conversationIds.isEmpty() ? null : "m.messages_conversation_id IN (" + placeholders(conversationIds.size()) + ")";
        // Only Boolean.FALSE filters; null or TRUE keep system messages. The test applies to the
        // already-chosen latest row, so a conversation whose latest live message is a system
        // message is left out entirely rather than shown with an earlier message.
        if (Boolean.FALSE.equals(filterRule)) {
            where = (where == null ? "" : where + " AND ") + "m.messages_is_system_message = 0";
        }
        return headers(where, args);
    }

    /**
     * The latest message of each conversation kept under one of my numbers (an inbox's numbers).
     */
    public MessagesApi.MessageDetailsCursor getConversationsHeadersByMyNumbers(@NonNull List<String> myNumbers) {
        // messages_lookup holds my side of the conversation (see toValues), so this selects
        // conversations kept under any of the given numbers of mine.
        return headers("m.messages_lookup IN (" + placeholders(myNumbers.size()) + ")", new ArrayList<>(myNumbers));
    }

    /**
     * Conversations with one of the numbers, or whose name or text holds the search expression.
     */
    public MessagesApi.MessageDetailsCursor getConversationsHeadersByNumbers(@NonNull List<String> numbers, @Nullable String searchExpression) {
        List<String> args = new ArrayList<>(numbers);
        // The parenthesis is closed after the optional OR terms so they stay grouped under the AND
        // that joins HEADER_SELECT's WHERE; without it the ORs would bypass the latest-row
        // condition.
        StringBuilder where = new StringBuilder("(m.messages_solvidor_id IN (" + placeholders(numbers.size()) + ")");
        if (!TextUtils.isEmpty(searchExpression)) {
            where.append(" OR c.conversation_name LIKE ? OR m.messages_from_display_name LIKE ? OR m.messages_solvidor_id LIKE ?");
            // One pattern is bound three times, once for each LIKE in the same order. A
            // conversation without a conversation row has a null name, which never matches.
            String like = "%" + searchExpression + "%";
            args.add(like);
            args.add(like);
            args.add(like);
        }
        where.append(")");
        return headers(where.toString(), args);
    }

    private Cursor messagesQuery(String where, String[] args, String order, String limit) {
        // Returns the same columns as the header query, with the unread count fixed at 0, so
        // ConversationCursor can wrap either result.
        return db().rawQuery("SELECT m.*, c.conversation_server_id, c.conversation_name, c.conversation_img_url, 0 AS conversation_unread_message_count FROM "
                + MESSAGES + " m LEFT JOIN " + CONVERSATION + " c ON c.conversation_id = m.messages_conversation_id WHERE "
                + where + " ORDER BY " + order + (limit == null ? "" : " LIMIT " + limit), args);
    }

    public MessagesApi.MessageDetailsCursor searchMessages(String criteria) {
        // A null criteria gives "%%", which matches every non-null message text.
        String like = "%" + (criteria == null ? "" : criteria) + "%";
        return new ConversationCursor(messagesQuery(LIVE + " AND m.messages_is_system_message = 0 AND m.messages_message LIKE ?",
                new String[]{like}, "m.messages_date DESC", null));
    }

    /**
     * Messages with an attachment, of one conversation (byConversation) or of my number with the
     * given other numbers.
     */
    public MessagesApi.MessageDetailsCursor getAllMessagesWithAttachments(@NonNull String key, boolean byConversation, @Nullable List<String> otherNumbers) {
        List<String> args = new ArrayList<>();
        // The key is bound first because its placeholder comes before the optional IN list; the
        // order of args must follow the order of '?' in the SQL.
        args.add(key);
        // Both NULL and empty metadata count as "no attachment".
        String where = LIVE + " AND m.messages_attachment_meta_data IS NOT NULL AND m.messages_attachment_meta_data != ''";
        if (byConversation) {
            where += " AND m.messages_conversation_id = ?";
        } else {
            where += " AND m.messages_lookup = ?";
            if (otherNumbers != null && !otherNumbers.isEmpty()) {
                where += " AND m.messages_solvidor_id IN (" + placeholders(otherNumbers.size()) + ")";
                args.addAll(otherNumbers);
            }
        }
        return new ConversationCursor(messagesQuery(where, args.toArray(new String[0]), "m.messages_date DESC", null));
    }

    /**
     * One page of a conversation, oldest first, the newest (page + 1) * 50 rows after the time stamp.
     */
    public MessagesApi.MessageCursor getMessages(@NonNull String conversationId, NetworkType2 networkType, int page, long afterTimeStamp,
                                                  boolean includeSystemMessages) {
        String where = LIVE + " AND m.messages_conversation_id = ? AND m.messages_date > ?"
                + (includeSystemMessages ? "" : " AND m.messages_is_system_message = 0");
        // The inner query takes the newest (page + 1) * 50 live rows after the time stamp, and the
        // outer query re-sorts them oldest first. For page 2 that is 150 rows; a negative page is
        // treated as 0 and gives 50.
        Cursor c = db().rawQuery("SELECT * FROM (SELECT m.* FROM " + MESSAGES + " m WHERE " + where
                        + " ORDER BY m.messages_date DESC, m._id DESC LIMIT " + ((Math.max(page, 0) + 1) * 50) + ") ORDER BY messages_date ASC, _id ASC",
                new String[]{conversationId, String.valueOf(afterTimeStamp)});
        return new MessagesCursorImpl(c);
    }

    public Cursor getMessagesByE164Number(String number, NetworkType2 networkType, int page) {
        // Matches the number either as the other side or as a conversation id, with the same
        // newest-N window as getMessages().
        return db().rawQuery("SELECT * FROM (SELECT m.* FROM " + MESSAGES + " m WHERE " + LIVE
                        + " AND (m.messages_solvidor_id = ? OR m.messages_conversation_id = ?)"
                        + " ORDER BY m.messages_date DESC, m._id DESC LIMIT " + ((Math.max(page, 0) + 1) * 50) + ") ORDER BY messages_date ASC, _id ASC",
                new String[]{number, number});
    }

    public MessagesApi.MessageCursor createEmptyMessagesCursor() {
        // An empty cursor for callers that need a MessageCursor when there is nothing to show.
        return new MessagesCursorImpl(new MatrixCursor(new String[]{"_id"}));
    }

    public Cursor getMessageByMessageId(String serverId) {
        // No LIVE filter, so flagged rows are found too. Passing TEMP_SERVER_ID would match every
        // row still waiting for its server id.
        return db().query(MESSAGES, null, "messages_server_id = ?", new String[]{String.valueOf(serverId)}, null, null, null);
    }

    public MessagesApi.MessageCursor getMessage(MessageLookup lookup) {
        return new MessagesCursorImpl(db().query(MESSAGES, null, "_id = ?", new String[]{String.valueOf(lookup.getRowId())}, null, null, null));
    }

    public MessageLookup createMessageLookup(long rowId) {
        // Only the conversation and track ids are read to build the lookup.
        try (Cursor c = db().query(MESSAGES, new String[]{"messages_conversation_id", "messages_track_id"}, "_id = ?",
                new String[]{String.valueOf(rowId)}, null, null, null)) {
            if (c.moveToFirst()) {
                return new MessageLookup(rowId, c.getString(0), c.getString(1));
            }
        }
        // A missing row still yields a lookup with the row id and null conversation and track ids.
        return new MessageLookup(rowId, null, null);
    }

    public Cursor getLastOutboundMessage(String otherNumber) {
        // The limit "1" with the date ordering returns only the latest live outgoing message to
        // that number.
        return db().query(MESSAGES, null, LIVE + " AND messages_isincoming = 0 AND messages_solvidor_id = ?",
                new String[]{otherNumber}, null, null, "messages_date DESC", "1");
    }

    public int getMessageCount(@NonNull String conversationId) {
        // Counts incoming and outgoing live rows alike; COUNT always returns one row, so the 0
        // fallback covers only an empty cursor.
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + MESSAGES + " WHERE" + LIVE + " AND messages_conversation_id = ?",
                new String[]{conversationId})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** The unread incoming messages, but those of the conversation on screen (null: none). */
    public Cursor getUnreadMessages(@Nullable String activeConversationId) {
        return messagesQuery(LIVE + " AND m.messages_isincoming = 1 AND m.messages_isread = 0 AND m.messages_conversation_id IS NOT ?",
                new String[]{String.valueOf(activeConversationId)}, "m.messages_date DESC", null);
    }

    public Cursor getMessagesToSync() {
        // Selects rows that already have a server id and whose delivery status is not READ's
        // ordinal, and that are either flagged for deletion or incoming and read.
        // updateMessagesStatus writes that ordinal or deletes the row, so once it has run, a row
        // drops out of this query.
        return db().query(MESSAGES, null, "messages_server_id != ? AND messages_delivery_status != ?"
                        + " AND ((messages_is_for_deletion = 1) OR (messages_isincoming = 1 AND messages_isread = 1))",
                new String[]{TEMP_SERVER_ID, String.valueOf(eRequestType.READ.ordinal())}, null, null, null);
    }

    public Cursor getConversation(@Nullable String conversationId) {
        if (conversationId == null) {
            // A null id returns every conversation row.
            return db().query(CONVERSATION, null, null, null, null, null, null);
        }
        return db().query(CONVERSATION, null, "conversation_id = ?", new String[]{conversationId}, null, null, null);
    }

    public Cursor getConversationMutes(@Nullable String conversationId) {
        // Mutes live in the conversation table's mute_expiration column, so this is the same
        // query.
        return getConversation(conversationId);
    }

    public Cursor getTelneLix(@Nullable String conversationId) {
        // Reads the business inbox table; a null id returns all of its rows.
        if (conversationId == null) {
            return db().query(BUSINESS_INBOX, null, null, null, null, null, null);
        }
        return db().query(BUSINESS_INBOX, null, "conversation_id = ?", new String[]{conversationId}, null, null, null);
    }

    // ---- unread ----

    private ArrayList<String> strings(Cursor c) {
        // Reads the first column, skips nulls, and closes the cursor even if reading throws.
        ArrayList<String> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    list.add(c.getString(0));
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public ArrayList<String> getUnreadMsgIdsByConversationId(@NonNull String conversationId) {
        // Returns the server ids of the conversation's unread incoming live rows.
        return strings(db().query(MESSAGES, new String[]{"messages_server_id"},
                LIVE + " AND messages_isincoming = 1 AND messages_isread = 0 AND messages_conversation_id = ?",
                new String[]{conversationId}, null, null, null));
    }

    public List<String> getUnreadMessageIds(@NonNull String otherNumber) {
        return strings(db().query(MESSAGES, new String[]{"messages_server_id"},
                LIVE + " AND messages_isincoming = 1 AND messages_isread = 0 AND messages_solvidor_id = ?",
                new String[]{otherNumber}, null, null, null));
    }

    public long getOldestUnreadMessageDate(@NonNull String conversationId) {
        // MIN over no matching rows yields one NULL row, which getLong reads as 0, so 0 means "no
        // unread messages".
        try (Cursor c = db().rawQuery("SELECT MIN(messages_date) FROM " + MESSAGES + " WHERE" + LIVE
                + " AND messages_isincoming = 1 AND messages_isread = 0 AND messages_conversation_id = ?", new String[]{conversationId})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * Unread incoming messages by conversation, over all conversations.
     */
    public UnreadCounter getUnreadCountByConversation() {
        return unreadCounter(LIVE + " AND messages_isincoming = 1 AND messages_isread = 0", new String[0]);
    }

    /**
     * Unread incoming messages of the given types (by ordinal) sent to one of the given numbers of
     * mine; an empty set accepts all.
     */
    public UnreadCounter getUnreadMessagesCount(@NonNull Set<Integer> acceptedTypeValues, @NonNull Set<String> acceptedNumbers) {
        // Type values are bound as strings. The column's integer affinity converts them back, so
        // IN matches, for example, messages_type 3 against '3'.
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(LIVE + " AND messages_isincoming = 1 AND messages_isread = 0");
        if (!acceptedTypeValues.isEmpty()) {
            where.append(" AND messages_type IN (").append(placeholders(acceptedTypeValues.size())).append(")");
            for (Integer type : acceptedTypeValues) {
                args.add(String.valueOf(type));
            }
        }
        // Each filter is added only when its set is non-empty; with both empty this counts every
        // unread incoming live row.
        if (!acceptedNumbers.isEmpty()) {
            where.append(" AND messages_lookup IN (").append(placeholders(acceptedNumbers.size())).append(")");
            args.addAll(acceptedNumbers);
        }
        return unreadCounter(where.toString(), args.toArray(new String[0]));
    }

    private UnreadCounter unreadCounter(String where, String[] args) {
        Map<String, Integer> counts = new HashMap<>();
        // One row per conversation with at least one match; conversations with none are simply
        // absent from the map.
        try (Cursor c = db().rawQuery("SELECT messages_conversation_id, COUNT(*) FROM " + MESSAGES + " WHERE " + where
                + " GROUP BY messages_conversation_id", args)) {
            while (c.moveToNext()) {
                counts.put(c.getString(0), c.getInt(1));
            }
        }
        return new UnreadCounter(counts);
    }

    public boolean markAsReadByConversationId(@NonNull String conversationId) {
        ContentValues cv = new ContentValues();
        cv.put("messages_isread", 1);
        // Only rows still unread are touched, so false means the conversation had nothing unread.
        // Outgoing rows are already stored as read.
        return db().update(MESSAGES, cv, "messages_conversation_id = ? AND messages_isread = 0", new String[]{conversationId}) > 0;
    }

    // ---- deletion ----

    public boolean markForDeletionByRowId(long rowId, int isForDeletion) {
        ContentValues cv = new ContentValues();
        // The value is written as given, so passing 0 brings a flagged row back into every LIVE
        // query.
        cv.put("messages_is_for_deletion", isForDeletion);
        return db().update(MESSAGES, cv, "_id = ?", new String[]{String.valueOf(rowId)}) > 0;
    }

    public boolean markForDeletionByConversationId(@NonNull String conversationId) {
        ContentValues cv = new ContentValues();
        cv.put("messages_is_for_deletion", 1);
        // Rows already flagged are skipped, so the result reports whether anything newly changed.
        return db().update(MESSAGES, cv, "messages_conversation_id = ? AND messages_is_for_deletion = 0", new String[]{conversationId}) > 0;
    }

    public boolean markAllForDeletion() {
        ContentValues cv = new ContentValues();
        cv.put("messages_is_for_deletion", 1);
        return db().update(MESSAGES, cv, "messages_is_for_deletion = 0", null) > 0;
    }

    /**
     * A hard delete of every row kept under those numbers, flagged or not, with no undo through
     * the deletion flag.
     */
    public void deleteMessagesByMyNumbers(@NonNull Collection<String> myNumbers) {
        List<String> args = new ArrayList<>(myNumbers);
        db().delete(MESSAGES, "messages_lookup IN (" + placeholders(args.size()) + ")", args.toArray(new String[0]));
    }

    public void deleteMessages(@NonNull List<GetMessagesResponse> messages) {
        // One DELETE per response, outside a transaction, so a failure midway leaves the earlier
        // deletes in place.
        for (GetMessagesResponse message : messages) {
            db().delete(MESSAGES, "messages_server_id = ?", new String[]{String.valueOf(message.getMessageId())});
        }
    }

    // ---- sending ----

    /**
     * Stores an outgoing message before it is uploaded; the row is SENDING until the upload ends.
     */
    public long insertTempOutboundMessage(String otherNumber, String companyNumber, String myNumber, String body, long date, int isRead,
                                           boolean isSystemMessage, NetworkType2 sendType, eMessageType messageType, String trackId,
                                           @Nullable Attachment attachment, @Nullable String extraData, @Nullable String mentions,
                                           @Nullable String userDataExtras) {
        // The row starts with the temporary server id, SENDING state and PENDING process status
        // until updateTempMessage or updateUploadStatus changes it. It is stored as read so it
        // never counts as unread, and the company number fills my-side columns that toValues fills
        // from the message's own numbers.
        ContentValues cv = new ContentValues();
        cv.put("messages_date", date);
        cv.put("messages_message", body);
        cv.put("messages_isincoming", 0);
        cv.put("messages_solvidor_id", otherNumber);
        cv.put("messages_number", companyNumber);
        cv.put("messages_lookup", companyNumber);
        cv.put("messages_from_display_name", companyNumber);
        cv.put("messages_send_type", sendType == null ? null : sendType.getType());
        cv.put("messages_is_system_message", isSystemMessage ? 1 : 0);
        cv.put("messages_type", messageType.ordinal());
        // Built from the same pair that toValues uses for a received message, so the sent row and
        // later synced rows share one conversation.
        cv.put("messages_conversation_id", conversationId(otherNumber, companyNumber, messageType));
        cv.put("messages_track_id", trackId);
        cv.put("messages_server_id", TEMP_SERVER_ID);
        cv.put("messages_isread", 1);
        cv.put("messages_state", ConversationInfo.MessageState.SENDING.ordinal());
        cv.put("messages_process_status", eProcessStatus.PENDING.ordinal());
        putStringIfNotNull(cv, "messages_extra_data", extraData);
        putStringIfNotNull(cv, "messages_mentions_contact", mentions);
        putStringIfNotNull(cv, "messages_user_data_extras", userDataExtras);
        if (attachment != null) {
            // Metadata, id and thumbnail are stored at once so the attachment shows while
            // uploading. insertMessages later leaves this metadata alone, because it only adds
            // metadata to rows it inserts.
            cv.put("messages_attachment_meta_data", attachment.createMetaData(false));
            cv.put("messages_attachment_id", attachment.getId());
            cv.put("messages_thumbnail", attachment.getThumbnail());
        }
        return db().insert(MESSAGES, null, cv);
    }

    /**
     * A conversation is kept under the other side (a number or a group id) and my number.
     */
    static String conversationId(String otherNumber, String myNumber, eMessageType type) {
        // When either side is empty (null included), the other number alone is the conversation
        // id. This is the path taken by a group synced while no account data is available.
        if (TextUtils.isEmpty(otherNumber) || TextUtils.isEmpty(myNumber)) {
            return otherNumber;
        }
        return MessagingUtils.generateConversationId(otherNumber, myNumber);
    }

    /**
     * Only a failed row may be sent again.
     */
    public boolean canRetrySend(long rowId) {
        // A missing row counts as retryable. SENDING and SENT block a retry; every other state,
        // failed or paused, allows it.
        try (Cursor c = db().query(MESSAGES, new String[]{"messages_state"}, "_id = ?", new String[]{String.valueOf(rowId)}, null, null, null)) {
            if (!c.moveToFirst()) {
                return true;
            }
            int state = c.getInt(0);
            return state != ConversationInfo.MessageState.SENDING.ordinal() && state != ConversationInfo.MessageState.SENT.ordinal();
        }
    }

    public boolean resetTempMessageRowIfExists(long rowId) {
        ContentValues cv = new ContentValues();
        cv.put("messages_state", ConversationInfo.MessageState.SENDING.ordinal());
        // Only a row still holding the temporary server id is reset to SENDING; false means the
        // row is gone or the server already gave it an id.
        return db().update(MESSAGES, cv, "_id = ? AND messages_server_id = ?", new String[]{String.valueOf(rowId), TEMP_SERVER_ID}) > 0;
    }

    public void updateTempMessage(long rowId, String serverId, long createTimestamp, Object remoteUserStatus, @Nullable Attachment attachment,
                                   eProcessStatus processStatus) {
        ContentValues cv = new ContentValues();
        // Replacing the temporary id takes the row out of the set that insertMessages matches by
        // track id, so later syncs find it by server id.
        cv.put("messages_server_id", serverId);
        // The server's creation time replaces the local date only when it is positive.
        if (createTimestamp > 0) {
            cv.put("messages_date", createTimestamp);
        }
        cv.put("messages_state", ConversationInfo.MessageState.SENT.ordinal());
        // A null process status is stored as NOT_PROCESS_STATUS.
        cv.put("messages_process_status", (processStatus == null ? eProcessStatus.NOT_PROCESS_STATUS : processStatus).ordinal());
        if (attachment != null) {
            cv.put("messages_attachment_meta_data", attachment.createMetaData(false));
        }
        db().update(MESSAGES, cv, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    public void updateUploadStatus(long rowId, eUploadStatus status, @Nullable Attachment attachment, eProcessStatus processStatus) {
        ContentValues cv = new ContentValues();
        // Maps the upload outcome through stateOf(); the server id stays the temporary one.
        cv.put("messages_state", stateOf(status).ordinal());
        cv.put("messages_process_status", (processStatus == null ? eProcessStatus.NOT_PROCESS_STATUS : processStatus).ordinal());
        db().update(MESSAGES, cv, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    static ConversationInfo.MessageState stateOf(eUploadStatus status) {
        // SUCCESS maps to SENT, PAUSED to PAUSED, and both permanent and size-limit failures to
        // PERMANENT_FAILED. Any other status becomes TEMP_FAILED, which canRetrySend allows to be
        // sent again.
        switch (status) {
            case SUCCESS:
                return ConversationInfo.MessageState.SENT;
            case PAUSED:
                return ConversationInfo.MessageState.PAUSED;
            case PERMANENT_FAILED:
            case FILE_SIZE_LIMIT_FAILED:
                return ConversationInfo.MessageState.PERMANENT_FAILED;
            default:
                return ConversationInfo.MessageState.TEMP_FAILED;
        }
    }

    /**
     * Rows still SENDING when the app starts are failed, so they can be sent again.
     */
    public void failTemporaryMessages() {
        ContentValues cv = new ContentValues();
        cv.put("messages_state", ConversationInfo.MessageState.TEMP_FAILED.ordinal());
        // Moves every SENDING row to TEMP_FAILED in one update, so canRetrySend accepts them
        // afterwards.
        db().update(MESSAGES, cv, "messages_state = ?", new String[]{String.valueOf(ConversationInfo.MessageState.SENDING.ordinal())});
    }

    public boolean markProcessStatusByRowId(long rowId, @NonNull eProcessStatus status) {
        ContentValues cv = new ContentValues();
        cv.put("messages_process_status", status.ordinal());
        return db().update(MESSAGES, cv, "_id = ?", new String[]{String.valueOf(rowId)}) > 0;
    }

    public void updateMessagesStatus(@NonNull Collection<UpdateMessagesRequest.UpdateRow> rows) {
        for (UpdateMessagesRequest.UpdateRow row : rows) {
            // A null user status, or one eRequestType.getType doesn't map, leaves the row
            // untouched.
            eRequestType type = row.getUserStatus() == null ? null : eRequestType.getType(row.getUserStatus());
            // DELETE removes the row outright. Any other type is stored as the delivery status
            // ordinal together with the current time.
            if (type == eRequestType.DELETE) {
                db().delete(MESSAGES, "messages_server_id = ?", new String[]{row.getMessageId()});
            } else if (type != null) {
                ContentValues cv = new ContentValues();
                cv.put("messages_delivery_status", type.ordinal());
                cv.put("messages_delivery_update_date", System.currentTimeMillis());
                db().update(MESSAGES, cv, "messages_server_id = ?", new String[]{row.getMessageId()});
            }
        }
    }

    // ---- attachments ----

    public void updateThumbnail(String serverId, byte[] thumbnail) {
        ContentValues cv = new ContentValues();
        cv.put("messages_thumbnail", thumbnail);
        // Matches by server id, so it only reaches rows the server has already numbered.
        db().update(MESSAGES, cv, "messages_server_id = ?", new String[]{String.valueOf(serverId)});
    }

    public void updateAttachment(long rowId, AttachmentMetaData metaData) {
        ContentValues cv = new ContentValues();
        // Serialized with Gson, the same JSON form attachmentMetaData() produces for received
        // messages.
        cv.put("messages_attachment_meta_data", new Gson().toJson(metaData));
        db().update(MESSAGES, cv, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    public void updateAttachmentByServerId(String serverId, Attachment attachment) {
        ContentValues cv = new ContentValues();
        cv.put("messages_attachment_meta_data", attachment.createMetaData(false));
        // Marks the row downloaded along with the new metadata.
        cv.put("messages_is_downloaded", 1);
        db().update(MESSAGES, cv, "messages_server_id = ?", new String[]{String.valueOf(serverId)});
    }

    public AttachmentMetaData updateAttachmentIdForMessage(String serverId, String attachmentId) {
        ContentValues cv = new ContentValues();
        cv.put("messages_attachment_id", attachmentId);
        db().update(MESSAGES, cv, "messages_server_id = ?", new String[]{String.valueOf(serverId)});
        // Re-reads the row after the update and returns its parsed metadata; null when the row has
        // no metadata or no row has that server id.
        try (Cursor c = db().query(MESSAGES, new String[]{"messages_attachment_meta_data"}, "messages_server_id = ?",
                new String[]{String.valueOf(serverId)}, null, null, null)) {
            if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return AttachmentMetaData.getFromString(c.getString(0));
            }
        }
        return null;
    }

    public void setIsDownloadingAttachment(String attachmentId, boolean downloading) {
        ContentValues cv = new ContentValues();
        cv.put("messages_is_downloading", downloading ? 1 : 0);
        // Matches by attachment id, so every row sharing the attachment gets the same flag.
        db().update(MESSAGES, cv, "messages_attachment_id = ?", new String[]{String.valueOf(attachmentId)});
    }

    public boolean isDownloadingAttachment(String attachmentId) {
        try (Cursor c = db().query(MESSAGES, new String[]{"_id"}, "messages_attachment_id = ? AND messages_is_downloading = 1",
                new String[]{String.valueOf(attachmentId)}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    /**
     * Clears the downloaded flag only on rows without attachment metadata; rows with metadata keep
     * theirs.
     */
    public void refreshIsDownloadedColumn() {
        ContentValues cv = new ContentValues();
        cv.put("messages_is_downloaded", 0);
        db().update(MESSAGES, cv, "messages_attachment_meta_data IS NULL", null);
    }

    // ---- conversations ----

    public void setConversationServerId(String conversationId, long muteExpiration, String serverId) {
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", conversationId);
        cv.put("conversation_server_id", serverId);
        cv.put("mute_expiration", muteExpiration);
        // Update first and insert only when no row matched, so an existing row keeps its name and
        // image while its server id and mute expiration are overwritten.
        if (db().update(CONVERSATION, cv, "conversation_id = ?", new String[]{conversationId}) == 0) {
            db().insert(CONVERSATION, null, cv);
        }
    }

    public void setTelneLixData(String conversationId, long muteExpiration, List<String> dids) {
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", conversationId);
        cv.put("mute_expiration", muteExpiration);
        // The numbers are kept as one JSON array string.
        cv.put("business_inbox_dids", new Gson().toJson(dids));
        // CONFLICT_REPLACE swaps the whole row for an existing conversation id, so any column not
        // given here goes back to its default.
        db().insertWithOnConflict(BUSINESS_INBOX, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertGroupsToConversationsTable(GroupResponse[] groups) {
        for (GroupResponse group : groups) {
            // Entries without a group id are skipped because no conversation id can be made for
            // them.
            if (group == null || group.getGroupId() == null) {
                continue;
            }
            // the group's messages are kept under its conversation with my number (toValues), as the list joins them
            IAccountData account = app.account.InfrastructureManager.getInstance().getAccountData();
            String conversationId = conversationId(group.getGroupId(), account == null ? null : account.getPhoneNumber(), eMessageType.GRP_SMS);
            ContentValues cv = new ContentValues();
            cv.put("conversation_id", conversationId);
            cv.put("conversation_name", group.getName());
            // Only id and name are written, so an existing row keeps its server id, image and mute
            // expiration.
            if (db().update(CONVERSATION, cv, "conversation_id = ?", new String[]{conversationId}) == 0) {
                db().insert(CONVERSATION, null, cv);
            }
        }
    }

    // ---- sync ----

    /**
     * Stores a bulk from the server in one transaction. A message already stored (same server id,
     * or an outgoing one with the same track id still waiting for its id) is updated in place, so a
     * sync after a send does not show the message twice.
     */
    public boolean insertMessages(IAccountData accountData, List<GetMessagesResponse> messages, Holder<Integer> numOfPersonalMessages,
                                  Holder<Integer> numOfSharedMessages, Holder<GetMessagesResponse> latestMessage, MessageFactory factory,
                                  Set<?> statusChanges, boolean ascending) {
        SQLiteDatabase db = db();
        // Every write of the bulk is in one transaction. If an exception occurs, endTransaction
        // runs without setTransactionSuccessful and none of the bulk is kept, although the holders
        // may already have been changed.
        db.beginTransaction();
        try {
            for (GetMessagesResponse message : messages) {
                // A response without a server id can't be matched later, so it is not stored.
                if (message.getMessageId() == null) {
                    continue;
                }
                ContentValues cv = toValues(message, accountData == null ? null : accountData.getPhoneNumber());
                // The second update runs only when no row has this server id. It then adopts an
                // outgoing row still holding the temporary id with the same track id, and writing
                // the server id from cv ends that row's temporary state.
                boolean stored = db.update(MESSAGES, cv, "messages_server_id = ?", new String[]{message.getMessageId()}) > 0
                        || (message.getTrackId() != null && !message.isIncoming()
                        && db.update(MESSAGES, cv, "messages_track_id = ? AND messages_server_id = ?", new String[]{message.getTrackId(), TEMP_SERVER_ID}) > 0);
                if (!stored) {
                    // Attachment metadata is added only for new rows, so an update keeps whatever
                    // metadata the send path stored.
                    if (message.getAttachmentsCount() > 0) {
                        cv.put("messages_attachment_meta_data", attachmentMetaData(message));
                    }
                    db.insert(MESSAGES, null, cv);
                    if (message.getMessageType() != null && message.getMessageType().isShared()) {
                        // Counts only rows actually inserted; a holder that starts as null counts
                        // from 0.
                        numOfSharedMessages.value = (numOfSharedMessages.value == null ? 0 : numOfSharedMessages.value) + 1;
                    } else {
                        numOfPersonalMessages.value = (numOfPersonalMessages.value == null ? 0 : numOfPersonalMessages.value) + 1;
                    }
                    // Only new incoming messages reach the factory, so a message already stored is
                    // not announced twice.
                    if (factory != null && message.isIncoming()) {
                        factory.onMessageReceived(message);
                    }
                }
                // Unparsable creation times count as 0, so a message with a readable time wins
                // over one without.
                if (latestMessage.value == null || parseLong(message.getCreationTime()) > parseLong(latestMessage.value.getCreationTime())) {
                    latestMessage.value = message;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "MessagesDB:insertMessages() ", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** A received message's attachment (kind, id, name, size) in the form the app keeps its own; null if it can't be read. */
    @Nullable
    private static String attachmentMetaData(GetMessagesResponse m) {
        try {
            // Any failure building or serializing the metadata yields null, which leaves the
            // column NULL rather than aborting the bulk.
            return new Gson().toJson(new AttachmentMetaData(m));
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "MessagesDB:attachmentMetaData() ", e);
            return null;
        }
    }

    /**
     * Null or non-numeric text becomes 0 instead of throwing.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A group message's other side is the group (its "to"), and mine is my number.
     */
    private static ContentValues toValues(GetMessagesResponse m, String myNumber) {
        // A missing type is treated as SMS.
        boolean incoming = m.isIncoming();
        eMessageType type = m.getMessageType() == null ? eMessageType.SMS : m.getMessageType();
        // For an incoming message from A to B the other side is A and mine is B; for an outgoing
        // one from B to A it is the same pair.
        String other = incoming ? m.getFrom() : m.getTo();
        String mine = incoming ? m.getTo() : m.getFrom();
        // For group messages the group id in "to" is the other side whatever the direction, and my
        // account number is mine, so a group conversation is keyed like
        // insertGroupsToConversationsTable's row.
        if (type.isGroupMessage()) {
            other = m.getTo();
            mine = myNumber;
        }
        ContentValues cv = new ContentValues();
        cv.put("messages_server_id", m.getMessageId());
        cv.put("messages_date", parseLong(m.getCreationTime()));
        cv.put("messages_message", m.getBody());
        cv.put("messages_isincoming", incoming ? 1 : 0);
        cv.put("messages_solvidor_id", other);
        cv.put("messages_number", mine);
        cv.put("messages_lookup", mine);
        cv.put("messages_from_display_name", m.getFromDisplayName());
        cv.put("messages_type", type.ordinal());
        cv.put("messages_send_type", m.getSendType() == null ? null : m.getSendType().getType());
        cv.put("messages_conversation_id", conversationId(other, mine, type));
        cv.put("messages_track_id", m.getTrackId());
        cv.put("messages_text_format", m.getTextFormat());
        cv.put("messages_state", ConversationInfo.MessageState.SENT.ordinal());
        // Outgoing rows are always read. Incoming rows are read only when the server says Read,
        // which is what the unread queries count on.
        cv.put("messages_isread", !incoming || m.getUserStatus() == GetMessagesResponse.eMessageReadStatus.Read ? 1 : 0);
        if (m.getExtraData() != null && !m.getExtraData().isJsonNull()) {
            cv.put("messages_extra_data", m.getExtraData().toString());
        }
        cv.put("messages_is_system_message", type.isSystemMessage() ? 1 : 0);
        // the message's user data (the message it replies to, or that it was forwarded), kept as the app stores its own
        if (m.getExtras() != null && m.getExtras().isJsonArray()) {
            // Only USER_DATA extras are kept; if there are several, the last one overwrites the
            // earlier ones.
            for (com.google.gson.JsonElement extra : m.getExtras().getAsJsonArray()) {
                if (extra.isJsonObject() && extra.getAsJsonObject().has("type")
                        && "USER_DATA".equals(extra.getAsJsonObject().get("type").getAsString())) {
                    cv.put("messages_user_data_extras", extra.toString());
                }
            }
        }
        // The attachment id is stored only when the message reports attachments and carries one;
        // metadata is added separately, by insertMessages, for new rows.
        if (m.getAttachmentsCount() > 0 && m.getAttachment() != null) {
            cv.put("messages_attachment_id", m.getAttachmentId());
        }
        return cv;
    }
}
