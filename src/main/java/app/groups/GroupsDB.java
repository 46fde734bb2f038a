/*
 * Stores groups and their members, taken from server responses, in two SQLite tables and answers
 * lookups about them, with four ConcurrentHashMap caches in front of the group type and avatar
 * columns. The singleton must get its DatabaseHelper through init before any query, and init also
 * passes it to the helper as listener for onCreate and onUpgrade, which build or migrate the
 * schema. Responses enter through insertGroup or insertGroups, which write the group row from
 * buildGroupValues and then its members through insertMembers inside one transaction. Reads of
 * type, avatar URL and last-modified time fill their caches on a miss; updateGroupAvatar and
 * loadAvatarCache also fill the avatar caches, while every other write leaves all caches as they
 * were.
 */
package app.groups;

import static app.logging.Logger2.LogCategory.GROUP_MESSAGES;
import static app.logging.Logger2.LogCategory.MESSAGES;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.MeetingType;
import com.solvidor.messaging.MessagesDB;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.messaging.netwotk.group.response.Members;
import com.solvidor.messaging.netwotk.pandora.PresignedUrl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.logging.LoggerProvider;
import sqldb.DatabaseHelper;
import sqldb.DatabaseListener;
import sqldb.SqlSelectBuilder;

/**
 * Singleton that stores groups and their members in two SQLite tables and keeps per-group caches
 * of meeting type and avatar details. dbHelper stays null until init runs, so every database
 * method needs init to be called first.
 */
public class GroupsDB implements DatabaseListener {
    /**
     * Column names carry their table name as prefix, so the joined query in getGroup can name each
     * column, including both group id columns, without table qualifiers.
     */
    private static final String GROUPS_TABLE_NAME = "groups";
    private static final String GROUPS_COL_GROUP_ID = "groups_group_id";
    private static final String GROUPS_COL_GROUP_NAME = "groups_group_name";
    private static final String GROUPS_COL_GROUP_DESCRIPTION = "groups_group_description";
    private static final String GROUPS_COL_GROUP_IS_ACTIVE = "groups_group_is_active";
    private static final String GROUPS_COL_GROUP_TYPE = "groups_group_type";
    private static final String GROUPS_COL_GROUP_AVATAR_URL = "groups_group_avatar_url";
    private static final String GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED = "groups_group_avatar_last_modified";
    private static final String GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME = "groups_group_avatar_expiration_time";

    /**
     * Members are keyed by the pair of group id and member id, so a user has one row per group and
     * a REPLACE insert overwrites that user's row.
     */
    private static final String MEMBERS_TABLE_NAME = "group_members";
    private static final String MEMBERS_COL_GROUP_ID = "group_members_group_id";
    private static final String MEMBERS_COL_MEMBER_ID = "group_members_member_id";
    private static final String MEMBERS_COL_MEMBER_DISPLAY_NAME = "group_members_member_display_name";
    private static final String MEMBERS_COL_IS_MEMBER_ACTIVE = "group_members_is_active";
    private static final String MEMBERS_COL_MEMBER_ROLE = "group_members_member_role";
    private static final String MEMBERS_COL_IS_GROUP_OWNER = "group_members_is_owner";

    /**
     * Built eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach a GroupsDB.
     */
    private static final GroupsDB instance = new GroupsDB();
    /**
     * Stays null until init. Methods that call getDatabase inside their try log the resulting
     * NullPointerException and return their failure value, while getAvatarUrl,
     * getAvatarLastModifiedTime and getGroupType on a cache miss, and clearGroupsDB and
     * loadAvatarCache, call it outside and throw.
     */
    private DatabaseHelper dbHelper = null;

    // In-memory cache for getGroupType.
    private final Map<String /*group id*/, MeetingType> cachedGroupTypes = new ConcurrentHashMap<>();
    // In-memory cache for groups avatar url and expiration time.
    private final Map<String /*group id*/, String /*url*/> cachedAvatarUrls = new ConcurrentHashMap<>();
    /**
     * Like the other caches this is a ConcurrentHashMap, which rejects null keys and values, so
     * putting a NULL column value read from the table throws.
     */
    private final Map<String /*group id*/, String /*modified time*/> cachedAvatarLastModified = new ConcurrentHashMap<>();
    /**
     * getAvatarDetails compares these values with System.currentTimeMillis, so they are treated as
     * epoch milliseconds.
     */
    private final Map<String /*group id*/, Long /*expiration time*/> cachedAvatarExpirations = new ConcurrentHashMap<>();

    private GroupsDB() {}

    /**
     * The switch falls through, so the case for oldVersion runs and then every case after it, in
     * order, up to the break after createDB, which already builds the current schema. For
     * example, oldVersion 26 adds the description column, then the member role column, then the
     * three avatar columns. A new schema step belongs at the end, under a new case label, and in
     * createDB, so every older version reaches it. newVersion is only logged.
     */
    private void upgradeDB(final SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "GroupsDB.upgradeDB. Old,New=" + oldVersion + "," + newVersion);
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // fall through intentionally
            case 7:
            case 8:
                // Versions 1 to 5, 7 and 8 create both tables with every current column, then fall
                // into case 9 and on into createDB, which drops and rebuilds them once more.
                String createSql = "CREATE TABLE " +
                        GROUPS_TABLE_NAME + "(" + GROUPS_COL_GROUP_ID + " TEXT PRIMARY KEY NOT NULL," +
                        GROUPS_COL_GROUP_NAME + " TEXT NOT NULL," +
                        GROUPS_COL_GROUP_DESCRIPTION + " TEXT DEFAULT '' ," +
                        GROUPS_COL_GROUP_IS_ACTIVE + " INTEGER NOT NULL DEFAULT 1 ," +
                        GROUPS_COL_GROUP_TYPE + " INTEGER NOT NULL DEFAULT 0 ," +
                        GROUPS_COL_GROUP_AVATAR_URL + " TEXT DEFAULT '' ," +
                        GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED + " TEXT DEFAULT '' ," +
                        GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME + " INTEGER NOT NULL DEFAULT 0 " +
                        ");";
                db.execSQL(createSql);

                String memberSql = "CREATE TABLE " + MEMBERS_TABLE_NAME + "(" + MEMBERS_COL_GROUP_ID + " TEXT NOT NULL," +
                        MEMBERS_COL_MEMBER_ID + " TEXT NOT NULL," +
                        MEMBERS_COL_MEMBER_DISPLAY_NAME + " TEXT NOT NULL," +
                        MEMBERS_COL_IS_MEMBER_ACTIVE + " TINYINT NOT NULL, " +
                        MEMBERS_COL_MEMBER_ROLE + " TEXT DEFAULT '' ," +
                        MEMBERS_COL_IS_GROUP_OWNER + " TINYINT NOT NULL, " +
                        " PRIMARY KEY (" + MEMBERS_COL_GROUP_ID + ", " + MEMBERS_COL_MEMBER_ID + "));";

                db.execSQL(memberSql);
            case 9:
                // The members table is dropped before being created again, so case 9 starts with
                // no member rows; the groups table is left for createDB to rebuild.
                db.execSQL(String.format("DROP TABLE IF EXISTS %1$s;", MEMBERS_TABLE_NAME));
                String memberSql2 = "CREATE TABLE " + MEMBERS_TABLE_NAME + "(" + MEMBERS_COL_GROUP_ID + " TEXT NOT NULL," +
                        MEMBERS_COL_MEMBER_ID + " TEXT NOT NULL," +
                        MEMBERS_COL_MEMBER_DISPLAY_NAME + " TEXT NOT NULL," +
                        MEMBERS_COL_IS_MEMBER_ACTIVE + " TINYINT NOT NULL, " +
                        MEMBERS_COL_MEMBER_ROLE + " TEXT DEFAULT '' ," +
                        MEMBERS_COL_IS_GROUP_OWNER + " TINYINT NOT NULL, " +
                        " PRIMARY KEY (" + MEMBERS_COL_GROUP_ID + ", " + MEMBERS_COL_MEMBER_ID + "));";

                db.execSQL(memberSql2);

            case 10:
            case 11:
            case 12:
                // createDB drops both tables, so every group and member row stored before this
                // point is lost.
                createDB(db);
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                // From version 13 on, tables are kept and columns are added with ALTER TABLE, so
                // stored rows survive. Each ALTER expects its column to be absent, since SQLite
                // rejects adding a column name the table already has.
                addGroupTypeColumnToGroupsTable(db);
            case 26:
            case 27:
            case 28:
                addGroupDescriptionToGroupsTable(db);
            case 29:
                addMemberRoleToGroupsMembersTable(db);
            case 30:
            case 31:
                // This is the last step; control then leaves the switch. An oldVersion with no
                // label, such as one above 31, runs no step at all.
                addAvatarUrlToGroupsTable(db);
        }

        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:upgradeDB() finished.");
    }

    /**
     * Upgraded tables get expiration time as a nullable INTEGER DEFAULT 0, while createDB
     * declares it NOT NULL. Code reading this column can meet null only on upgraded databases.
     */
    private void addAvatarUrlToGroupsTable(SQLiteDatabase db) {
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "MessagesDB:addAvatarUrlToGroupsTable() ");
        db.execSQL("ALTER TABLE " + GROUPS_TABLE_NAME + " ADD " + GROUPS_COL_GROUP_AVATAR_URL + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + GROUPS_TABLE_NAME + " ADD " + GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED  + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + GROUPS_TABLE_NAME + " ADD " + GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME  + " INTEGER DEFAULT 0");
    }

    /**
     * Added columns land at the end of the table, so column order on an upgraded database differs
     * from createDB. This class reads columns through explicit projections or getColumnIndex, so
     * the order does not matter here.
     */
    private void addGroupDescriptionToGroupsTable(SQLiteDatabase db) {
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "MessagesDB:addGroupDescriptionToGroupsTable() ");
        db.execSQL("ALTER TABLE " + GROUPS_TABLE_NAME + " ADD " + GROUPS_COL_GROUP_DESCRIPTION + " TEXT DEFAULT ''");
    }

    /**
     * SQLite accepts adding a NOT NULL column only with a default; existing rows get 0, which
     * getGroupType turns into MeetingType.values()[0].
     */
    private void addGroupTypeColumnToGroupsTable(SQLiteDatabase db) {
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "MessagesDB:addGroupTypeColumnToGroupsTable() ");
        db.execSQL("ALTER TABLE " + GROUPS_TABLE_NAME +
                " ADD " + GROUPS_COL_GROUP_TYPE + " INTEGER NOT NULL DEFAULT 0 ");
    }

    /**
     * Existing member rows get an empty role while keeping their owner flag, so an owner row reads
     * as owner with empty role text until the member is written again.
     */
    private void addMemberRoleToGroupsMembersTable(SQLiteDatabase db) {
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "MessagesDB:addMemberRoleToGroupsMembersTable() ");
        db.execSQL("ALTER TABLE " + MEMBERS_TABLE_NAME +
                " ADD " + MEMBERS_COL_MEMBER_ROLE + " TEXT DEFAULT ''");
    }

    /**
     * Drops members before groups, then creates both tables with every current column. It serves
     * onCreate, the upgrade path for versions up to 12 and clearGroupsDB, and each of them loses
     * every stored group and member row.
     */
    private void createDB(SQLiteDatabase db) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:createDB() ");
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "GroupsDB.createDB");
        db.execSQL(String.format("DROP TABLE IF EXISTS %1$s;", MEMBERS_TABLE_NAME));
        db.execSQL(String.format("DROP TABLE IF EXISTS %1$s;", GROUPS_TABLE_NAME));

        String createSql = "CREATE TABLE " +
                GROUPS_TABLE_NAME + "(" + GROUPS_COL_GROUP_ID + " TEXT PRIMARY KEY NOT NULL," +
                GROUPS_COL_GROUP_NAME + " TEXT NOT NULL," +
                GROUPS_COL_GROUP_DESCRIPTION + " TEXT DEFAULT '' ," +
                GROUPS_COL_GROUP_IS_ACTIVE + " INTEGER NOT NULL DEFAULT 1 ," +
                GROUPS_COL_GROUP_TYPE + " INTEGER NOT NULL DEFAULT 0 ," +
                GROUPS_COL_GROUP_AVATAR_URL + " TEXT DEFAULT '' ," +
                GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED + " TEXT DEFAULT '' ," +
                GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME + " INTEGER NOT NULL DEFAULT 0 " +
                ");";
        db.execSQL(createSql);
        String memberSql = "CREATE TABLE " + MEMBERS_TABLE_NAME + "(" + MEMBERS_COL_GROUP_ID + " TEXT NOT NULL," +
                MEMBERS_COL_MEMBER_ID + " TEXT NOT NULL," +
                MEMBERS_COL_MEMBER_DISPLAY_NAME + " TEXT NOT NULL," +
                MEMBERS_COL_IS_MEMBER_ACTIVE + " TINYINT NOT NULL, " +
                MEMBERS_COL_MEMBER_ROLE + " TEXT DEFAULT '' ," +
                MEMBERS_COL_IS_GROUP_OWNER + " TINYINT NOT NULL, " +
                " PRIMARY KEY (" + MEMBERS_COL_GROUP_ID + ", " + MEMBERS_COL_MEMBER_ID + "));";
        db.execSQL(memberSql);
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:createDB() finished.");
    }

    public static GroupsDB getInstance() {
        return instance;
    }

    /**
     * Group type is stored as the enum ordinal, which getGroupType maps back through
     * MeetingType.values(), so reordering MeetingType constants changes what stored rows mean.
     * With a null pandoraResponse the avatar keys are left out, and since callers insert with
     * CONFLICT_REPLACE, which deletes the old row before inserting, a replaced group gets the
     * column defaults: empty URL and last-modified, expiration 0 and active flag 1.
     */
    private ContentValues buildGroupValues(GroupResponse response, @Nullable PresignedUrl pandoraResponse) {
        ContentValues groupCv = new ContentValues();
        MessagesDB.putStringIfNotNull(groupCv, GROUPS_COL_GROUP_ID, response.getGroupId());
        MessagesDB.putStringIfNotNull(groupCv, GROUPS_COL_GROUP_NAME, response.getName());
        MessagesDB.putStringIfNotNull(groupCv, GROUPS_COL_GROUP_DESCRIPTION, response.getDescription());
        // ordinal is called on getGroupType directly, so a null type throws here; the inserting
        // method catches it and its transaction rolls back.
        MessagesDB.putIfNotNull(groupCv, GROUPS_COL_GROUP_TYPE, response.getGroupType().ordinal());

        if (pandoraResponse != null) {
            MessagesDB.putStringIfNotNull(groupCv, GROUPS_COL_GROUP_AVATAR_URL, pandoraResponse.getUrl());
            MessagesDB.putLongIfNotNull(groupCv, GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME, pandoraResponse.getExpirationTime());
            MessagesDB.putStringIfNotNull(groupCv, GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED, pandoraResponse.getLastModifiedTime());
        }
        return groupCv;
    }

    /**
     * Returns true only when at least one row matched the id; an unknown id updates 0 rows and
     * gives false, and any exception, a missing init included, is logged and also gives false. The
     * name is not cached anywhere, so no cache needs refreshing.
     */
    public boolean updateGroupName(String groupId, String newGroupName) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_update_group_name() " +
                "Group ID: " + groupId +
                ", Group name: " + newGroupName);
        boolean status = false;

        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put(GROUPS_COL_GROUP_NAME, newGroupName);
            long update = db.update(GROUPS_TABLE_NAME, values, GROUPS_COL_GROUP_ID + "=?", new String[]{groupId});

            if (update > 0) {
                status = true;
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_update_group_name() " +
                    "Group ID: " + groupId +
                    ", Group name: " + newGroupName, e);
        }
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_update_group_name() finished.");
        return status;
    }

    /**
     * Must run before any database method. It stores the helper and passes this instance to
     * setListener; a null helper throws at that call.
     */
    public void init(DatabaseHelper dbHelper) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:init() the db: " + dbHelper);

        this.dbHelper = dbHelper;
        this.dbHelper.setListener(this);
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:init() finished.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "GroupsDB.onUpgrade");
        upgradeDB(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "GroupsDB.onCreate");
        createDB(db);
    }

    /**
     * Rebuilds both tables empty through createDB but leaves all four caches filled, so
     * getGroupType and the avatar getters keep returning values for groups that no longer have
     * rows.
     */
    public void clearGroupsDB(){
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "GroupsDB.clearGroupsDB");
        createDB(dbHelper.getDatabase());
    }

    /**
     * Will delete all entries for this group.
     *
     * @param groupId      group id
     * @return true in case deletion was done with no error.
     */
    public boolean deleteAllGroupMembers(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_DeleteAllGroupMembers() " +
                "Group ID: " + groupId);
        boolean returnVal = false;
        try {
            // delete returns the count of removed rows, so any call that finishes gives true, even
            // when the group had no members; only an exception gives false.
            long lastRow = dbHelper.getDatabase().delete(MEMBERS_TABLE_NAME,
                    MEMBERS_COL_GROUP_ID + "=?",
                    new String[]{groupId});

            if (-1 != lastRow) {
                returnVal = true;
            }
        } catch (SQLiteConstraintException x) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_DeleteAllGroupMembers() " +
                    "sql constraint exception. ", x);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_DeleteAllGroupMembers() ", e);
        }
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_DeleteAllGroupMembers() finished.");
        return returnVal;
    }

    /**
     * Deletes the member with this display name from the group.
     *
     * @param groupId      group id
     * @param memberDisplayName user display name
     * @return true in case deletion was done with no error.
     */
    public boolean deleteMember(String groupId, String memberDisplayName) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_DeleteMember() " +
                "Group ID: " + groupId +
                ", Member display name: " + memberDisplayName);

        boolean returnVal = false;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put(MEMBERS_COL_GROUP_ID, groupId);
            values.put(MEMBERS_COL_MEMBER_DISPLAY_NAME, memberDisplayName);
            // Rows match on display name rather than member id, so every member of the group with
            // that name is removed. As in deleteAllGroupMembers, the result is true whenever the
            // call finishes.
            long lastRow = db.delete(MEMBERS_TABLE_NAME,
                    MEMBERS_COL_GROUP_ID + "=? and " +
                            MEMBERS_COL_MEMBER_DISPLAY_NAME + "=?",
                    new String[]{groupId, memberDisplayName});

            if (-1 != lastRow) {
                returnVal = true;
            }
        } catch (SQLiteConstraintException x) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_DeleteMember() " +
                    "sqlite constraint exception. " +
                    "Group ID: " + groupId +
                    ", display name: " + memberDisplayName, x);
        }
        catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_DeleteMember() " +
                    "Group ID: " + groupId +
                    ", member display name: " + memberDisplayName, e);
        }
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_DeleteMember() finished.");
        return returnVal;
    }

    /**
     * Answers only from the caches and never queries the table. A group counts as cached only when
     * both its URL and expiration are present, and only loadAvatarCache and updateGroupAvatar put
     * expirations, so before either has run for a group every call returns the empty default.
     */
    public PresignedUrl getAvatarDetails(String groupId){
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_avatar_details() " +
                "Group ID: " + groupId);
        // Returned unchanged when the group is not cached, its URL is empty or its link has
        // expired: empty URL, expiration 0 and empty last-modified.
        PresignedUrl returnVal = new PresignedUrl("", 0L, "");
        // With a cached expiration of 1000500 and a current time of 1000000 the cached values are
        // returned; at 1000500 or later the strict comparison fails and the empty default comes
        // back, so a link is never returned at its exact expiry millisecond.
        if (cachedAvatarUrls.containsKey(groupId)
                && cachedAvatarExpirations.containsKey(groupId) && !cachedAvatarUrls.get(groupId).equals("")
                && System.currentTimeMillis() < cachedAvatarExpirations.get(groupId)){

            returnVal.setUrl(cachedAvatarUrls.get(groupId));
            returnVal.setExpirationTime(cachedAvatarExpirations.get(groupId));
            // The last-modified map is read without a containsKey check, so the result can hold a
            // null last-modified time when only URL and expiration were cached, for example after
            // a put of a null last-modified value threw.
            returnVal.setLastModifiedTime(cachedAvatarLastModified.get(groupId));
            LoggerProvider.getLogger().logInfoMessage(MESSAGES,"GroupsDB:groups_get_avatar_details"
                    +" Group ID: "+groupId
                    +"URL: "+ returnVal.getUrl()
                    +"LAST MODIFIED: "+ returnVal.getLastModifiedTime()
                    +"EXP: "+ returnVal.getExpirationTime());
        }
        return returnVal;
    }

    /**
     * Serves the cache first, so a value cached once is returned until updateGroupAvatar or
     * loadAvatarCache replaces it. On a miss it reads the column for the id; a missing row returns
     * null and caches nothing, so the next call queries again.
     */
    public String getAvatarLastModifiedTime(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_avatar_last_modified_time() " +
                "Group ID: " + groupId);

        // Try cache first.
        if (cachedAvatarLastModified.containsKey(groupId)) {
            return cachedAvatarLastModified.get(groupId);
        }

        String returnVal = null;
        SQLiteDatabase db = dbHelper.getDatabase();
        try (Cursor cursor = db.query(GROUPS_TABLE_NAME,
                new String[]{GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED},
                GROUPS_COL_GROUP_ID + "=?",
                new String[]{groupId},
                null, null, null)) {

            if (cursor != null && cursor.moveToNext()) {
                returnVal = cursor.getString(0);
                // A NULL column makes this put throw, because ConcurrentHashMap rejects null
                // values; the catch logs it and the method returns the null already read.
                cachedAvatarLastModified.put(groupId, returnVal);
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_get_avatar_last_modified_time() " +
                    "Group ID: " + groupId, e);
        }

        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_avatar_last_modified_time() ret val: " + returnVal);
        return returnVal;
    }
    /**
     * Same cache-then-table lookup as getAvatarLastModifiedTime, for the URL column. A cached
     * empty string is returned as is, and unlike getAvatarDetails no expiration is checked, so the
     * URL returned may belong to an expired link.
     */
    public String getAvatarUrl(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_avatar_url() " +
                "Group ID: " + groupId);

        // Try cache first.
        if (cachedAvatarUrls.containsKey(groupId)) {
            String url = cachedAvatarUrls.get(groupId);
            LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_avatar_url() " +
                    "cached URL from Group ID: " + groupId +
                    "url:" + url);
            return url;
        }

        String returnVal = null;
        SQLiteDatabase db = dbHelper.getDatabase();
        try (Cursor cursor = db.query(GROUPS_TABLE_NAME,
                new String[]{GROUPS_COL_GROUP_AVATAR_URL},
                GROUPS_COL_GROUP_ID + "=?",
                new String[]{groupId},
                null, null, null)) {

            if (cursor != null && cursor.moveToNext()) {
                returnVal = cursor.getString(0);
                // Write through the cache.
                cachedAvatarUrls.put(groupId, returnVal);
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_get_avatar_url() " +
                    "Group ID: " + groupId, e);
        }
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_avatar_url() ret val: " + returnVal);
        return returnVal;
    }

    /**
     * Returns a cursor with one row per member id of the group, each holding the group columns
     * beside the member columns, already moved to its first row; the caller owns it and must close
     * it. On any exception, including unboxing a null activeOnly, it returns null.
     */
    public Cursor getGroup(String groupId, Boolean activeOnly) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_group() " +
                "Group ID: " + groupId);
        Cursor returnRawQuery = null;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            // Quotes are doubled so the id stays inside the SQL string literal.
            String escapedGroupId = String.valueOf(groupId).replace("'", "''");
            // For an id of a'b the filter becomes groups_group_id='a''b'; a null id becomes the
            // text null through String.valueOf and matches only a group stored under that text.
            String strFilter = "";
            if (activeOnly) {
                // With activeOnly the filter also requires the member active flag to be 1, which
                // drops inactive members and, because the test sits in the where filter rather
                // than in the join condition, also drops a group that has no active member,
                // leaving an empty cursor.
                strFilter = String.format("%s='%s' ",
                        GROUPS_COL_GROUP_ID, escapedGroupId) +
                        " AND group_members_is_active = 1";
            } else
                strFilter = String.format("%s='%s' ",
                        GROUPS_COL_GROUP_ID, escapedGroupId);

            SqlSelectBuilder groupsBuilder = new SqlSelectBuilder("groups_get_group");
            groupsBuilder
                    .select(GROUPS_COL_GROUP_ID,
                            GROUPS_COL_GROUP_NAME,
                            GROUPS_COL_GROUP_DESCRIPTION,
                            GROUPS_COL_GROUP_IS_ACTIVE,
                            MEMBERS_COL_MEMBER_ID,
                            MEMBERS_COL_MEMBER_DISPLAY_NAME,
                            MEMBERS_COL_IS_GROUP_OWNER,
                            MEMBERS_COL_IS_MEMBER_ACTIVE,
                            MEMBERS_COL_MEMBER_ROLE,
                            GROUPS_COL_GROUP_AVATAR_URL,
                            GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME,
                            GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED
                            ).from(GROUPS_TABLE_NAME)
                    .leftJoin(MEMBERS_TABLE_NAME).on(String.format("%s=%s", GROUPS_COL_GROUP_ID, MEMBERS_COL_GROUP_ID))
                    .where(strFilter).groupBy(MEMBERS_COL_MEMBER_ID);

            returnRawQuery =  groupsBuilder.execute(db);
            if (returnRawQuery != null) {
                // moveToFirst returns false on an empty result and that is ignored here, so
                // callers must check the count or the position before reading.
                returnRawQuery.moveToFirst();
            }
        }
        catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_get_group() Group ID: " + groupId, e);
        }

        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_group() ret val: " + returnRawQuery);
        return returnRawQuery;
    }

    @Nullable
    public MeetingType getGroupType(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_type() Group ID: " + groupId);

        // Try cache first.
        if (cachedGroupTypes.containsKey(groupId)) {
            return cachedGroupTypes.get(groupId);
        }

        MeetingType returnVal = null;
        SQLiteDatabase db = dbHelper.getDatabase();
        try (Cursor cursor = db.query(GROUPS_TABLE_NAME,
                new String[]{GROUPS_COL_GROUP_TYPE},
                GROUPS_COL_GROUP_ID + "=? ",
                new String[]{groupId},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int group_type = cursor.getInt(0);
                // Make sure groupType number from DB is within range.
                if (group_type >= 0 && group_type < MeetingType.values().length) {
                    returnVal = MeetingType.values()[group_type];
                    // Write through the cache.
                    cachedGroupTypes.put(groupId, returnVal);
                }
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_get_type() Group ID: " + groupId, e);
        }
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_get_type() ret val: " + returnVal);
        return returnVal;
    }

    /**
     * True only when a row for the id exists and its active flag equals 1; a missing row, a flag
     * of 0 set by markGroupInactive, or an exception all give false. It reads the table on every
     * call and uses no cache.
     */
    public boolean isGroupExistAndActive(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_groupExistAndActive() invoked. " +
                "Group ID: " + groupId);
        boolean returnVal = false;
        try (Cursor cursor = dbHelper.getDatabase().query(GROUPS_TABLE_NAME,
                new String[]{GROUPS_COL_GROUP_IS_ACTIVE},
                GROUPS_COL_GROUP_ID + "=? ",
                new String[]{groupId},
                null, null, null)) {

            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0){
                    if (cursor.getInt(0) == 1) {
                        returnVal = true;
                    }
                }
            }

        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_groupExistAndActive() " +
                    "Group ID: " + groupId, e);
        }
        return returnVal;
    }

    /**
     * Inserts the groups and their members into our database in one transaction.
     *
     * @param getGroupResponses groups to insert
     * @return true if all groups were inserted
     */
    public boolean insertGroups(GroupResponse[] getGroupResponses) {
        boolean returnVal = false;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getDatabase();
            db.beginTransaction();
            // An empty array commits an empty transaction and returns true; a null array throws
            // inside the try and returns false.
            for (GroupResponse getGroupResponse : getGroupResponses) {
                // Groups are written without avatar details, so REPLACE resets every replaced
                // group's avatar columns to their defaults while the avatar caches keep the old
                // values.
                db.insertWithOnConflict(GROUPS_TABLE_NAME, null, buildGroupValues(getGroupResponse, null), SQLiteDatabase.CONFLICT_REPLACE);
                insertMembers(db, getGroupResponse);
            }

            returnVal = true;
        } catch (SQLiteConstraintException ex) {
            LoggerProvider.getLogger().logErrorWithException(GROUP_MESSAGES, "SQLiteConstraintException: " + ex.getMessage() +
                    ", response: " + getGroupResponses, ex);
        } catch (Exception ex) {
            LoggerProvider.getLogger().logErrorWithException(GROUP_MESSAGES, "exception in groups_insert_group. Exception: " +
                    ex.getMessage() + ", Group responses: " + getGroupResponses, ex);
        } finally {
            // endTransaction commits only after setTransactionSuccessful, so an exception anywhere
            // in the loop rolls back every group and member written so far.
            if (db != null) {
                if (returnVal) {
                    db.setTransactionSuccessful();
                }
                LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_insert_group() transaction set successful.");
                db.endTransaction();
                LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_insert_group() transaction has ended.");
            }
        }

        return returnVal;
    }


    /**
     * Will insert into our database get group response.
     *
     * @param getGroupResponse group to insert together with its members
     * @param presignedUrl avatar details of the group, or null
     * @return true if the group was inserted
     */
    public boolean insertGroup(GroupResponse getGroupResponse, @Nullable PresignedUrl presignedUrl) {
        boolean returnVal = false;
        SQLiteDatabase db = null;

        try {
            LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "groups_insert_group() getGroupResponse = " + getGroupResponse);
            db = dbHelper.getDatabase();

            db.beginTransaction();
            LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_insert_group() transaction has begun.");

            // REPLACE removes the old group row and writes a new one, so the active flag goes back
            // to its default 1 even for a group markGroupInactive had turned off; the caches are
            // not touched.
            db.insertWithOnConflict(GROUPS_TABLE_NAME, null, buildGroupValues(getGroupResponse,presignedUrl), SQLiteDatabase.CONFLICT_REPLACE);

            // insert entries into the members table for the new group
            insertMembers(db, getGroupResponse);

            returnVal = true;
        } catch (SQLiteConstraintException ex) {
            LoggerProvider.getLogger().logErrorWithException(GROUP_MESSAGES, "SQLiteConstraintException: " + ex.getMessage() +
                    ", response: " + getGroupResponse, ex);
        }
        catch (Exception ex) {
            LoggerProvider.getLogger().logErrorWithException(GROUP_MESSAGES, "exception in groups_insert_group. Exception: " +
                    ex.getMessage() + ", Group response: " + getGroupResponse, ex);
        } finally {
            if (db != null) {
                if (returnVal) {
                    db.setTransactionSuccessful();
                }
                LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_insert_group() transaction set successful.");
                db.endTransaction();
                LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_insert_group() transaction has ended.");
            }
        }
        return returnVal;
    }

    /**
     * Insert all dbGroup members to our database
     *
     * @param db, sqlite database object
     * @param getGroupResponse individual group response
     */
    public void insertMembers(SQLiteDatabase db, GroupResponse getGroupResponse) {
        // Works on the database handed in, so when called from insertGroup or insertGroups its
        // rows are part of their transaction and roll back with it.
        LoggerProvider.getLogger().logDebugMessage(GROUP_MESSAGES, "groups_insert_members() getGroupResponse = " + getGroupResponse);

        // One ContentValues is reused for every member; each pass puts all six keys again, so no
        // value from the previous member is left behind.
        ContentValues membersCv = new ContentValues();
        // iterate through members for insertion
        Members[] memberArray = getGroupResponse.getMembers();
        // Nothing is deleted here, so members stored by an earlier insert but missing from this
        // response keep their rows; a null member array throws, and the calling insert method
        // catches it.
        for (Members member : memberArray) {
            membersCv.put(MEMBERS_COL_GROUP_ID, getGroupResponse.getGroupId());

            membersCv.put(MEMBERS_COL_MEMBER_ID, member.getUserId());
            membersCv.put(MEMBERS_COL_MEMBER_DISPLAY_NAME, member.getDisplayName());
            // The owner flag is true only when the role text is exactly OWNER; the same text is
            // stored unchanged in the role column.
            membersCv.put(MEMBERS_COL_IS_GROUP_OWNER, "OWNER".equals(member.getRole()));
            membersCv.put(MEMBERS_COL_IS_MEMBER_ACTIVE, true);
            String role = member.getRole();
            membersCv.put(MEMBERS_COL_MEMBER_ROLE, role);

            // The group and member id key turns a repeat into a replace, so a member inserted
            // again is marked active once more.
            db.insertWithOnConflict(MEMBERS_TABLE_NAME, null, membersCv, SQLiteDatabase.CONFLICT_REPLACE);
        }

        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_insert_members() finished.");
    }

    /**
     * Will mark a group inactive.
     *
     * @param groupId group id
     * @return true in case of success
     */
    public boolean markGroupInactive(String groupId) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_mark_group_inactive() " +
                "Group ID: " + groupId);
        boolean returnVal = false;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues groupCv = new ContentValues(1);
            groupCv.put(GROUPS_COL_GROUP_IS_ACTIVE, 0);
            // update returns the number of changed rows, which is never below 0, so the result is
            // true whenever no exception occurs, even for an unknown id. Member rows and caches
            // stay as they were.
            final long rowId = db.update(GROUPS_TABLE_NAME, groupCv, GROUPS_COL_GROUP_ID + "=?",
                    new String[]{groupId});

            if (-1 < rowId) {
                returnVal = true;
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_mark_group_inactive() " +
                    "Group ID: " + groupId, e);
        }
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_mark_group_inactive() finished. retVal: " + returnVal);
        return returnVal;
    }

    /**
     * Writes a full member row with REPLACE on the group and member id key, so it both adds a
     * member and overwrites an existing one, display name included. The owner flag comes from
     * comparing role with GroupRole.OWNER; a null role compares false there, then throws at
     * role.toString, which is caught and gives false.
     */
    public boolean setMemberStateWithRole(String groupId, String memberId, String memberDisplayName,
                              boolean isActive, GroupRole role) {
        boolean isOwner = role == GroupRole.OWNER;
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_setMemberStateWithRole() " +
                "Group ID: " + groupId +
                ", member id: " + memberId +
                ", member display name: " + memberDisplayName +
                ", isActive: " + isActive +
                ", isOwner: " + isOwner);
        boolean returnVal = false;

        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put(MEMBERS_COL_GROUP_ID, groupId);
            values.put(MEMBERS_COL_MEMBER_ID, memberId);
            values.put(MEMBERS_COL_MEMBER_DISPLAY_NAME, memberDisplayName);
            values.put(MEMBERS_COL_IS_GROUP_OWNER, isOwner);
            values.put(MEMBERS_COL_IS_MEMBER_ACTIVE, isActive);
            values.put(MEMBERS_COL_MEMBER_ROLE, role.toString());

            // insertWithOnConflict returns -1 when the row could not be written and the row id
            // otherwise.
            long lastRow = db.insertWithOnConflict(MEMBERS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (-1 != lastRow) {
                returnVal = true;
            }
        }
        catch (SQLiteConstraintException x) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_setMemberStateWithRole() " +
                    "sqlite constraint exception catch block. " +
                    "Group ID: " + groupId +
                    ", member id: " + memberId +
                    ", member display name: " + memberDisplayName +
                    ", isActive: " + isActive +
                    ", isOwner: " + isOwner, x);
        } catch (Exception ex) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_setMemberStateWithRole() " +
                    "Group ID: " + groupId +
                    ", member id: " + memberId +
                    ", display name: " + memberDisplayName +
                    ", isActive: " + isActive +
                    ", isOwner: " + isOwner, ex);
        }
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_setMemberStateWithRole() finished.");
        return returnVal;
    }

    /**
     * Fills all three avatar caches from every group row, overwriting cached values for those ids
     * and leaving entries for ids without rows untouched. Together with updateGroupAvatar it is
     * the only source of expirations, which getAvatarDetails needs before it returns anything but
     * the default.
     */
    public void loadAvatarCache() {
        SQLiteDatabase db = dbHelper.getDatabase();
        try (Cursor cursor = db.query(GROUPS_TABLE_NAME,
                new String[]{GROUPS_COL_GROUP_ID, GROUPS_COL_GROUP_AVATAR_URL,
                        GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED, GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME},
                null, null, null, null, null)) {

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String groupId = cursor.getString(cursor.getColumnIndex(GROUPS_COL_GROUP_ID));
                    String url = cursor.getString(cursor.getColumnIndex(GROUPS_COL_GROUP_AVATAR_URL));
                    // A NULL URL or last-modified value makes its put throw; the catch then ends
                    // the whole load, so rows after it stay uncached and that row may be cached
                    // only in part.
                    cachedAvatarUrls.put(groupId, url);

                    String lastModified = cursor.getString(cursor.getColumnIndex(GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED));
                    cachedAvatarLastModified.put(groupId, lastModified);

                    // Kept as epoch milliseconds for the comparison in getAvatarDetails; a stored
                    // 0, the column default, makes the group count as expired there.
                    long expirationTime = cursor.getLong(cursor.getColumnIndex(GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME));
                    cachedAvatarExpirations.put(groupId, expirationTime);
                }
            }

        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_get_avatar_url() ", e);
        }
    }
    /**
     * pandoraResponse is read while building the log text before the try, so a null argument
     * throws to the caller. The caches are written even when no row matched; the method then
     * returns false, yet getAvatarDetails and the avatar getters serve the new values.
     */
    public boolean updateGroupAvatar(String groupId, PresignedUrl pandoraResponse) {
        final String logMessage = "Group ID: " + groupId + " Avatar url: " + pandoraResponse.getUrl() +
            " Expiration time: " + pandoraResponse.getExpirationTime() +
            " Modified time: + " + pandoraResponse.getLastModifiedTime();

        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_update_group_avatar() " + logMessage);
        boolean returnVal = false;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put(GROUPS_COL_GROUP_AVATAR_URL, pandoraResponse.getUrl());
            values.put(GROUPS_COL_GROUP_AVATAR_EXPIRATION_TIME, pandoraResponse.getExpirationTime());
            values.put(GROUPS_COL_GROUP_AVATAR_LAST_MODIFIED, pandoraResponse.getLastModifiedTime());
            long lastRow = db.update(GROUPS_TABLE_NAME, values, GROUPS_COL_GROUP_ID + "=?",
                    new String[]{groupId});

            if (0 < lastRow) {
                returnVal = true;
            }

            // Reached only when the update did not throw, so a database failure leaves the caches
            // as they were.
            cachedAvatarUrls.put(groupId, pandoraResponse.getUrl());
            cachedAvatarExpirations.put(groupId, pandoraResponse.getExpirationTime());
            cachedAvatarLastModified.put(groupId, pandoraResponse.getLastModifiedTime());

        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_update_group_avatar()" + logMessage, e);
        }
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_update_group_avatar() finished.");
        return returnVal;
    }
    /**
     * Same pattern as updateGroupName for the description column: true only when a row with the id
     * was changed, false for an unknown id or a logged exception.
     */
    public boolean updateGroupDescription(String groupId, String newGroupDescription) {
        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_update_group_description() " +
                "Group ID: " + groupId +
                ", Group description: " + newGroupDescription);
        boolean status = false;

        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put(GROUPS_COL_GROUP_DESCRIPTION, newGroupDescription);
            long update = db.update(GROUPS_TABLE_NAME, values, GROUPS_COL_GROUP_ID + "=?", new String[]{groupId});

            if (update > 0) {
                status = true;
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(MESSAGES, "GroupsDB:groups_update_group_description() " +
                    "Group ID: " + groupId +
                    ", Group description: " + newGroupDescription, e);
        }

        LoggerProvider.getLogger().logDebugMessage(MESSAGES, "GroupsDB:groups_update_group_description() finished.");
        return status;
    }
}
