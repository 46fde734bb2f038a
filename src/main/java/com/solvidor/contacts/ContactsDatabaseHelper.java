/*
 * Opens and versions a two-table SQLite store for contacts: a contact table, and a contact_data
 * table whose contact_id points at contact._id. It also publishes the projections and WHERE
 * fragments used to read that store. One shared instance comes from getInstance. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the stored version is below 11; onUpgrade
 * either migrates in place or rebuilds through createTables. Each selection string carries its own
 * count of ? placeholders, so the selectionArgs passed with it must match that count and order.
 */
package com.solvidor.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import contacts2.ContactData;
import contacts2.ContactType;
import app.logging.Logger2;
import app.logging.LoggerProvider;

@SuppressWarnings("checkstyle:LineLength")
class ContactsDatabaseHelper extends SQLiteOpenHelper {

    private static volatile ContactsDatabaseHelper instance;

    /**
     * Mixes columns of both tables, so it fits a join of contact with contact_data. _id is
     * qualified as contact._id because both tables have an _id column, and a bare name would be
     * ambiguous. The trailing numbers are the positions a cursor built from this projection
     * returns; for example, cursor.getString(9) reads contact_hash. Inserting or reordering an
     * entry shifts every later index.
     */
    public static final String[] CONTACT_COLUMNS = new String[] {
        "contact._id", // 0
        "first_name", // 1
        "last_name", // 2
        "display_name", // 3
        "lookup_key", // 4
        "sync_status", // 5
        "status", // 6
        "login_name", // 7
        "contact_type", // 8
        "contact_hash", // 9
        "company", // 10
        "job_title", // 11
        "is_favorite", // 12
        "is_bot", // 13
        "profile_pic_url", // 14
        "data_type", // 15
        "number_DTMF", // 16
        "data_label", // 17
        "system_identifier", // 18
        "data_item" // 19
    };

    /**
     * Holds only contact-table columns, so it fits a query of contact alone. Its indexes differ
     * from CONTACT_COLUMNS from position 7 on; company is 10 there but 7 here.
     */
    public static final String[] SUMMARY_COLUMNS = new String[] {
        "contact._id", // 0
        "first_name", // 1
        "last_name", // 2
        "display_name", // 3
        "lookup_key", // 4
        "sync_status", // 5
        "status", // 6
        "company", // 7
        "job_title", // 8
        "login_name", // 9
        "contact_type", // 10
        "contact_hash", // 11
        "is_favorite", // 12
        "is_bot", // 13
        "profile_pic_url" // 14
    };

    public static final String[] HASH_COLUMNS = new String[] {
        "contact._id", // 0
        "contact_hash" // 1
    };

    private ContactsDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 11 with the stored version to choose between onCreate
        // and onUpgrade, so raising it needs a matching case in onUpgrade. The null factory gives
        // default cursors.
        super(context.getApplicationContext(), "contacts.db", null, 11);
    }

    private void createIndexes(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run both from createTables and from onUpgrade, on a database
        // that may already hold some of these indexes.
        String createContactsHashIdx =
            "CREATE INDEX IF NOT EXISTS contacts_contact_hash_idx on contact(contact_hash) ";
        db.execSQL(createContactsHashIdx);
        String createContactDataContactsIdIdx =
            "CREATE INDEX IF NOT EXISTS contact_data_contact_id_idx on contact_data(contact_id) ";
        db.execSQL(createContactDataContactsIdIdx);
        String createContactDataDataItemIdx =
            "CREATE INDEX IF NOT EXISTS contact_data_data_item_idx on contact_data(data_item) ";
        db.execSQL(createContactDataDataItemIdx);
        String createContactDataSystemIdentifierIdx =
            "CREATE INDEX IF NOT EXISTS contact_data_system_identifier_idx on contact_data(system_identifier) ";
        db.execSQL(createContactDataSystemIdentifierIdx);
    }

    public static ContactsDatabaseHelper getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            // The unsynchronized null test avoids locking once the helper exists. The second test
            // inside the lock stops two threads that both saw null from building two helpers, and
            // volatile makes other threads see a fully constructed object. Only the first caller's
            // context is used; later arguments are ignored.
            synchronized (ContactsDatabaseHelper.class) {
                if (instance == null) {
                    instance = new ContactsDatabaseHelper(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Takes one placeholder, the data_type value. SEARCH_SELECTION and CONTACT_TYPE_SELECTION are
     * built from this value when the class initializes.
     */
    public static String DATA_TYPE_SELECTION = "data_type" + " = ? ";

    /**
     * Takes five arguments in order: data type, two display_name patterns, a company pattern and a
     * job_title pattern. ESCAPE '\\' in Java is ESCAPE '\' in SQL, so a literal % or _ in the
     * search text must be preceded by a backslash to match literally.
     */
    public static final String SEARCH_SELECTION =
        DATA_TYPE_SELECTION +
            " AND " +
            " (" +
            "display_name" +
            " LIKE ? ESCAPE '\\'" +
            " OR " +
            "display_name" +
            " LIKE ? ESCAPE '\\'" +
            " OR " +
            "company" +
            " LIKE ? ESCAPE '\\'" +
            " OR " +
            "job_title" +
            " LIKE ? ESCAPE '\\'" +
            " )";

    /**
     * Takes three arguments: data type, a display_name pattern and a company pattern.
     */
    public static final String SHORT_SEARCH_SELECTION =
        DATA_TYPE_SELECTION +
            " AND " +
            " ( " +
            "display_name" +
            " LIKE ? ESCAPE '\\' " +
            " OR " +
            "company" +
            " LIKE ? ESCAPE '\\' " +
            " ) ";

    /**
     * Takes one argument, matched exactly against data_item. Both data_type values are inlined as
     * integers, so they need no argument.
     */
    public static final String DATA_ITEM_OR_BOT_SELECTION =
        "data_item" +
            " = ? AND (" +
            "data_type" +
            " = " +
            ContactData.DataType.Number.getIntValue() +
            " OR " +
            "data_type" +
            " = " +
            ContactData.DataType.BotNumber.getIntValue() +
            ")";

    /**
     * ?1 binds the first argument to all three name tests, and SQLite numbers the later bare ? as
     * ?2, so selectionArgs is {pattern, contactType}. The system_identifier test also drops rows
     * where it is NULL, since NULL <> '' is not true.
     */
    public static final String NAME_SEARCH_NOT_BOT_SELECTION =
        "( " +
            "display_name" +
            " LIKE " +
            "?1 ESCAPE '\\'" +
            " OR " +
            "last_name" +
            " LIKE " +
            "?1 ESCAPE '\\'" +
            " OR " +
            "first_name" +
            " LIKE " +
            "?1 ESCAPE '\\'" +
            " ) AND " +
            "contact_type" +
            " = ?" +
            " AND " +
            "system_identifier <> '' " +
            " AND " +
            "data_type" +
            " <> " +
            ContactData.DataType.BotNumber.getIntValue();

    /**
     * Takes the same four patterns as SEARCH_SELECTION, with data_type fixed to Number instead of
     * taken from an argument.
     */
    public static final String DATA_TYPE_NUMBER_SEARCH_SELECTION =
        " ( " +
            "display_name" +
            " LIKE ? ESCAPE '\\'" +
            " OR " +
            "display_name" +
            " LIKE ? ESCAPE '\\'" +
            " OR " +
            "company" +
            " LIKE ? ESCAPE '\\'" +
            " OR " +
            "job_title" +
            " LIKE ? ESCAPE '\\'" +
            " ) AND (" +
            "data_type" +
            " = " +
            ContactData.DataType.Number.getStringifiedIntValue() +
            " ) ";

    /**
     * Takes two arguments: contact type, then data type. Rows with an empty or NULL
     * system_identifier fail.
     */
    public static final String CONTACT_TYPE_SELECTION =
        "contact_type" +
            " = ? " +
            "AND " +
            DATA_TYPE_SELECTION +
            "AND " +
            "system_identifier <> '' ";

    public static final String CONTACT_TYPE_NAME_SELECTION =
        CONTACT_TYPE_SELECTION + " AND " + "display_name" + " LIKE ? ESCAPE '\\' ";

    /**
     * AND binds tighter than OR, so the inner group reads contact_type <> ? OR (contact_type = ?
     * AND data_type = ? AND system_identifier <> ''), and the outer clause keeps only Number rows.
     * Passing T, T, Number keeps Number rows of every contact not of type T, plus type T contacts
     * that have a system identifier. Any third argument other than Number empties the second
     * branch.
     */
    public static final String PERSONAL_CONTACT_SELECTION =
        "( " +
            "(" +
            "contact_type" +
            " <> ?" +
            " OR " +
            CONTACT_TYPE_SELECTION +
            " )" +
            " AND " +
            "data_type" +
            " = " +
            ContactData.DataType.Number.getStringifiedIntValue() +
            ")";

    /**
     * Has the same shape but takes no arguments. Company directory contacts need a system
     * identifier and all other types pass; both Number and BotNumber rows are kept.
     */
    public static final String COMPANY_CONTACT_SELECTION =
        "( " +
            "(" +
            "contact_type" +
            " <> " +
            ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue() +
            " OR " +
            "contact_type" +
            " = " +
            ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue() +
            " AND " +
            "system_identifier <> '' " +
            " )" +
            " AND (" +
            "data_type" +
            " = " +
            ContactData.DataType.Number.getStringifiedIntValue() +
            " OR " +
            "data_type" +
            " = " +
            ContactData.DataType.BotNumber.getStringifiedIntValue() +
            "))";

    /**
     * Takes two arguments, contact type then data type, with the same precedence as
     * PERSONAL_CONTACT_SELECTION. Business contacts pass outright; the given type passes only with
     * a system identifier.
     */
    public static final String BUSINESS_CONTACT_SELECTION =
        " ( " +
            "( " +
            "contact_type" +
            " = " +
            ContactType.BUSINESS_CONTACT.getStringifiedIntValue() +
            " OR " +
            CONTACT_TYPE_SELECTION +
            " ) " +
            "AND " +
            "data_type" +
            " = " +
            ContactData.DataType.Number.getStringifiedIntValue() +
            " ) ";

    /**
     * Takes seven arguments: the three of PERSONAL_CONTACT_SELECTION, then the four patterns.
     */
    public static final String PERSONAL_SEARCH_SELECTION =
        PERSONAL_CONTACT_SELECTION +
            "AND " +
            " ( " +
            "display_name" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "display_name" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "company" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "job_title" +
            " LIKE ? ESCAPE '\\' )";

    /**
     * Takes four arguments, which are only the patterns.
     */
    public static final String COMPANY_SEARCH_SELECTION =
        COMPANY_CONTACT_SELECTION +
            "AND " +
            " ( " +
            "display_name" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "display_name" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "company" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "job_title" +
            " LIKE ? ESCAPE '\\' )";

    /**
     * Takes six arguments: contact type, data type, then the four patterns.
     */
    public static final String BUSINESS_SEARCH_SELECTION =
        BUSINESS_CONTACT_SELECTION +
            "AND " +
            " ( " +
            "display_name" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "display_name" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "company" +
            " LIKE ? ESCAPE '\\' " +
            "OR " +
            "job_title" +
            " LIKE ? ESCAPE '\\' )";

    /**
     * Takes two arguments: contact type, then a data_item pattern. This LIKE has no ESCAPE clause,
     * so a backslash in the pattern is an ordinary character.
     */
    public static final String BOT_SEARCH_SELECTION =
        "contact_type" +
            " = ? " +
            " AND " +
            "data_type" +
            " <> " +
            ContactData.DataType.BotNumber.getIntValue() +
            " AND " +
            "data_item" +
            " LIKE ?" +
            " AND " +
            "system_identifier <> '' ";

    /**
     * Takes one argument and matches Number rows whose data_item fits the pattern; it also has no
     * ESCAPE clause.
     */
    public static final String DATA_ITEM_NUMBER_SELECTION =
        "data_type" + " = " + ContactData.DataType.Number.getStringifiedIntValue() +
            " AND " + "data_item" + " LIKE ?";

    /**
     * Takes seven arguments: contact type, data type, four name patterns, then the number pattern.
     * A row passes on either a name match or a matching number.
     */
    public static final String BUSINESS_DATA_SEARCH_SELECTION =
        BUSINESS_CONTACT_SELECTION + "AND" +
            " ( " + " ( " +
            "display_name" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "display_name" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "company" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "job_title" + " LIKE ? ESCAPE '\\' )" + " OR " + "( " + DATA_ITEM_NUMBER_SELECTION + " ) " +
            ")";

    /**
     * Takes five arguments, four name patterns then the number pattern, and applies no contact
     * type restriction.
     */
    public static final String NUMBER_SEARCH_SELECTION =
        " ( " + " ( " +
            "display_name" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "display_name" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "company" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "job_title" + " LIKE ? ESCAPE '\\' )" + " OR " + "( " + DATA_ITEM_NUMBER_SELECTION + " ) " +
            ")";

    /**
     * Written out inline, this matches the same rows as NUMBER_SEARCH_SELECTION with the same five
     * arguments.
     */
    public static final String PERSONAL_DATA_SEARCH_SELECTION =
        "( " + " ( " +
            "display_name" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "display_name" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "company" + " LIKE ? ESCAPE '\\' " +
            "OR " +
            "job_title" + " LIKE ? ESCAPE '\\' )" + " OR " +
            "( " + "data_type" + " = " + ContactData.DataType.Number.getStringifiedIntValue() +
            " AND " + "data_item" + " LIKE ? ) " +
            ") ";

    /**
     * No parentheses surround the OR, so it must be wrapped when ANDed with another condition;
     * otherwise the AND binds only to the second comparison.
     */
    public static final String COMPANY_OR_BUSINESS_SELECTION =
        "contact_type" + " = " +
            ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue() +
            " OR " + "contact_type" +
            " = " + ContactType.BUSINESS_CONTACT.getStringifiedIntValue();


    private void createTables(SQLiteDatabase db) {
        // contact_data is dropped before contact because its contact_id references contact. Every
        // call erases all stored contacts.
        db.execSQL("DROP TABLE IF EXISTS contact_data");
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("CREATE TABLE IF NOT EXISTS contact (_id INTEGER PRIMARY KEY,contact_hash TEXT,login_name TEXT,lookup_key TEXT,display_name TEXT,first_name TEXT,last_name TEXT,status INTEGER,sync_status INTEGER,contact_type INTEGER,company TEXT,job_title TEXT,is_favorite INTEGER,is_bot INTEGER,profile_pic_url TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS contact_data (_id INTEGER PRIMARY KEY,contact_id TEXT,data_item TEXT,data_type INTEGER,number_DTMF TEXT,system_identifier TEXT,data_label TEXT,FOREIGN KEY(contact_id) REFERENCES contact (_id));");
        createIndexes(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LoggerProvider.getLogger()
            .logDebugMessage(
                Logger2.LogCategory.CONTACTS,
                "ContactsDBHelper:onCreate() the db name: " + this.getDatabaseName()
            );
        // Runs only when the file has no schema yet, so the drops inside createTables find nothing
        // to remove.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LoggerProvider.getLogger()
            .logDebugMessage(
                Logger2.LogCategory.CONTACTS,
                "ContactsDBHelper:onUpgrade() 11 from version: " + oldVersion + " to version: " + newVersion
            );
        // Cases fall through so that every later migration step is applied too
        switch (oldVersion) {
            // Stored version 8 runs all three steps: it adds is_bot, builds the indexes and adds
            // profile_pic_url. Version 9 skips the first step, and 10 runs only the last.
            case 8:
                // ADD COLUMN fails if the column already exists, which is why entry is chosen by
                // oldVersion: each step runs only for versions that lack it.
                db.execSQL("ALTER TABLE contact ADD COLUMN is_bot INTEGER DEFAULT 0");
            case 9:
                createIndexes(db);
            case 10:
                db.execSQL("ALTER TABLE contact ADD COLUMN profile_pic_url TEXT");
                break;
            // Any other stored version, such as 7, has no migration path. Both tables are dropped
            // and rebuilt with the current columns, and every stored contact is lost.
            default:
                createTables(db);
        }
    }
}
