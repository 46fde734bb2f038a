/*
 * Reads the device's native contacts through Android's ContactsContract provider and turns phone,
 * email, organization and postal-address rows into a map of Contact objects. fetchAll and
 * fetchByLookupKeys build four cursors (phones, emails, organization data, addresses) and hand
 * them to convertCursorsToMap. That method merges rows by lookup key into one Contact per key,
 * then optionally re-keys the map by a hash built from each finished contact. Keyed lookups split
 * the key list into parameter batches, run one query per batch through
 * NativeContactsResolver.queryWithPermission, and join the results with MergeCursor. The
 * conversion closes every cursor it receives and turns an IllegalStateException raised while
 * reading into NativeContactsDbChangedByAnotherProcessException.
 */
package com.solvidor.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.ContactsContract;

import androidx.annotation.VisibleForTesting;

import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.PhoneNumberSanitizer;
import app.util.StringUtils;
import contacts2.Availability;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import contacts2.SyncState;
import sqldb.SqlQueryTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-call state: every fetch builds fresh cursors and a fresh map, so the returned
 * Contact objects are not shared between calls.
 */
public class NativeContactsRetriever {

    /**
     * ContactType stamped on every Contact this class creates; the constructor rejects
     * COMPANY_DIRECTORY_CONTACT, so it is always a user-contact type.
     */
    private final ContactType typeToUse;

    private final NativeContactsResolver resolver;

    private final Context context;

    /**
     * When true, new contacts start with their lookup key as hash and the finished map is re-keyed
     * by Contact.buildKey(); when false, the hash stays the empty string and the map stays keyed
     * by lookup key.
     */
    private final boolean calcYourOwnHash;

    /**
     * Splits a list of lookup keys into ParameterBatch groups, each with its own placeholder
     * clause and argument array, so one IN query runs per batch.
     */
    private final SqlQueryTools sqlQueryTools;

    /**
     * Normalizes phone numbers before they are stored; a number that sanitizes to an empty string
     * is dropped instead of stored.
     */
    private final PhoneNumberSanitizer phoneFormatter;


    /**
     * Fails fast with IllegalArgumentException for the company-directory type, before any field is
     * set or any helper is built.
     */
    public NativeContactsRetriever(final Context context, final boolean calcYourOwnHash, final ContactType typeToUse) {
        if (ContactType.COMPANY_DIRECTORY_CONTACT == typeToUse) {
            throw new IllegalArgumentException("You cannot assign Company Directory type to contacts created by the user.");
        }
        this.calcYourOwnHash = calcYourOwnHash;
        this.typeToUse = typeToUse;
        // Keeps the application context rather than the caller's, so a long-lived retriever does
        // not hold on to a shorter-lived context such as an Activity; the resolver on the next
        // line still receives the context as passed.
        this.context = context.getApplicationContext();
        this.resolver = new NativeContactsResolver(context);
        this.sqlQueryTools = new SqlQueryTools();
        this.phoneFormatter = new PhoneNumberSanitizer();
    }


    /**
     * Makes up to four passes, one per cursor, skipping any cursor that is null. Each pass looks
     * up or creates a Contact by lookup key, so rows from all four sources land on the same
     * object. For example, key "k1" with two phone rows, one email row and one address row ends as
     * a single Contact holding two Number items, one Email item and one Address item. The phone
     * pass runs first, so when it creates the contact its trimmed display name fills both first
     * and last name; later passes only set the last name.
     */
    private Map<String, Contact> convertCursorsToMap(final Cursor contactsCursor, final Cursor emailsCursor, final Cursor jobCursor, final Cursor addressCursor) throws NativeContactsDbChangedByAnotherProcessException {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:convertNativeContactsCursorToMap() invoked. contacts cursor: " + contactsCursor + ", emails cursor: " + emailsCursor + ", job cursor: " + jobCursor + ", Addresses: " + addressCursor + ", Self: " + this.toString());

        // Resources are needed by the getTypeLabel calls below to turn numeric type codes into
        // readable labels.
        final Resources res = this.context.getResources();
        final Map<String, Contact> result = new HashMap<>();
        // The finally block closes all four cursors whether conversion succeeds or throws, so
        // callers must not reuse a cursor after passing it in.
        try {
            int displayNameColIndex;
            int dataColIndex;
            int typeColIndex;
            int contactIdColIndex;
            int lookupKeyColIndex;
            if (contactsCursor != null) {
                // moveToFirst returns false on an empty cursor, which skips the do-while entirely;
                // without this guard the first getString would run on an invalid position.
                if (contactsCursor.moveToFirst()) {
                    // Column indexes are resolved once per cursor rather than per row; they depend
                    // on the projection in getContactsCursorByLookupKeys, and a column missing
                    // from it gives -1.
                    displayNameColIndex = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    dataColIndex = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    typeColIndex = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int labelColIndex = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                    lookupKeyColIndex = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
                    do {
                        String dataValue = contactsCursor.getString(dataColIndex);
                        // Rows with an empty number are skipped before any contact is created, so
                        // this pass never makes a contact that has no number column value.
                        if (!StringUtils.isEmpty(dataValue)) {
                            String displayName = contactsCursor.getString(displayNameColIndex);
                            // Normalizes the display name to a trimmed, non-null string, so
                            // Contact never receives null for first or last name from this pass.
                            if (StringUtils.isEmpty(displayName)) {
                                displayName = "";
                            } else {
                                displayName = displayName.trim();
                            }
                            if (StringUtils.isEmpty(displayName)) {
                                displayName = "";
                            }
                            // For a custom type code the provider's label column supplies the
                            // text; for standard codes getTypeLabel returns the localized name for
                            // that code.
                            String type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, contactsCursor.getInt(typeColIndex), contactsCursor.getString(labelColIndex)).toString();
                            String lookupKey = contactsCursor.getString(lookupKeyColIndex);
                            // The map lookup, not the cursor's sort order, is what merges several
                            // phone rows of one contact, so merging still works when batched
                            // cursors are concatenated.
                            Contact contact = result.get(lookupKey);
                            if (contact == null) {
                                contact = new Contact(
                                        "",//id
                                        displayName,//firstName,
                                        "",//middleName,
                                        displayName,//lastName,
                                        lookupKey,//peerId.
                                        SyncState.NOT_SYNCED,//state
                                        Availability.NOT_AVAILABLE,//availability,
                                        "",//order,
                                        this.calcYourOwnHash ? lookupKey : "",//hash
                                        this.typeToUse,//type
                                        new ArrayList<>(),//data List
                                        "",
                                        ""
                                );
                                result.put(lookupKey, contact);
                            }
                            // Sanitizing happens after the contact is created, so a row whose
                            // number sanitizes to empty still leaves a contact in the map, just
                            // without that number.
                            dataValue = phoneFormatter.sanitize(dataValue);
                            if (!StringUtils.isEmpty(dataValue)) {
                                ContactData data = new ContactData(dataValue, ContactData.DataType.Number, type, "");
                                // containsData stops the same number being added twice, for
                                // example when a contact lists one number under two raw contacts.
                                if (!contact.containsData(data)) {
                                    contact.addData(data);
                                }
                            }
                        }
                    } while (contactsCursor.moveToNext());
                }
            }

            // The email pass reuses the Phone column constants; Phone.NUMBER names the same data1
            // column as Email.DATA in the email projection, so dataColIndex reads the email
            // address.
            if (emailsCursor != null) {
                if (emailsCursor.moveToFirst()) {
                    displayNameColIndex = emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    dataColIndex = emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    contactIdColIndex = emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
                    typeColIndex = emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    do {
                        String dataValue = emailsCursor.getString(dataColIndex);
                        String lookupKey = emailsCursor.getString(contactIdColIndex);
                        String displayName = emailsCursor.getString(displayNameColIndex);
                        String type = ContactsContract.CommonDataKinds.Email.getTypeLabel(res, emailsCursor.getInt(typeColIndex), emailsCursor.getString(typeColIndex)).toString();
                        Contact contact = result.get(lookupKey);
                        // Unlike the phone pass, the contact is created before the value is
                        // checked, so a row with an empty address still puts a contact with no
                        // email data into the map, and its display name is not trimmed.
                        if (contact == null) {
                            contact = new Contact(
                                    "",//id
                                    "",//firstName,
                                    "",//middleName,
                                    displayName,//lastName,
                                    lookupKey,//peerId.
                                    SyncState.NOT_SYNCED,//state
                                    Availability.NOT_AVAILABLE,//availability,
                                    "",//order,
                                    this.calcYourOwnHash ? lookupKey : "",//hash
                                    this.typeToUse,//type
                                    new ArrayList<>(),//data List
                                    "",
                                    ""
                            );
                            result.put(lookupKey, contact);
                        }
                        // Email values are trimmed but not otherwise normalized, so addresses
                        // differing only in letter case count as different data.
                        if (!StringUtils.isEmpty(dataValue)) {
                            dataValue = dataValue.trim();
                            ContactData data = new ContactData(dataValue, ContactData.DataType.Email, type, "");
                            if (!contact.containsData(data)) {
                                contact.addData(data);
                            }
                        }
                    } while (emailsCursor.moveToNext());
                }
            }

            // The organization cursor comes from the generic Data table and holds rows of every
            // MIME type, so each row is filtered by MIMETYPE below.
            if (jobCursor != null) {
                if (jobCursor.moveToFirst()) {
                    displayNameColIndex = jobCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    // COMPANY and TITLE are generic data columns, which on non-organization rows
                    // hold unrelated values; that is why the MIME type check at the inner if is
                    // required.
                    dataColIndex = jobCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);//Company Name
                    int jobTitleColIndex = jobCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);//Job Title
                    lookupKeyColIndex = jobCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
                    int mimeTypeColIndex = jobCursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                    do {
                        String mimeType = jobCursor.getString(mimeTypeColIndex);
                        String dataValue = jobCursor.getString(dataColIndex);
                        String lookupKey = jobCursor.getString(lookupKeyColIndex);
                        String jobTitle = jobCursor.getString(jobTitleColIndex);
                        Contact contact = result.get(lookupKey);
                        // A row is used only if at least one of company or title is non-null; the
                        // MIME check then keeps organization rows only, and a contact is created
                        // only for those.
                        if (dataValue != null || jobTitle != null) {
                            if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                                if (contact == null) {
                                    contact = new Contact(
                                            "",//id
                                            "",//firstName,
                                            "",//middleName,
                                            jobCursor.getString(displayNameColIndex),//lastName,
                                            lookupKey,//peerId.
                                            SyncState.NOT_SYNCED,//state
                                            Availability.NOT_AVAILABLE,//availability,
                                            "",//order,
                                            this.calcYourOwnHash ? lookupKey : "",//hash
                                            this.typeToUse,//type
                                            new ArrayList<>(),//data List
                                            "",
                                            ""
                                    );
                                    result.put(lookupKey, contact);
                                }
                                // Each organization row overwrites company and title, so when a
                                // contact has several organization rows the last non-empty value
                                // read wins.
                                if (!StringUtils.isEmpty(dataValue)) {
                                    contact.setCompany(dataValue);
                                }
                                if (!StringUtils.isEmpty(jobTitle)) {
                                    contact.setJobTitle(jobTitle);
                                }
                            }
                        }
                    } while (jobCursor.moveToNext());
                }
            }

            // The address pass ignores rows with an empty formatted address before creating any
            // contact, matching the phone pass rather than the email pass.
            if (addressCursor != null) {
                if (addressCursor.moveToFirst()) {
                    displayNameColIndex = addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME);
                    contactIdColIndex = addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY);
                    dataColIndex = addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);//Formatted Address
                    typeColIndex = addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);//Address Type
                    do {
                        String formattedAddress = addressCursor.getString(dataColIndex);
                        if (!StringUtils.isEmpty(formattedAddress)) {
                            formattedAddress = formattedAddress.trim();
                            String lookupKey = addressCursor.getString(contactIdColIndex);
                            if (!result.containsKey(lookupKey)) {
                                result.put(lookupKey, new Contact(
                                        "",//id
                                        "",//firstName,
                                        "",//middleName,
                                        addressCursor.getString(displayNameColIndex),//lastName,
                                        lookupKey,//peerId.
                                        SyncState.NOT_SYNCED,//state
                                        Availability.NOT_AVAILABLE,//availability,
                                        "",//order,
                                        this.calcYourOwnHash ? lookupKey : "",//hash
                                        this.typeToUse,//type
                                        new ArrayList<>(),//data List
                                        "",
                                        ""
                                ));
                            }
                            // The type label is built only after the contact is known to exist,
                            // and the contact is fetched again from the map because the put above
                            // does not keep a reference.
                            String type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(res, addressCursor.getInt(typeColIndex), addressCursor.getString(typeColIndex)).toString();
                            ContactData data = new ContactData(formattedAddress, ContactData.DataType.Address, type, "");
                            Contact contact = result.get(lookupKey);
                            // containsData keeps identical address strings with the same type from
                            // being stored twice on one contact.
                            if (!contact.containsData(data)) {
                                contact.addData(data);
                            }
                        }
                    } while (addressCursor.moveToNext());
                }
            }

            // Without own hashing the map is returned as built, keyed by lookup key, and each
            // contact's hash is the empty string.
            if (!this.calcYourOwnHash) {
                //Keyed by the lookup key.
                return result;
            }

            //Redo the hashing, build the new map.
            Map<String, Contact> finalResult = new HashMap<>(result.size());
            // buildKey runs only here, after all four passes, so the hash reflects every number,
            // email, address and company gathered for the contact.
            if (!result.isEmpty()) {
                for (Iterator<Map.Entry<String, Contact>> iterator = result.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, Contact> entry = iterator.next();
                    Contact contact = entry.getValue();
                    contact.setContactHash(contact.buildKey());
                    // If two contacts build the same key, the later put replaces the earlier one,
                    // and which survives depends on HashMap iteration order.
                    finalResult.put(contact.getContactHash(), contact);
                    // Removing each entry as it is moved empties the intermediate map while the
                    // new one fills, leaving only finalResult holding the contacts.
                    iterator.remove();
                }
            }
            return finalResult;
        } catch (IllegalStateException e) {
            Logger2 logger2 = LoggerProvider.getLogger();
            logger2.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:convertNativeContactsCursorsToMap() Another process modified the native contacts DB while we were iterating on it.");
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CONTACTS, "NativeContactsRetriever:convertNativeContactsCursorsToMap() ", e);
            throw new NativeContactsDbChangedByAnotherProcessException("Another process (app) changed Native Contacts DB. ", e, Thread.currentThread());
        } finally {
            // Each cursor is closed separately with its own null check, so a null cursor among the
            // four does not stop the others being closed.
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            if (emailsCursor != null) {
                emailsCursor.close();
            }
            if (jobCursor != null) {
                jobCursor.close();
            }
            if (addressCursor != null) {
                addressCursor.close();
            }
        }
    }


    /**
     * Builds the selection for one batch: with field "lookup" and a clause "(?,?)" the result is
     * "lookup IN (?,?)". A null clause gives a null selection, which the provider treats as no
     * filter.
     */
    private String createInClause(final String fieldName, final String lookupKeysPreparedStatementParametersClause) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:createInClause() invoked. Col: " + fieldName + ", Prepare: " + lookupKeysPreparedStatementParametersClause);
        if (lookupKeysPreparedStatementParametersClause != null) {
            return fieldName + " IN " + lookupKeysPreparedStatementParametersClause;
        } else {
            return null;
        }
    }


    /**
     * All four cursors are opened before conversion starts and are closed by convertCursorsToMap;
     * the result is keyed by lookup key or by built hash depending on calcYourOwnHash.
     */
    public Map<String, Contact> fetchAll() throws NativeContactsDbChangedByAnotherProcessException {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:fetchAll() invoked. Self " + this.toString());
        return this.convertCursorsToMap(this.getAllContactsCursor(), this.getAllEmailsCursor(), this.getAllJobTitleAndOrganizationCursor(), this.getAllAddressesCursor());
    }


    /**
     * A null or empty key list returns an empty, mutable map without touching the provider,
     * because a null batch list would mean fetch everything in the cursor getters.
     */
    public Map<String, Contact> fetchByLookupKeys(final List<String> lookupKeys) throws NativeContactsDbChangedByAnotherProcessException {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS,"NativeContactsRetriever:fetchByLookupKeys() invoked. Self: " + this.toString() + ", lookup keys: " + lookupKeys);

        if (lookupKeys != null && !lookupKeys.isEmpty()) {
            // The same batch list is reused for all four queries, so each data kind is filtered by
            // exactly the same lookup keys.
            final List<SqlQueryTools.ParameterBatch> valuesWrapper = sqlQueryTools.createParametersForInQuery(lookupKeys);
            return this.convertCursorsToMap(this.getContactsCursorByLookupKeys(valuesWrapper), this.getEmailsCursorByLookupKeys(valuesWrapper), this.getJobTitleAndOrganizationCursorByLookupKeys(valuesWrapper), this.getAddressesCursorByLookupKeys(valuesWrapper));
        }
        return new HashMap<>(0);
    }


    /**
     * A null batch list means no filter and returns every postal-address row. Otherwise one query
     * runs per batch, null cursors are dropped, and the rest are joined by MergeCursor; the method
     * returns null when no batch produced a cursor, which convertCursorsToMap skips.
     */
    @VisibleForTesting
    protected Cursor getAddressesCursorByLookupKeys(final List<SqlQueryTools.ParameterBatch> valuesWrapper) {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:getAddressesCursorFromNativeDbByLookupKeys() invoked. Pairs: " + valuesWrapper);

        final String[] projection = new String[] {
                ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE
        };

        if (valuesWrapper == null) {//all addresses
            return resolver.queryWithPermission(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, projection, null, null, null);
        } else {
            final int iterations = valuesWrapper.size();
            final List<Cursor> cursorList = new ArrayList<>(iterations);
            for (int i = 0; i < iterations; i++) {
                final SqlQueryTools.ParameterBatch pair = valuesWrapper.get(i);
                final String inClause = createInClause(ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY, pair.getClause());

                final Cursor cursor = resolver.queryWithPermission(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, projection, inClause, pair.getArgs(), null);
                if (cursor != null) {
                    cursorList.add(cursor);
                }
            }
            // MergeCursor reads the batch cursors one after another, so rows keep batch order
            // rather than any global order; toArray with an empty array sizes the result itself.
            return cursorList.isEmpty() ? null : new MergeCursor(cursorList.toArray(new Cursor[0]));
        }
    }


    /**
     * Passes null so the keyed query runs with no selection and returns every address row.
     */
    @VisibleForTesting
    protected Cursor getAllAddressesCursor() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS,"NativeContactsRetriever:getAllAddressesCursorFromNativeDb() invoked.");
        return this.getAddressesCursorByLookupKeys(null);
    }


    /**
     * Delegates with null, so the phone query runs unfiltered but still uses the lookup-key sort
     * order.
     */
    @VisibleForTesting
    protected Cursor getAllContactsCursor() {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:getAllContactsCursorFromNativeDb() invoked.");
        return this.getContactsCursorByLookupKeys(null);
    }


    /**
     * Delegates with null, giving every email row of every contact.
     */
    @VisibleForTesting
    protected Cursor getAllEmailsCursor() {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS,"NativeContactsRetriever:getAllEmailsCursorFromNativeDb() invoked.");
        return  this.getEmailsCursorByLookupKeys(null);
    }


    /**
     * Delegates with null; because the Data table query has no MIME filter, this returns every
     * data row of every contact, not only organization rows.
     */
    @VisibleForTesting
    protected Cursor getAllJobTitleAndOrganizationCursor() {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:getAllJobTitleAndOrganizationCursorFromNativeDb() invoked.");
        return this.getJobTitleAndOrganizationCursorByLookupKeys(null);
    }


    /**
     * Same batching scheme as the address getter, against the phone table. The projection supplies
     * every column the phone pass reads, plus IN_VISIBLE_GROUP, which the conversion does not
     * read.
     */
    @VisibleForTesting
    protected Cursor getContactsCursorByLookupKeys(final List<SqlQueryTools.ParameterBatch> valuesWrapper) {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:getAllContactsCursorFromNativeDb() invoked. Pairs: " + valuesWrapper);

        final String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP
        };
        // Sorts by lookup key, then name, then number; in keyed mode each batch is sorted on its
        // own and MergeCursor concatenates them, so the order holds only within a batch.
        final String sortOrder = String.format(" %1$s, %2$s, %3$s", ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER) ;

        if (valuesWrapper == null) {
            return resolver.queryWithPermission(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, sortOrder);
        } else {
            final int iterations = valuesWrapper.size();
            final List<Cursor> cursorList = new ArrayList<>(iterations);
            for (int i = 0; i < iterations; i++) {
                final SqlQueryTools.ParameterBatch pair = valuesWrapper.get(i);
                final String inClause = createInClause(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, pair.getClause());

                final Cursor cursor = resolver.queryWithPermission(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, inClause, pair.getArgs(), sortOrder);
                if (cursor != null) {
                    cursorList.add(cursor);
                }
            }
            return cursorList.isEmpty() ? null : new MergeCursor(cursorList.toArray(new Cursor[0]));
        }
    }


    /**
     * Same batching scheme against the email table; no sort order is given, so rows come in the
     * provider's default order.
     */
    @VisibleForTesting
    protected Cursor getEmailsCursorByLookupKeys(final List<SqlQueryTools.ParameterBatch> valuesWrapper) {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:getAllEmailsCursorFromNativeDb() invoked. Pairs: " + valuesWrapper);

        final String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.TYPE
        };

        if (valuesWrapper == null) {
            return resolver.queryWithPermission(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, null);
        } else {
            final int iterations = valuesWrapper.size();
            final List<Cursor> cursorList = new ArrayList<>(iterations);
            for (int i = 0; i < iterations; i++) {
                final SqlQueryTools.ParameterBatch pair = valuesWrapper.get(i);
                final String inClause = createInClause(ContactsContract.CommonDataKinds.Email.LOOKUP_KEY, pair.getClause());

                final Cursor cursor = resolver.queryWithPermission(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, inClause, pair.getArgs(), null);
                if (cursor != null) {
                    cursorList.add(cursor);
                }
            }
            return cursorList.isEmpty() ? null : new MergeCursor(cursorList.toArray(new Cursor[0]));
        }
    }


    /**
     * Queries the generic Data table, where only rows whose MIMETYPE is the organization type
     * carry company and title; the caller filters by MIME type. Unlike the other getters, it moves
     * the returned cursor to its first row, and the conversion then calls moveToFirst again.
     */
    @VisibleForTesting
    protected Cursor getJobTitleAndOrganizationCursorByLookupKeys(final List<SqlQueryTools.ParameterBatch> valuesWrapper) {
        Logger2 logger2 = LoggerProvider.getLogger();
        logger2.logDebugMessage(LogCategory.CONTACTS, "NativeContactsRetriever:getAllJobTitleAndOrganizationCursorFromNativeDb() invoked. Pairs: " + valuesWrapper);

        final String[] projection = new String[] {
                ContactsContract.Data.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Organization.COMPANY,//Data.DATA1
                ContactsContract.CommonDataKinds.Organization.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Organization.TITLE,//Data.DATA4
                ContactsContract.CommonDataKinds.Organization.MIMETYPE
        };
        Cursor cursor;
        if (valuesWrapper == null) {
            cursor = resolver.queryWithPermission(ContactsContract.Data.CONTENT_URI, projection, null, null, null);
        } else {
            final int iterations = valuesWrapper.size();
            final List<Cursor> cursorList = new ArrayList<>(iterations);
            for (int i = 0; i < iterations; i++) {
                final SqlQueryTools.ParameterBatch pair = valuesWrapper.get(i);
                final String inClause = createInClause(ContactsContract.Data.LOOKUP_KEY, pair.getClause());

                final Cursor internalCursor = resolver.queryWithPermission(ContactsContract.Data.CONTENT_URI, projection, inClause, pair.getArgs(), null);
                if (internalCursor != null) {
                    cursorList.add(internalCursor);
                }
            }
            cursor = cursorList.isEmpty() ? null : new MergeCursor(cursorList.toArray(new Cursor[0]));
        }
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }


    /**
     * Used by the debug log messages to identify the instance; the query helper and the phone
     * formatter are left out of the text.
     */
    @Override
    public String toString() {
        return "NativeContactsRetriever{" +
                "calcYourOwnHash=" + calcYourOwnHash +
                ", typeToUse=" + typeToUse +
                ", context=" + context +
                ", resolver=" + resolver +
                '}';
    }
}
