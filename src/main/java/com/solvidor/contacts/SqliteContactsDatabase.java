/*
 * Keeps the app's contacts in a local SQLite database with two tables: one contact row per contact
 * and contact_data rows that point back to it through contact_id, one per data item such as a
 * phone number. Writes ask ContactsDatabaseHelper for a writable database, insert each contact row
 * before its data rows, and delete data rows before their contact row, usually inside one
 * transaction. Most read methods hand back an open Cursor for the caller to close; the
 * single-contact lookups and getContactsByContactHashes turn rows into Contact objects through
 * ContactsConverter and close the cursor themselves. Search methods turn user text into LIKE
 * patterns with SqlQueryTools and often choose a number path or a name path from a VersionUtils
 * check. For getBySearchTerm and its callers, buildWhereClause and buildSelectionArgs must agree
 * on the count and order of ? placeholders.
 */
package com.solvidor.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvidor.api.account.IAccountData;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.PhoneNumberSanitizer;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import sqldb.SqlQueryTools;
import validation.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Implements ContactsDataSource with queries against the contact and contact_data tables. It holds
 * no cached database handle and no per-call state, so each method fetches a readable or writable
 * handle from the helper on every call.
 */
public class SqliteContactsDatabase implements ContactsDataSource
{
    /**
     * Source of every SQLiteDatabase used here; writes call getWritableDatabase and reads call
     * getReadableDatabase on it each time.
     */
    private final ContactsDatabaseHelper databaseHelper;
    /**
     * Builds the LIKE patterns (starts-with, word-starts-with, contains) and the batched IN
     * clauses used by the search and hash lookups.
     */
    private final SqlQueryTools sqlQueryTools = new SqlQueryTools();
    /**
     * Strips formatting from phone numbers before numeric matching, on the caller ID, phone prefix
     * and contains-number paths.
     */
    private final PhoneNumberSanitizer phoneFormatter = new PhoneNumberSanitizer();
    /**
     * Passed to PhoneUtils.splitPostDialNumber when numbers are stored or looked up. Keeping the
     * application context, not the Context given to the constructor, means this object does not
     * hold a short-lived Context such as an Activity for as long as it lives.
     */
    private final Context appContext;

    public SqliteContactsDatabase(Context context)
    {
        // The helper is obtained through getInstance with the given context; the database is not
        // opened here, only later when a method asks for a handle.
        databaseHelper = ContactsDatabaseHelper.getInstance(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public void replaceContacts(Collection<Contact> contactsForRemove, Collection<Contact> contactsForAdd)
    {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteThenAddContacts() invoked. ");

        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        database.beginTransaction();

        logger.logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteThenAddContacts() after begin transaction");

        try
        {
            // Declared outside the loop so each iteration's finally can close the cursor it
            // opened; every pass reassigns it.
            Cursor cursor = null;
            // The LEFT JOIN returns one row per data item, so a contact with three numbers yields
            // its _id three times; the set keeps each id once, and deleteContactsByIds then runs
            // two deletes per distinct contact instead of six.
            HashSet<Long> itemsToDelete = new HashSet<>(contactsForRemove.size());

            for (final Contact contact : contactsForRemove)
            {
                try
                {
                    // HASH_COLUMNS must expose a column named _id, which is read below;
                    // getColumnIndex would return -1 otherwise and getLong would fail.
                    cursor = database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                                    ContactsDatabaseHelper.HASH_COLUMNS,
                                    "contact_hash = ?",
                                    new String[]{contact.getContactHash()},
                                    null,
                                    null,
                                    null);

                    if (cursor != null)
                    {
                        while (cursor.moveToNext())
                        {
                            long rowID = cursor.getLong(cursor.getColumnIndex("_id"));
                            itemsToDelete.add(rowID);
                        }
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }

            // The ids gathered above are deleted on the same database handle, so the deletes join
            // this method's open transaction.
            deleteContactsByIds(itemsToDelete, database);

            // A single ContentValues is reused for every contact and data row; the clear calls
            // below keep the columns of one row from reaching the next insert.
            ContentValues initialValues = new ContentValues();
            for (Contact item : contactsForAdd)
            {
                // fillContentValues writes into the same instance and returns it, so the
                // reassignment does not change which object is used.
                initialValues = fillContentValues(initialValues, item);

                // The returned row id of the new contact row becomes contact_id for that contact's
                // data rows, which is why the contact row must be inserted first.
                long rowId = database.insert("contact", null, initialValues);

                // Cleared before the data rows because insertContactData only puts data columns;
                // the contact columns still present would otherwise be sent in the contact_data
                // insert.
                initialValues.clear();
                insertContactData(initialValues, item.getData(), rowId, database);

                // Cleared again because insertContactData leaves the last data row's values in the
                // object, which would otherwise be inserted along with the next contact.
                initialValues.clear();
            }

            logger.logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteThenAddContacts() committing transaction");
            // Only after this call does endTransaction commit; an exception anywhere above skips
            // it, and endTransaction in the finally then rolls back both the deletes and the
            // inserts.
            database.setTransactionSuccessful();
            logger.logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteThenAddContacts() transaction committed");
        }
        finally
        {
            logger.logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteThenAddContacts() before end transaction");
            // Runs on both the success and the failure path, so the transaction opened above is
            // always ended on this thread.
            database.endTransaction();
            logger.logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteThenAddContacts() after end transaction");
        }
    }

    @Override
    public void insertContacts(List<Contact> contacts)
    {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:addContacts() ");
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        database.beginTransaction();
        try
        {
            ContentValues initialValues = new ContentValues();
            for (Contact item : contacts)
            {
                initialValues = fillContentValues(initialValues, item);

                long rowId = database.insert("contact", null, initialValues);

                initialValues.clear();
                insertContactData(initialValues, item.getData(), rowId, database);

                initialValues.clear();
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // The catch runs before the finally, so the error is logged while the transaction is
            // still open; endTransaction then rolls it back because setTransactionSuccessful was
            // never reached.
            logger.logErrorWithException(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:addContacts() ", e);
            // Wrapping lets checked exceptions leave this method without a throws clause; callers
            // see a RuntimeException whose cause is the original failure.
            throw new RuntimeException(e);
        }
        finally
        {
            database.endTransaction();
        }
    }

    @Override
    public Cursor getAllContacts()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getAllContacts() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        null,
                        null,
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC");
    }

    @Override
    public Cursor getNativeContacts()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getNativeContacts() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        // LIKE against the digit string of a type value acts as an equality test, since a
        // stringified integer holds no % or _ wildcards; the integer column is compared as text.
        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        "contact_type LIKE ?",
                        new String[]{ContactType.NATIVE_CONTACT.getStringifiedIntValue()},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC");
    }

    /**
     * Deletes run outside any transaction, so each commits on its own. contact_data is emptied
     * first so no data row is left pointing at a deleted contact between the two statements.
     */
    public void clearAllContacts()
    {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        database.delete("contact_data", null, null);
        database.delete("contact", null, null);
    }

    @Override
    public Cursor getCompanyContactsWithDataFavoritesFirst()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getCompanyContactsWithDataFavoritesFirst");
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        ContactsDatabaseHelper.CONTACT_TYPE_SELECTION,
                        new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactData.DataType.Number.getStringifiedIntValue()},
                        null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor getAllContactsNumberBasedFavoritesFirst()
    {
        String orderBy = "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC, contact_type ASC";
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getAllContactsNumberBasedFavoritesFirst() invoked.");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        ContactsDatabaseHelper.PERSONAL_CONTACT_SELECTION,
                        new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactData.DataType.Number.getStringifiedIntValue()},
                        null,
                        null,
                        orderBy);

    }

    @Override
    public Contact getContactByContactHash(String contactHash)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByContactID() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        // The LEFT JOIN yields one row per data item, or one row with null data columns for a
        // contact with no data, and all of them are handed to the converter to fold into one
        // Contact.
        Cursor cursor = database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        "contact_hash = ?",
                        new String[]{contactHash},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC");

        // The cursor is closed before returning, so ContactsConverter.createContactWithPhonesFromCursor must build the
        // whole Contact first. A null cursor yields null.
        try
        {
            if (cursor == null)
            {
                return null;
            }

            return ContactsConverter.createContactWithPhonesFromCursor(cursor);

        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Builds the argument array for the clause from buildWhereClause, in its placeholder order:
     * four text patterns, an optional phone pattern, one value per contact type, then an optional
     * favorite flag. For types {NATIVE_CONTACT}, isFavorite true and no phone pattern, the size is
     * 4 + 1 + 1 + 0 = 6, holding the pattern, "% " plus the pattern, the pattern twice, the native
     * type value and "1".
     */
    private String[] buildSelectionArgs(String sequence, ContactType[] types, Boolean isFavorite, String phoneFtsSequence)
    {
        int typeLength = 0;

        if (types != null)
        {
            typeLength = types.length;
        }

        int favoriteLength = 0;

        int extraSearchTermsLength = 0;

        if (phoneFtsSequence != null)
        {
            extraSearchTermsLength = 1;
        }

        if (isFavorite != null)
        {
            favoriteLength = 1;
        }

        String[] selectionArgs = new String[4 + typeLength + favoriteLength + extraSearchTermsLength];
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:buildSelectionArgsForGetBySearchTerm() size of array: " + selectionArgs.length);

        // The sequence is replaced by its starts-with pattern, so every later slot, including the
        // "% " variant, derives from the pattern and not from the raw text.
        sequence = sqlQueryTools.startsWithPattern(sequence);
        // The leading "% " lets the second display_name LIKE match only after a space, so a later
        // word of the name can match as well as its start.
        String loadFromOffset = "% " + sequence;
        // Slots 0 and 1 feed the two display_name tests, slot 2 company and slot 3 job_title, the
        // same order as the fixed text clause in buildWhereClause.
        selectionArgs[0] = sequence;
        selectionArgs[1] = loadFromOffset;
        selectionArgs[2] = sequence;
        selectionArgs[3] = sequence;

        // First free slot after the text patterns; it moves to 5 when a phone pattern takes slot
        // 4, so the type values shift along with it.
        int selectionArgsIndex = 4;
        if (phoneFtsSequence != null)
        {
            selectionArgsIndex = 5;
            selectionArgs[4] = phoneFtsSequence;
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:buildSelectionArgsForGetBySearchTerm() Sequence: " + sequence);

        if (types != null)
        {
            for (final ContactType type : types)
            {
                // Each type takes the next slot in array order, matching the order in which
                // buildWhereClause emits one "contact_type = ?" per type.
                selectionArgs[selectionArgsIndex++] = type.getStringifiedIntValue();
            }
        }

        if (isFavorite != null)
        {
            String params;
            // Convert boolean value to 0 or 1 for DB query
            params = String.valueOf(isFavorite ? 1 : 0);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:buildSelectionArgsForGetBySearchTerm() fav value: " + params);
            // Written last, matching the trailing "is_favorite = ?" that buildWhereClause adds
            // after the type group.
            selectionArgs[selectionArgsIndex++] = params;
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:buildSelectionArgsForGetBySearchTerm() Res: " + Arrays.toString(selectionArgs));

        return selectionArgs;
    }


    @Override
    public Cursor getCompanyDirectoryContactsNumberBased()
    {
        String query = ContactsDatabaseHelper.CONTACT_TYPE_SELECTION;

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        query,
                        new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactData.DataType.Number.getStringifiedIntValue()},
                        null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor getBusinessAddressBookContacts(Boolean groupedById)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getBusinessAddressBookContacts() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        "contact_type LIKE ?",
                        new String[]{ContactType.BUSINESS_CONTACT.getStringifiedIntValue()},
                        groupedById ? "contact._id" : null,
                        null,
                        "display_name COLLATE NOCASE ASC");
    }

    @Override
    public void clearContacts()
    {
        LoggerProvider.getLogger().logMessage("ContactsDatabaseImplementationSQL:deleteDatabase() ");
        clearAllContacts();
    }

    /**
     * Copies every contact column into the given ContentValues, replacing values of the same keys,
     * and returns the same instance. Sync status, status and contact type are stored as their int
     * values, so these getters must not return null. The two booleans become 1 or 0, matching the
     * "1"/"0" arguments the favorite queries bind.
     */
    private ContentValues fillContentValues(ContentValues initialValues, Contact item)
    {
        initialValues.put("first_name", item.getFirstName());
        initialValues.put("last_name", item.getLastName());
        initialValues.put("display_name", item.getDisplayName());
        initialValues.put("lookup_key", item.getLookupKey());
        initialValues.put("company", item.getCompany());
        initialValues.put("job_title", item.getJobTitle());
        initialValues.put("sync_status", item.getSyncStatus().getIntValue());
        initialValues.put("status", item.getStatus().getIntValue());
        initialValues.put("login_name", item.getLoginName());
        initialValues.put("contact_type", item.getContactType().getIntValue());
        initialValues.put("contact_hash", item.getContactHash());
        initialValues.put("is_favorite", item.isFavorite() ? 1 : 0);
        initialValues.put("is_bot", item.isBot() ? 1 : 0);
        initialValues.put("profile_pic_url", item.getImageUrl());
        return initialValues;
    }

    @Override
    public void deleteContacts(List<Contact> contacts)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContacts() invoked.");

        HashSet<Long> itemsToDelete = new HashSet<>(contacts.size());
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        Cursor cursor = null;

        for (final Contact contact : contacts)
        {
            try
            {
                // The LEFT JOIN repeats a contact's _id for each of its data rows; the HashSet
                // filled below keeps one copy of each id.
                cursor = database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                                ContactsDatabaseHelper.CONTACT_COLUMNS,
                                "first_name = ? AND last_name = ? AND display_name = ? AND lookup_key = ? AND sync_status = ? AND status = ? AND login_name = ? AND contact_hash = ? AND contact_type = ?",
                                new String[]{contact.getFirstName(),
                                        contact.getLastName(),
                                        contact.getDisplayName(),
                                        contact.getLookupKey(),
                                        contact.getSyncStatus().getStringifiedIntValue(),
                                        contact.getStatus().getStringifiedIntValue(),
                                        contact.getLoginName(),
                                        contact.getContactHash(),
                                        contact.getContactType().getStringifiedIntValue()},
                                null,
                                null,
                                null);

                // The null test sits in the loop condition, so a null cursor simply adds nothing
                // for this contact.
                while (cursor != null && cursor.moveToNext())
                {
                    long rowID = cursor.getLong(cursor.getColumnIndex("_id"));
                    itemsToDelete.add(rowID);
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        // Only the deletes are transactional; the lookups above ran without a transaction, so rows
        // changed between the lookups and here are not seen.
        try
        {
            database.beginTransaction();
            deleteContactsByIds(itemsToDelete, database);
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Deletes each id's data rows and then its contact row. It opens no transaction itself; each
     * caller in this class wraps it in one, so all the deletes commit or roll back together. A
     * null argument is logged and ignored, and an empty set deletes nothing.
     */
    private void deleteContactsByIds(Iterable<Long> itemsToDelete, SQLiteDatabase database)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContactsImpl() invoked.");

        if (itemsToDelete == null)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContactsImpl() ids is null.");
            return;
        }

        for (long idToDelete : itemsToDelete)
        {
            // Data rows go first so no contact_data row is ever left pointing at a contact that no
            // longer exists, even between the two statements.
            database.delete("contact_data",
                            "contact_id = ? ",
                            new String[]{String.valueOf(idToDelete)});

            database.delete("contact",
                            "_id = ? ",
                            new String[]{String.valueOf(idToDelete)});
        }
    }

    /**
     * Inserts one contact_data row per item, all linked to contactId. Number items are stored
     * split: data_item holds the number part and number_DTMF the post-dial part, produced with the
     * account's number locale; queryByCallerId later splits a caller ID the same way and matches
     * both columns. Other items keep their text unchanged in data_item. The caller must pass a
     * ContentValues free of contact columns.
     */
    private void insertContactData(ContentValues initialValues, List<ContactData> contactDataItems, long contactId, SQLiteDatabase database)
    {
        String displayValue;
        for (ContactData contactData : contactDataItems)
        {
            // Put on every pass because the same ContentValues is reused for each item of the
            // list.
            initialValues.put("contact_id", contactId);
            displayValue = contactData.getData();

            if (contactData.getDataType() == ContactData.DataType.Number)
            {
                // The account's number locale comes from InfrastructureManager at each Number
                // item, so it is read again for every stored number.
                PhoneUtils.ParsedPhoneNumber parsed = PhoneUtils.splitPostDialNumber(appContext, displayValue,
                                InfrastructureManager.getInstance().getAccountData().getLocaleString(IAccountData.eLocaleType.NUMBERS));
                initialValues.put("number_DTMF", parsed.getPostDial());
                initialValues.put("data_item", parsed.getNumber());
            }
            else
            {
                initialValues.put("data_item", displayValue);
            }

            initialValues.put("system_identifier", contactData.getSystemIdentifier());
            initialValues.put("data_type", contactData.getDataType().getIntValue());
            initialValues.put("data_label", contactData.getDataLabel());
            database.insert("contact_data", null, initialValues);
        }
    }

    @Override
    public Contact getContactByLookupKey(String lookupKey)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByLookupKey() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor cursor = database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        "lookup_key = ?",
                        new String[]{lookupKey},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC");

        try
        {
            if (cursor == null)
            {
                return null;
            }

            return ContactsConverter.createContactWithPhonesFromCursor(cursor);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Override
    public Cursor queryContactsByName(String sequence)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByNameThatStartsWith() [sequence = " + sequence + "]");
        String query = sqlQueryTools.startsWithPattern(sequence);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        "display_name LIKE ? ESCAPE '\\'",
                        new String[]{query},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC");
    }

    @Override
    public Cursor getContactsByPhoneNumberThatStartsWith(String sequence)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByPhoneNumberThatStartsWith() [phoneNumber = " + sequence + "]");
        return queryByPhoneNumberPrefix(sequence, null);
    }

    @Override
    public Cursor queryCompanyContacts()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getCompanyAndCloudContactsFavoritesFirst() ");
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        ContactsDatabaseHelper.COMPANY_OR_BUSINESS_SELECTION,
                        null,
                        null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor queryContactsWithFlags(String sequence, boolean phoneNumbersOnly, boolean excludeCompanyContacts, boolean groupById)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains() invoked with searchQuery: " + sequence);
        // Used as a flag: 1 when the sequence passes isValidCode, 0 for anything else, including
        // null.
        int isSearchQueryNumber = 0;
        if (sequence != null && VersionUtils.isValidCode(sequence))
        {
            isSearchQueryNumber = 1;
        }

        String startsWith = sqlQueryTools.startsWithPattern(sequence);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if (isSearchQueryNumber == 0)
        {
            String[] selectionArgs;
            if (phoneNumbersOnly)
            {
                // Order: starts-with pattern, word-starts-with pattern, then the starts-with
                // pattern twice more; the clause must use its placeholders in that order.
                selectionArgs = new String[]{startsWith, sqlQueryTools.wordStartsWithPattern(sequence), startsWith, startsWith};
            }
            else
            {
                selectionArgs = new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactData.DataType.Number.getStringifiedIntValue(), startsWith, sqlQueryTools.wordStartsWithPattern(sequence), startsWith, startsWith};
            }

            String selection;
            if (phoneNumbersOnly)
            {
                selection = ContactsDatabaseHelper.DATA_TYPE_NUMBER_SEARCH_SELECTION;
            }
            else
            {
                selection = ContactsDatabaseHelper.PERSONAL_SEARCH_SELECTION;
            }
            if (excludeCompanyContacts)
            {
                // The company type is written into the SQL text, not bound, so the argument arrays
                // above need no extra slot. The parentheses keep any OR inside the chosen clause
                // from escaping the added AND.
                selection = "contact_type<>" + ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue() + " AND ( " + selection + ")";
            }

            return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                            ContactsDatabaseHelper.CONTACT_COLUMNS,
                            selection,
                            selectionArgs,
                            groupById ? "contact._id" : null,
                            null,
                            "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
        }

        // A contains pattern, so the digits may match anywhere inside a stored number, not only at
        // its start.
        String filteredSequence = sqlQueryTools.containsPattern(phoneFormatter.sanitize(sequence));
        String selection = ContactsDatabaseHelper.NUMBER_SEARCH_SELECTION;
        if (excludeCompanyContacts)
        {
            selection = "contact_type<>" + ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue() + " AND ( " + selection + ")";
        }

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        selection,
                        new String[]{startsWith, sqlQueryTools.wordStartsWithPattern(sequence), startsWith, startsWith, filteredSequence},
                        groupById ? "contact._id" : null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor getExtensions()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getExtensions() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        new String[]{"contact_hash", "data_item"},
                        ContactsDatabaseHelper.CONTACT_TYPE_SELECTION,
                        new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactData.DataType.Number.getStringifiedIntValue()},
                        null,
                        null,
                        "contact_hash ASC");
    }

    @Override
    public Cursor getContactByCallerID(String callerIdToSearch)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactByCallerID() Caller ID: " + callerIdToSearch);
        return queryByCallerId(callerIdToSearch, null);
    }

    @Override
    public Cursor getCompanyContactsWithDataStartsWith(String sequence)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getCompanyContactsWithDataStatWith() displayName: " + sequence);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        ContactsDatabaseHelper.CONTACT_TYPE_NAME_SELECTION,
                        new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(),
                                ContactData.DataType.Number.getStringifiedIntValue(), sqlQueryTools.startsWithPattern(sequence)},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor getCompanyContactsWithData()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getCompanyContactsWithData");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        ContactsDatabaseHelper.CONTACT_TYPE_SELECTION,
                        new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(),
                                ContactData.DataType.Number.getStringifiedIntValue()},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC");
    }

    @Override
    public Contact getContactBySystemIdentifier(String systemIdentifier)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactBySystemIdentifier() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor cursor = database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        "system_identifier = ?",
                        new String[]{systemIdentifier},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC",
                        null);

        try
        {
            if (cursor == null)
            {
                return null;
            }

            return ContactsConverter.createContactWithPhonesFromCursor(cursor);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Override
    public Cursor queryContactsBySystemIdentifier(String systemIdentifier)
    {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        return database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        "system_identifier = ?",
                        new String[]{systemIdentifier},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC");
    }

    @Override
    public Cursor getCompanyDirectoryContactsByNameThatStartsWith(String name)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getCompanyDirectoryContactsByNameThatStartsWith() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        "display_name LIKE ? ESCAPE '\\' AND contact_type = ?",
                        new String[]{sqlQueryTools.startsWithPattern(name), ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue()},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC");

    }

    @Override
    public List<Contact> getContactsByContactHashes(Collection<String> contactIds)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByContactHashes() invoked. ");
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        List<Contact> converted = null;

        Cursor cursor = null;
        try
        {
            List<SqlQueryTools.ParameterBatch> resultBatch = sqlQueryTools.createParametersForInQuery(contactIds);
            int batchSize = resultBatch.size();

            if (batchSize == 1)
            {
                cursor = database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                                ContactsDatabaseHelper.CONTACT_COLUMNS,
                                "contact_hash IN " + resultBatch.get(0).getClause(),
                                resultBatch.get(0).getArgs(),
                                null,
                                null,
                                "display_name COLLATE NOCASE ASC, contact_type ASC");
            }
            else
            {
                List<Cursor> batchResults = new ArrayList<>(batchSize);

                for (SqlQueryTools.ParameterBatch batch : resultBatch)
                {
                    cursor = database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                                    ContactsDatabaseHelper.CONTACT_COLUMNS,
                                    "contact_hash IN " + batch.getClause(),
                                    batch.getArgs(),
                                    null,
                                    null,
                                    "display_name COLLATE NOCASE ASC, contact_type ASC");
                    if (cursor != null)
                    {
                        batchResults.add(cursor);
                    }
                }
                // Reset so that null means no batch produced a cursor; the finally then closes the
                // MergeCursor, whose close closes every batch cursor it holds.
                cursor = null;
                if (!batchResults.isEmpty())
                {
                    cursor = new MergeCursor(batchResults.toArray(new Cursor[0]));
                }
            }
            // Conversion runs before the finally closes the cursor, so the Contact list is fully
            // built while the rows are still readable.
            converted = (cursor != null) ? ContactsConverter.createContactsListWithPhonesFromCursor(cursor) : new ArrayList<Contact>(0);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return converted;
    }

    @Override
    public void deleteContactsByContactHashes(Collection<Contact> notInList)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContactsByContactHashes() invoked. ");

        if (notInList == null || notInList.isEmpty())
        {
            return;
        }

        Cursor cursor = null;
        HashSet<Long> itemsToDelete = new HashSet<>(notInList.size());
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        database.beginTransaction();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContactsByContactHashes() after begin transaction.");

        try
        {
            for (final Contact contact : notInList)
            {
                try
                {
                    cursor = database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                                    ContactsDatabaseHelper.HASH_COLUMNS,
                                    "contact_hash = ?",
                                    new String[]{contact.getContactHash()},
                                    null,
                                    null,
                                    null);

                    if (cursor != null)
                    {
                        while (cursor.moveToNext())
                        {
                            long rowID = cursor.getLong(cursor.getColumnIndex("_id"));
                            itemsToDelete.add(rowID);
                        }
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }

            deleteContactsByIds(itemsToDelete, database);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContactsByContactHashes() before commit transaction.");
            // Reached only if every lookup and delete succeeded; otherwise endTransaction below
            // rolls back all of them.
            database.setTransactionSuccessful();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContactsByContactHashes() after commit transaction.");
        }
        finally
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContactsByContactHashes() before end transaction.");
            database.endTransaction();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:deleteContactsByContactHashes() after end transaction.");
        }
    }

    @Override
    public Cursor getCompanyAndCloudContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(String sequence)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getCompanyAndCloudContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains() invoked with searchQuery: " + sequence);
        int isSearchQueryNumber = 0;

        if (sequence != null && VersionUtils.isValidCode(sequence))
        {
            isSearchQueryNumber = 1;
        }
        String startsWith = sqlQueryTools.startsWithPattern(sequence);

        String selection;
        String[] selectionArgs;

        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        if (isSearchQueryNumber == 0)
        {
            selection = ContactsDatabaseHelper.BUSINESS_SEARCH_SELECTION;
            selectionArgs = new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactData.DataType.Number.getStringifiedIntValue(), startsWith, sqlQueryTools.wordStartsWithPattern(sequence), startsWith, startsWith};
        }
        else
        {
            String filteredSequence = sqlQueryTools.containsPattern(phoneFormatter.sanitize(sequence));

            selection = ContactsDatabaseHelper.BUSINESS_DATA_SEARCH_SELECTION;
            selectionArgs = new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), ContactData.DataType.Number.getStringifiedIntValue(), startsWith, sqlQueryTools.wordStartsWithPattern(sequence), startsWith, startsWith, filteredSequence};
        }

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor getCompanyDirectoryContactsByNameOrExtensionNumberBased(String labelSequence)
    {
        Cursor cursor;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getCompanyDirectoryContactsByNameOrExtensionNumberBased()  invoked with sequence: " + labelSequence);

        boolean isNumber = VersionUtils.isValid(labelSequence);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        if (isNumber)
        {
            labelSequence = sqlQueryTools.containsPattern(labelSequence);

            cursor = database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                            ContactsDatabaseHelper.CONTACT_COLUMNS,
                            ContactsDatabaseHelper.BOT_SEARCH_SELECTION,
                            new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue(), labelSequence},
                            null,
                            null,
                            "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
        }
        else
        {
            labelSequence = sqlQueryTools.startsWithPattern(labelSequence);

            cursor = database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                            ContactsDatabaseHelper.CONTACT_COLUMNS,
                            ContactsDatabaseHelper.NAME_SEARCH_NOT_BOT_SELECTION,
                            new String[]{labelSequence, ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue()},
                            null,
                            null,
                            "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
        }

        return cursor;
    }

    @Override
    public Cursor getAllContactsFavoritesFirst()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getAllContacts() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        null,
                        null,
                        null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC, contact_type ASC");
    }

    @Override
    public Cursor getBusinessAddressBookContactsFavoritesFirst()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getBusinessAddressBookContactsFavoritesFirst() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        "contact_type LIKE ?",
                        new String[]{ContactType.BUSINESS_CONTACT.getStringifiedIntValue()},
                        null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor getCompanyDirectoryContacts()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getCompanyDirectoryContacts() ");

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        "contact_type LIKE ?",
                        new String[]{ContactType.COMPANY_DIRECTORY_CONTACT.getStringifiedIntValue()},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor getAllColumnEmptyCursor()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getAllColumnEmptyCursor() invoked.");
        return new MatrixCursor(ContactsDatabaseHelper.CONTACT_COLUMNS, 1);
    }

    @Override
    public Cursor getContactNumbersByNameCompanyOrJobThatStartsWith(String sequence)
    {
        String startsWith = sqlQueryTools.startsWithPattern(sequence);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        ContactsDatabaseHelper.COMPANY_SEARCH_SELECTION,
                        new String[]{startsWith, sqlQueryTools.wordStartsWithPattern(sequence), startsWith, startsWith},
                        null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor getByFavoriteFlag(boolean isFavorite)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getByFavoriteFlag() invoked. is favorite: " + isFavorite);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String favoriteValue = String.valueOf(isFavorite ? 1 : 0);

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        "is_favorite = ? ",
                        new String[]{favoriteValue},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC");
    }

    @Override
    public Cursor getContactsByPhoneNumberLimitBy(String sequence, int limit)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByPhoneNumberLimitBy() Phone number: " + sequence + " limit: " + limit);
        return queryByPhoneNumber(sequence, limit);
    }

    @Override
    public Cursor getContactByCallerIDLimitBy(String sequence, int limit)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactByCallerIDLimitBy() Caller ID: " + sequence + " limit: " + limit);
        return queryByCallerId(sequence, limit);
    }

    @Override
    public Cursor queryContactsByNumber(String number)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactByPhoneNumber() [phoneNumber = " + number + "]");
        return queryByPhoneNumber(number, null);
    }

    @Override
    public Cursor getNativeContactsByNameThatStartsWith(String sequence)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getNativeContactsByNameThatStartsWith() ");
        String normalized = sqlQueryTools.startsWithPattern(sequence);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact",
                        ContactsDatabaseHelper.SUMMARY_COLUMNS,
                        "display_name LIKE ? ESCAPE '\\' AND contact_type = ?",
                        new String[]{normalized, ContactType.NATIVE_CONTACT.getStringifiedIntValue()},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC");

    }

    @Override
    public Cursor getNativeContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(String sequence, Boolean groupById)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getNativeContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains() invoked. Sequence: " + sequence);
        boolean shouldSearchByNumber = VersionUtils.isValidCode(sequence);

        // For a sequence that isValidCode accepts, the clause is built with onlyPhoneFts true and
        // the arguments with a number pattern, giving 4 + 1 + 1 = 6 values. Other input goes to
        // getBySearchTerm, limited to native contacts with no favorite filter.
        if (shouldSearchByNumber)
        {
            String filteredSequence = sqlQueryTools.containsPattern(phoneFormatter.sanitize(sequence));
            // The sequence reaches buildWhereClause only for its log line; passing true selects
            // PERSONAL_DATA_SEARCH_SELECTION as the text part, which must hold the five
            // placeholders filled below.
            String selection = buildWhereClause(sequence, new ContactType[]{ContactType.NATIVE_CONTACT}, null, true);

            // The raw sequence yields the four text patterns, and filteredSequence, a contains
            // pattern over the sanitized number, fills slot 4 before the type value.
            String[] selectionArgs = buildSelectionArgs(sequence, new ContactType[]{ContactType.NATIVE_CONTACT}, null, filteredSequence);
            SQLiteDatabase database = databaseHelper.getReadableDatabase();

            return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                            ContactsDatabaseHelper.CONTACT_COLUMNS,
                            selection,
                            selectionArgs,
                            groupById ? "contact._id" : null,
                            null,
                            "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
        }

        return getBySearchTerm(sequence, new ContactType[]{ContactType.NATIVE_CONTACT}, null, groupById);
    }

    @Override
    public Cursor getBusinessContactsByNameOrCompanyOrJobTitleOrNumberThatStartsWith(String sequence, Boolean grouped)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getBusinessContactsByNameOrCompanyOrJobTitleOrNumberThatStartsWith() invoked. Sequence: " + sequence);
        boolean shouldSearchByNumber = VersionUtils.isValidCode(sequence);
        Cursor cursor;


        // This follows the same split as getNativeContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains for business contacts. The
        // number path binds six values; other input goes to getBySearchTerm.
        if (shouldSearchByNumber)
        {
            String filteredSequence = sqlQueryTools.containsPattern(phoneFormatter.sanitize(sequence));
            // Builds the same five-placeholder text part as the native search, followed by one
            // business type placeholder.
            String selection = buildWhereClause(sequence, new ContactType[]{ContactType.BUSINESS_CONTACT}, null, true);

            String[] selectionArgs = buildSelectionArgs(sequence, new ContactType[]{ContactType.BUSINESS_CONTACT}, null, filteredSequence);
            SQLiteDatabase database = databaseHelper.getReadableDatabase();

            cursor = database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                            ContactsDatabaseHelper.CONTACT_COLUMNS,
                            selection,
                            selectionArgs,
                            grouped ? "contact._id" : null,
                            null,
                            "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
        }
        else
        {
            cursor = getBySearchTerm(sequence, new ContactType[]{ContactType.BUSINESS_CONTACT}, null, grouped);
        }

        return cursor;
    }

    @Override
    public Cursor getBySearchTerm(String sequence, ContactType[] contactTypes, Boolean isFavorite, Boolean groupById)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getBySearchTerm() invoked. Sequence: " + sequence + ", Type: " + Arrays.toString(contactTypes) + ", favorite: " + isFavorite);

        String selection = buildWhereClause(sequence, contactTypes, isFavorite, false);
        String[] selectionArgs = buildSelectionArgs(sequence, contactTypes, isFavorite, null);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        selection,
                        selectionArgs,
                        groupById ? "contact._id" : null,
                        null,
                        "is_bot DESC ,is_favorite DESC,display_name COLLATE NOCASE ASC");
    }

    @Override
    public Cursor queryContactsByTypeAndKey(ContactData.DataType type, String searchValue)
    {
        return queryContactsByTypeAndSearch(type, searchValue, null, true);
    }

    @Override
    public Cursor queryContactsByTypeAndName(ContactData.DataType type, String term, Integer limit)
    {
        String buffer = "%" + term.replace("%", "\\\\%") + "%";
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsWithSpecificDataTypeByNameOrCompanyFts() Search term: " + buffer + ", Data type: " + type + ", limit: " + limit);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String limitStr = null;

        if (limit != null)
        {
            limitStr = limit.toString();
        }

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        ContactsDatabaseHelper.SHORT_SEARCH_SELECTION,
                        new String[]{type.getStringifiedIntValue(), buffer, buffer},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC",
                        limitStr);
    }

    @Override
    public Cursor queryContactsByTypeAndSearch(ContactData.DataType type, String term, Integer limit, boolean groupById)
    {
        LoggerProvider.getLogger().logMessage("ContactsDatabaseImplementationSQL:getContactsWithPhoneNumbersByNameOrCompanyOrJobTitleThatStartsWith() [sequence = " + term + "]");

        // Replaced by its pattern before the "% " variant is built, the same two-step as
        // buildSelectionArgs, so both LIKE forms share one escaped prefix.
        term = sqlQueryTools.startsWithPattern(term);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsWithSpecificDataTypeByNameOrCompanyOrJobTitleThatStartsWith() reverse join");
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        String limitStr = null;

        if (limit != null)
        {
            limitStr = limit.toString();
        }

        return database.query("contact_data JOIN contact ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        ContactsDatabaseHelper.SEARCH_SELECTION,
                        new String[]{type.getStringifiedIntValue(),
                                term,
                                "% " + term,
                                term,
                                term},
                        groupById ? "contact_id" : null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC",
                        limitStr);


    }

    @Override
    public int countContactsByType(ContactData.DataType type)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:countContactsByDataType() " + type.toString());

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor cursor = database.query("contact_data",
                        null,
                        ContactsDatabaseHelper.DATA_TYPE_SELECTION,
                        new String[]{type.getStringifiedIntValue()},
                        null,
                        null,
                        null,
                        null);

        int count = cursor.getCount();
        cursor.close();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:countContactsByDataType() found " + count);

        return count;
    }

    /**
     * Sanitizes the caller ID, splits it into number and post-dial part with the account's number
     * locale, and requires an exact match on both stored columns, the same split insertContactData
     * uses. A number stored with post-dial digits only matches a caller ID that carries the same
     * digits. Rows sort by contact_type first, then by name.
     */
    private Cursor queryByCallerId(String callerIdToSearch, Integer limit)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactByCallerIDBody() Caller Id: " + callerIdToSearch + " limit: " + limit);
        String fileName = phoneFormatter.sanitize(callerIdToSearch);
        PhoneUtils.ParsedPhoneNumber number = PhoneUtils.splitPostDialNumber(appContext, fileName, InfrastructureManager.getInstance().getAccountData().getLocaleString(IAccountData.eLocaleType.NUMBERS));
        String normalizedNumber = number.getNumber();
        String dtmf = number.getPostDial();

        // A null limit stays null, which SQLiteDatabase.query treats as no LIMIT clause.
        String limitStr = null;
        if (limit != null)
        {
            limitStr = limit.toString();
        }

        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        return database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        "data_item = ? AND number_DTMF = ?",
                        new String[]{normalizedNumber, dtmf},
                        null,
                        null,
                        "contact_type ASC, display_name COLLATE NOCASE ASC",
                        limitStr);
    }

    /**
     * Looks the number up exactly as given, and if that finds no rows, closes that cursor and
     * tries again with the sanitized form, so input written differently from the stored value gets
     * a second chance. The second cursor is returned even when it is empty as well. The limit
     * applies to each attempt on its own.
     */
    private Cursor queryByPhoneNumber(String phoneNumber, Integer limit)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByPhoneNumberBody() phone number: " + phoneNumber + " limit: " + limit);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = queryByPhoneNumberRaw(phoneNumber, limit, database);

        // Assumes a non-null cursor from the first query; getCount runs that query in full before
        // the choice is made.
        if (cursor.getCount() == 0)
        {
            cursor.close();

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByPhoneNumberBody() phone number: " + phoneNumber + "wasn't found searching with format");

            cursor = queryByPhoneNumberRaw(phoneFormatter.sanitize(phoneNumber), limit, database);
        }

        return cursor;
    }

    /**
     * DATA_ITEM_OR_BOT_SELECTION takes exactly one value, the number in whichever form the caller
     * passes.
     */
    private Cursor queryByPhoneNumberRaw(String phoneNumber, Integer limit, SQLiteDatabase database)
    {
        String limitStr = null;
        if (limit != null)
        {
            limitStr = limit.toString();
        }

        return database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        ContactsDatabaseHelper.DATA_ITEM_OR_BOT_SELECTION,
                        new String[]{phoneNumber},
                        null,
                        null,
                        "contact_type ASC, display_name COLLATE NOCASE ASC",
                        limitStr);
    }

    /**
     * Sanitizes the number, turns it into a starts-with pattern, and matches data_item with LIKE
     * over the join. Its only caller passes a null limit. The clause has no ESCAPE part, unlike
     * the name searches.
     */
    private Cursor queryByPhoneNumberPrefix(String phoneNumber, Integer limit)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:getContactsByPhoneNumberThatStartsWithBody() phoneNumber: " + phoneNumber + " limit: "+ limit);
        String limitStr = null;
        if (limit != null)
        {
            limitStr = limit.toString();
        }
        phoneNumber = sqlQueryTools.startsWithPattern(phoneFormatter.sanitize(phoneNumber));

        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        return database.query("contact LEFT JOIN contact_data ON contact._id = contact_data.contact_id",
                        ContactsDatabaseHelper.CONTACT_COLUMNS,
                        "data_item LIKE ?",
                        new String[]{phoneNumber},
                        null,
                        null,
                        "display_name COLLATE NOCASE ASC, contact_type ASC",
                        limitStr);
    }

    /**
     * Builds the WHERE text for getBySearchTerm and the number searches: the four-LIKE text group,
     * or PERSONAL_DATA_SEARCH_SELECTION when onlyPhoneFts is true, then an optional OR group of
     * contact types, then an optional favorite test, all inside outer parentheses. For one type
     * and no favorite it gives "(  " + text + " AND (  contact_type = ? ))". sequence is read only
     * for logging. onlyPhoneFts is unboxed and must not be null.
     */
    private String buildWhereClause(String sequence, ContactType[] contactTypes, Boolean isFavorite, Boolean onlyPhoneFts)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:buildWhereClauseForGetBySearchTerm() invoked. Seq: " + sequence + ", Type: " + Arrays.toString(contactTypes) + ", favorite: " + isFavorite);
        // The outer parenthesis is closed at the end so the whole clause stays one unit if a
        // caller wraps it with further conditions.
        StringBuilder whereClause = new StringBuilder("(  ");

        whereClause.append(onlyPhoneFts ? ContactsDatabaseHelper.PERSONAL_DATA_SEARCH_SELECTION : " ( display_name LIKE ? ESCAPE '\\' OR display_name LIKE ? ESCAPE '\\' OR company LIKE ? ESCAPE '\\' OR job_title LIKE ? ESCAPE '\\' )");

        if (contactTypes != null)
        {
            for (int k = 0; k < contactTypes.length; k++)
            {
                if (k == 0)
                {
                    // The type tests get their own parenthesis so that "a OR b" stays inside the
                    // AND; without it the OR would bind looser and match any row of the later
                    // types.
                    whereClause.append(" AND ").append("(  ");
                    whereClause.append("contact_type = ? ");
                }
                else
                {
                    whereClause.append(" OR ");
                    whereClause.append("contact_type = ? ");
                }
            }

            whereClause.append(")");
        }

        if (isFavorite != null)
        {
            // Appended after the type group, so its placeholder always follows the type values,
            // matching buildSelectionArgs.
            whereClause.append(" AND ");
            whereClause.append("is_favorite = ? ");
        }

        whereClause.append(")");

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactsDatabaseImplementationSQL:buildWhereClauseForGetBySearchTerm() Res: " + whereClause);

        return whereClause.toString();
    }
}
