/*
 * Reader is a read-only facade over the contacts store. It builds one SqliteContactsDatabase from
 * the application context and keeps it as its data source. Most methods write a debug log line and
 * hand their arguments to a single data source query, returning its Cursor, Contact or list. A few
 * choose between queries: empty search text falls back to an unfiltered listing. The name, company
 * or job searches scoped to one contact type all go through getBySearchTerm with a one-element
 * ContactType array. Only the two getFirst methods close the cursors they open; every other Cursor
 * is returned open, so closing it is the caller's job.
 */
package com.solvidor.contacts;

import android.content.Context;
import android.database.Cursor;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;

import java.util.Collection;
import java.util.List;

/**
 * The only state is the data source, so a result depends only on the arguments and the database
 * contents. Reader adds no caching or filtering of its own.
 */
public class Reader {

    /**
     * Set once in the constructor and not reassigned in this class. Every query goes through it.
     */
    private ContactsDataSource dataSource;

    public Reader(Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:Reader() invoked. ");
        context.getApplicationContext().getSharedPreferences("companyDirctorySyncAdapter", Context.MODE_PRIVATE);
        // The application context is passed on, not the Context given, so the data source does not
        // keep a short-lived context such as an Activity.
        this.dataSource = new SqliteContactsDatabase(context.getApplicationContext());
    }

    /**
     * Unlike the other methods, this writes no log line. It returns the data source's count
     * unchanged.
     */
    public int countContactsByDataType(ContactData.DataType dataType) {
        return this.dataSource.countContactsByType(dataType);
    }

    public Cursor getAllColumnEmptyCursor() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getEmptyAllColumnCursor() invoked.");
        return this.dataSource.getAllColumnEmptyCursor();
    }

    public Cursor getAllContacts() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getAllContacts() invoked. ");
        return this.dataSource.getAllContacts();
    }

    public Cursor getAllContactsFavoritesFirst() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getAllContacts() invoked. ");
        return this.dataSource.getAllContactsFavoritesFirst();
    }

    public Cursor getAllContactsNumberBasedFavoritesFirst() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getAllContactsNumberBasedFavoritesFirst() invoked.");
        return this.dataSource.getAllContactsNumberBasedFavoritesFirst();
    }

    /**
     * Delegates to getExtensions. The method names differ, but no filtering or mapping happens in
     * between.
     */
    public Cursor getAllExtensions() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getAllExtensions() invoked. ");
        return this.dataSource.getExtensions();
    }

    /**
     * Passes true as the favorite flag. No method here asks for the non-favorite set through this
     * query.
     */
    public Cursor getAllFavorites() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getFavorites() invoked.");
        return this.dataSource.getByFavoriteFlag(true);
    }

    /**
     * The boxed flag goes on unchanged, null included. Reader supplies no default for it.
     */
    public Cursor getBusinessAddressBookContacts(Boolean bool) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getBusinessAddressBookContacts() invoked. groupContacts: " + bool);
        return this.dataSource.getBusinessAddressBookContacts(bool);
    }

    public Cursor getBusinessAddressBookContactsFavoritesFirst() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getBusinessAddressBookContactsFavoritesFirst() invoked. ");
        return this.dataSource.getBusinessAddressBookContactsFavoritesFirst();
    }

    public Cursor getBusinessContactsByNameOrCompanyOrJobTitleOrNumberThatStartsWith(String seq, boolean groupResults) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getBusinessContactsByNameOrCompanyOrJobTitleOrNumberThatStartsWith() invoked. sequence: " + seq + " groupResults: "+groupResults);
        // An empty sequence falls back to getBusinessAddressBookContacts with the same grouping flag. Only
        // a non-empty sequence goes to getBusinessContactsByNameOrCompanyOrJobTitleOrNumberThatStartsWith.
        return StringUtils.isEmpty(seq) ? this.dataSource.getBusinessAddressBookContacts(groupResults) : this.dataSource.getBusinessContactsByNameOrCompanyOrJobTitleOrNumberThatStartsWith(seq, groupResults);
    }

    /**
     * Example: ("ann", true) becomes getBySearchTerm("ann", [BUSINESS_CONTACT], null, true). Every
     * shown caller of getBySearchTerm passes null for isFav.
     */
    public Cursor getBusinessContactsByNameOrCompanyOrJobTitleThatStartsWith(String seq, boolean groupResults) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getBusinessContactsByNameOrCompanyOrJobTitleThatStartsWith() invoked. sequence: " + seq);
        return getBySearchTerm(seq, new ContactType[]{ContactType.BUSINESS_CONTACT}, null, groupResults);
    }

    /**
     * This is the shared entry for type-scoped searches. filter is an array, so string
     * concatenation logs its identity string, not the types it holds.
     */
    public Cursor getBySearchTerm(String query, ContactType[] filter, Boolean isFav, boolean groupResults) {
        LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.CONTACTS, "Reader:getBySearchTerm() Seq: " + query + ", Type: " + filter + ", isFavorite: " + isFav, ", groupResults: "+groupResults);
        return this.dataSource.getBySearchTerm(query, filter, isFav, groupResults);
    }

    public Cursor getCompanyAndCloudContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(String searchQuery) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyAndCloudContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains() searchQuery: " + searchQuery);
        return this.dataSource.getCompanyAndCloudContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(searchQuery);
    }

    /**
     * Delegates to queryCompanyContacts. The favorites-first ordering comes from that query, not
     * from any sorting in Reader.
     */
    public Cursor getCompanyAndCloudContactsFavoritesFirst() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyAndCloudContactsFavoritesFirst() invoked.");
        return this.dataSource.queryCompanyContacts();
    }

    /**
     * This and the favorites-first variant below each map to their own data source query. They
     * differ only in the method called.
     */
    public Cursor getCompanyContactsWithData() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyContactsWithData() invoked. ");
        return this.dataSource.getCompanyContactsWithData();
    }

    public Cursor getCompanyContactsWithDataFavoritesFirst() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyContactsWithDataFavoritesFirst() invoked. ");
        return this.dataSource.getCompanyContactsWithDataFavoritesFirst();
    }

    /**
     * The name goes on unchanged, with no empty check. An empty value is not redirected here,
     * unlike the search methods that use StringUtils.isEmpty.
     */
    public Cursor getCompanyContactsWithDataStartsWith(String displayName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyContactsWithDataStartsWith() displayName: " + displayName + "  invoked. ");
        return this.dataSource.getCompanyContactsWithDataStartsWith(displayName);
    }

    public Cursor getCompanyDirectoryContacts() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyDirectoryContacts() invoked. ");
        return this.dataSource.getCompanyDirectoryContacts();
    }

    /**
     * Example: ("bo", false) becomes getBySearchTerm("bo", [COMPANY_DIRECTORY_CONTACT], null,
     * false).
     */
    public Cursor getCompanyDirectoryContactsByNameCompanyOrJobThatStartsWith(String name, boolean groupResults) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyDirectoryContactsByNameCompanyOrJobThatStartsWith() name: " + name);
        return getBySearchTerm(name, new ContactType[]{ContactType.COMPANY_DIRECTORY_CONTACT}, null, groupResults);
    }

    public Cursor getCompanyDirectoryContactsByNameOrNumberBased(String displayName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyDirectoryContactsByNameOrNumberBased() searchQuery: " + displayName);
        // An empty name switches to getCompanyDirectoryContactsNumberBased. Only a non-empty name is used as the
        // getCompanyDirectoryContactsByNameOrExtensionNumberBased argument.
        return StringUtils.isEmpty(displayName) ? dataSource.getCompanyDirectoryContactsNumberBased() : dataSource.getCompanyDirectoryContactsByNameOrExtensionNumberBased(displayName);
    }

    /**
     * No grouping flag is taken or passed for this name-prefix query.
     */
    public Cursor getCompanyDirectoryContactsByNameThatStartsWith(String name) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getCompanyDirectoryContactsByNameThatStartsWith() name: " + name);
        return this.dataSource.getCompanyDirectoryContactsByNameThatStartsWith(name);
    }

    /**
     * Whatever the data source returns, null included, is handed back unchecked.
     */
    public Contact getContactByContactHash(String contactHash) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactByContactHash() contact id: " + contactHash);
        return this.dataSource.getContactByContactHash(contactHash);
    }

    public Contact getContactByLookupID(String lookupKey) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactByLookupID() lookup: " + lookupKey);
        return this.dataSource.getContactByLookupKey(lookupKey);
    }

    /**
     * Unlike the other lookups, the log line leaves out the identifier.
     */
    public Contact getContactBySystemIdentifier(String systemIdentifier) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactBySystemIdentifier() ");
        return this.dataSource.getContactBySystemIdentifier(systemIdentifier);
    }

    public Cursor getContactNumbersByNameCompanyOrJobThatStartsWith(String searchQuery) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactNumbersByNameCompanyOrJobThatStartsWith() searchQuery: " + searchQuery);
        // An empty query reuses getAllContactsNumberBasedFavoritesFirst, which also writes its own
        // debug line. A non-empty query goes to getContactNumbersByNameCompanyOrJobThatStartsWith.
        return StringUtils.isEmpty(searchQuery) ? getAllContactsNumberBasedFavoritesFirst() : this.dataSource.getContactNumbersByNameCompanyOrJobThatStartsWith(searchQuery);
    }

    /**
     * Returns a Cursor with no row limit. getFirstContactByCallerId below uses the limited variant
     * instead.
     */
    public Cursor getContactsByCallerID(String str) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByCallerID() caller id: " + str);
        return this.dataSource.getContactByCallerID(str);
    }

    /**
     * The whole collection is written into the log through its toString, so a large collection
     * gives a long log line.
     */
    public List<Contact> getContactsByContactHashes(Collection<String> collection) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByContactHashes() invoked. contact ids: " + collection);
        return this.dataSource.getContactsByContactHashes(collection);
    }

    /**
     * The arguments are reordered: the data source receives the data type first and the search
     * text second.
     */
    public Cursor getContactsByDataTypeAndNameJobTitleOrCompanyThatStartWith(String str, ContactData.DataType dataType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByDataTypeAndNameJobTitleOrCompanyThatStartWith() seq: " + str + " data type: " + dataType);
        return this.dataSource.queryContactsByTypeAndKey(dataType, str);
    }

    /**
     * Passing null as the type filter sets no ContactType restriction here, unlike the type-scoped
     * wrappers that pass a one-element array.
     */
    public Cursor getContactsByNameCompanyOrJobThatStartWith(String str, boolean groupResults) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByNameCompanyOrJobThatStartWith() name: " + str);
        return getBySearchTerm(str, null, null, groupResults);
    }

    /**
     * The third flag is false here, while
     * getNonCompanyContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains passes true. The
     * second flag carries isCallButton here but is always false there.
     */
    public Cursor getContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(String searchQuery, boolean isCallButton, boolean groupResults) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByNameCompanyOrJobThatStartWithOrNumberThatContain() searchQuery: " + searchQuery);
        return this.dataSource.queryContactsWithFlags(searchQuery, isCallButton, false, groupResults);
    }

    public Cursor getContactsByNameThatStartWith(String str) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByNameThatStartWith() name: " + str);
        return this.dataSource.queryContactsByName(str);
    }

    /**
     * Calls queryContactsByNumber. The prefix variant below calls
     * getContactsByPhoneNumberThatStartsWith instead.
     */
    public Cursor getContactsByPhoneNumber(String str) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByPhoneNumber() phone num: " + str);
        return this.dataSource.queryContactsByNumber(str);
    }

    public Cursor getContactsByPhoneNumberThatStartsWith(String str) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByPhoneNumberThatStartsWith() phone num: " + str);
        return this.dataSource.getContactsByPhoneNumberThatStartsWith(str);
    }

    /**
     * limit is a boxed Integer and goes on as given, null included. The order is type, term,
     * limit.
     */
    public Cursor getContactsWithSpecificDataTypeByNameOrCompanyFts(String searchTerm, ContactData.DataType dataType, Integer limit) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsWithSpecificDataTypeByNameOrCompanyFts() Search term: " + searchTerm + ", Data type: " + dataType);
        return this.dataSource.queryContactsByTypeAndName(dataType, searchTerm, limit);
    }

    /**
     * Asks for at most one row and returns the contact converted from it directly. It does not
     * repeat the lookup by hash that getFirstContactByPhoneNumber does.
     */
    public Contact getFirstContactByCallerId(String id) {
        // The cursor is declared outside the try so the finally block can close it.
        Cursor cursor = null;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getFirstContactByCallerId() caller id: " + id);

        try {
            cursor = this.dataSource.getContactByCallerIDLimitBy(id, 1);
            Contact contact = null;

            List<Contact> contacts;
            // The null check comes first, so the converter never receives a null cursor. Example:
            // no matching row gives an empty list, contact stays null, and null is returned.
            if (cursor != null && (contacts = ContactsConverter.createContactsListWithPhonesFromCursor(cursor)) != null && !contacts.isEmpty()) {
                contact = contacts.get(0);
            }

            return contact;
        } finally {
            // Closing here also covers a converter that throws, so the cursor is not left open.
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * This takes two steps. The first cursor row only supplies a contact hash, and the contact is
     * then fetched again through getContactByContactHash. The contact built from the cursor is never
     * returned itself, and the result is null if either step finds nothing.
     */
    public Contact getFirstContactByPhoneNumber(String str) {
        Cursor cursor = null;
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getFirstContactByPhoneNumber() phone num: " + str);

        try {
            // A limit of 1 means at most one row is converted, and only its contact hash is used
            // below.
            cursor = this.dataSource.getContactsByPhoneNumberLimitBy(str, 1);
            Contact contact = null;
            Contact contactWithDetailData = null;
            List<Contact> contacts;
            if (cursor != null && (contacts = ContactsConverter.createContactsListWithPhonesFromCursor(cursor)) != null && !contacts.isEmpty()) {
                contact = contacts.get(0);
            }
            // Without this guard, getContactHash would be called on null when the cursor had no
            // rows.
            if (contact != null) {
                contactWithDetailData = this.dataSource.getContactByContactHash(contact.getContactHash());
            }
            return contactWithDetailData;
        } finally {
            // The cursor is closed here even when getContactByContactHash throws.
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Returns every native contact with no search or grouping.
     */
    public Cursor getNativeContacts() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getNativeContacts() invoked. ");
        return this.dataSource.getNativeContacts();
    }

    /**
     * Example: ("li", true) becomes getBySearchTerm("li", [NATIVE_CONTACT], null, true).
     */
    public Cursor getNativeContactsByNameCompanyOrJobThatStartsWith(String name, boolean groupResults) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getNativeContactsByNameCompanyOrJobThatStartsWith() name: " + name);
        return getBySearchTerm(name, new ContactType[]{ContactType.NATIVE_CONTACT}, null, groupResults);
    }

    public Cursor getNativeContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(String sequence, boolean groupResults) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getNativeContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains() Seq: " + sequence + " groupResults: "+groupResults);
        // An empty sequence calls getNativeContacts, which takes no grouping flag, so groupResults
        // is dropped in that case.
        return StringUtils.isEmpty(sequence) ? this.dataSource.getNativeContacts() : this.dataSource.getNativeContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(sequence, groupResults);
    }

    /**
     * Prefix search by name only. It takes no grouping flag, unlike the name, company or job
     * variant above.
     */
    public Cursor getNativeContactsByNameThatStartsWith(String name) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getNativeContactsByNameThatStartsWith() name: " + name);
        return this.dataSource.getNativeContactsByNameThatStartsWith(name);
    }

    public Cursor getNonCompanyContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(String sequence, boolean groupResults) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByNameCompanyOrJobThatStartWithOrNumberThatContain() searchQuery: " + sequence);
        // The first flag is fixed at false, so callers cannot set the call-button mode through
        // this method.
        return dataSource.queryContactsWithFlags(sequence, false, true, groupResults);
    }

    /**
     * This overload adds a limit and grouping. The data source receives the type first, then
     * the name, then the limit.
     */
    public Cursor getContactsByDataTypeAndNameJobTitleOrCompanyThatStartWith(String name, ContactData.DataType dataType, Integer limit, boolean groupResults) {
        // The log line matches the two-argument overload and leaves out limit and groupResults.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "Reader:getContactsByDataTypeAndNameJobTitleOrCompanyThatStartWith() seq: " + name + " data type: " + dataType);
        // Unlike the two-argument overload, this calls queryContactsByTypeAndSearch rather than
        // queryContactsByTypeAndKey.
        return this.dataSource.queryContactsByTypeAndSearch(dataType, name, limit, groupResults);
    }
}
