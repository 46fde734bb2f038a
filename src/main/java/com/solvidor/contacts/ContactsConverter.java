/*
 * Converts contact records between three forms: rows of an Android Cursor over the local contacts
 * table, the contacts2 Contact model, and the directory server's DirectoryResponse objects. Column
 * readers each look up one column by name and feed the cursor factories, which differ in how many
 * rows they consume: the current row only, every row for a single contact, or consecutive row
 * groups that each become one contact. convertToServerModel and convertToClientModel map server
 * labels to and from the contact type, favorite and bot flags, and split contact data into typed
 * addresses and mailing addresses. formatAddress flattens mailing addresses, and the last method
 * builds the favorites label payload.
 */
package com.solvidor.contacts;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.util.PhoneNumberSanitizer;
import app.util.StringUtils;

import com.solvidor.contacts.network.directory.DirectoryResponse;
import com.solvidor.contacts.network.directory.DirectoryResponse.Address;
import com.solvidor.contacts.network.directory.DirectoryResponse.MailingAddress;
import com.solvidor.contacts.network.directory.UpdateLabelsPayload;

import contacts2.Availability;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import contacts2.SyncState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsConverter {

    /**
     * Label strings exchanged with the server; toString returns the lowercase string, and the
     * label checks compare with equalsIgnoreCase, so "BOT" or "Cab" from the server still match.
     */
    public enum ContactLabel {
        CAB("cab"),
        BOT("bot"),
        FAVORITES("favorites");

        final String label;

        ContactLabel(String label) {
            this.label = label;
        }

        @NonNull
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Each column reader resolves the index by name on every call, so the cursor must contain
     * every named column that the calling factory reads.
     */
    private static String readId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("_id"));
    }

    private static String readFirstName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("first_name"));
    }

    private static String readLastName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("last_name"));
    }

    private static String readDisplayName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("display_name"));
    }

    private static String readLoginName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("login_name"));
    }

    private static String readLookupKey(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("lookup_key"));
    }

    private static String readDataItem(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("data_item"));
    }

    private static String readDataLabel(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("data_label"));
    }

    private static int readDataType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("data_type"));
    }

    private static String readProfilePicUrl(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("profile_pic_url"));
    }

    private static int readSyncStatus(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("sync_status"));
    }

    private static int readStatus(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("status"));
    }

    private static String readSystemIdentifier(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("system_identifier"));
    }

    /**
     * Only the stored integer 1 counts as true; 0, 2 or any other value gives false.
     */
    private static boolean readIsBot(Cursor cursor) {
        return (cursor.getInt(cursor.getColumnIndex("is_bot")) == 1);
    }

    private static boolean readIsFavorite(Cursor cursor) {
        return (cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
    }

    private static String readJobTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("job_title"));
    }

    /**
     * Builds the server label array in the fixed order cab, favorites, bot; e.g. a favorite
     * directory contact that is also a bot yields ["cab", "favorites", "bot"], while a plain
     * business contact that is neither yields an empty array.
     */
    private static String[] getLabels(Contact c) {
        List<String> labels = new ArrayList<>(2);
        if (ContactType.COMPANY_DIRECTORY_CONTACT == c.getContactType()) {
            labels.add(ContactLabel.CAB.toString());
        }
        if (c.isFavorite()) {
            labels.add(ContactLabel.FAVORITES.toString());
        }
        if (c.isBot()) {
            labels.add(ContactLabel.BOT.toString());
        }
        return labels.toArray(new String[0]);
    }

    private static String readCompany(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("company"));
    }

    private static String readContactHash(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("contact_hash"));
    }

    private static int readContactType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("contact_type"));
    }

    @NonNull
    private static String orEmpty(@Nullable final String value) {
        // Used in convertToClientModel so optional server names and titles reach the Contact as ""
        // instead of null.
        return null == value ? "" : value;
    }

    @Nullable
    private static ContactData readContactItem(Cursor cursor) {
        final String dataItem = readDataItem(cursor);
        final String dataLabel = readDataLabel(cursor);
        final int dataType = readDataType(cursor);
        final String systemIdentifier = readSystemIdentifier(cursor);
        return dataItem != null && dataLabel != null && dataType != 0 ? new ContactData(dataItem, ContactData.DataType.fromInt(dataType), dataLabel, systemIdentifier) : null;
    }

    /**
     * Creates a {@link Contact} with id, names and all {@link ContactData} items of the cursor's rows.
     *
     * @param cursor Cursor to read from.
     *
     * @return The contact, or null if the cursor is empty.
     */
    @Nullable
    public static Contact createContactWithPhonesFromCursor(@NonNull Cursor cursor) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "ContactsConverter:createContactWithPhonesFromCursor() invoked. Cursor: " + cursor);
        // moveToFirst rewinds, so reading starts at row 0 whatever the cursor's position; the
        // contact-level fields below come from that first row only.
        final boolean moveToFirst = cursor.moveToFirst();
        if (moveToFirst) {
            final String id = readId(cursor);
            final String firstName = readFirstName(cursor);
            final String lastName = readLastName(cursor);
            final String displayName = readDisplayName(cursor);
            final String lookupKey = readLookupKey(cursor);
            final int syncStatus = readSyncStatus(cursor);
            final int status = readStatus(cursor);
            final String company = readCompany(cursor);
            final String jobTitle = readJobTitle(cursor);
            final String loginName = readLoginName(cursor);
            final String contactHash = readContactHash(cursor);
            final int contactType = readContactType(cursor);
            final boolean isFavorite = readIsFavorite(cursor);
            final boolean isBot = readIsBot(cursor);
            final String profilePicUrl = readProfilePicUrl(cursor);
            ArrayList<ContactData> contactData = new ArrayList<>();
            // Every row, including the first, adds a data item when data_item is non-null; unlike
            // readContactItem, a null label or a type of 0 is still accepted. The cursor is left
            // after its last row.
            do {
                final String dataItem = readDataItem(cursor);
                if (dataItem != null) {
                    final String dataLabel = readDataLabel(cursor);
                    final int dataType = readDataType(cursor);
                    final String systemIdentifier = readSystemIdentifier(cursor);
                    contactData.add(new ContactData(dataItem, ContactData.DataType.fromInt(dataType), dataLabel, systemIdentifier));
                }
            } while (cursor.moveToNext());
            return new Contact(id, firstName, lastName, displayName, lookupKey, SyncState.fromInt(syncStatus), Availability.fromInt(status), loginName, contactHash, ContactType.fromInt(contactType), contactData, company, jobTitle, isFavorite, isBot, profilePicUrl);
        }
        return null;
    }

    /**
     * Creates a {@link Contact} from the current cursor row with at most that row's {@link ContactData} item.
     */
    @NonNull
    public static Contact createNumberBasedContactFromCursor(@NonNull Cursor cursor) {
        // Does not move the cursor; the caller must position it on the row to read, and no later
        // rows are consumed.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "ContactsConverter:createNumberBasedContactFromCursor() invoked. Cursor: " + cursor);
        final String id = readId(cursor);
        final String firstName = readFirstName(cursor);
        final String lastName = readLastName(cursor);
        final String displayName = readDisplayName(cursor);
        final String lookupKey = readLookupKey(cursor);
        final int syncStatus = readSyncStatus(cursor);
        final int status = readStatus(cursor);
        final String company = readCompany(cursor);
        final String jobTitle = readJobTitle(cursor);
        final String loginName = readLoginName(cursor);
        final String contactHash = readContactHash(cursor);
        final int contactType = readContactType(cursor);
        final boolean isFavorite = readIsFavorite(cursor);
        final boolean isBot = readIsBot(cursor);
        final String profilePicUrl = readProfilePicUrl(cursor);
        ArrayList<ContactData> contactData = new ArrayList<>();
        String dataItem = readDataItem(cursor);
        if (dataItem != null) {
            String dataLabel = readDataLabel(cursor);
            int dataType = readDataType(cursor);
            String systemIdentifier = readSystemIdentifier(cursor);
            contactData.add(new ContactData(dataItem, ContactData.DataType.fromInt(dataType), dataLabel, systemIdentifier));
        }
        return new Contact(id, firstName, lastName, displayName, lookupKey, SyncState.fromInt(syncStatus), Availability.fromInt(status), loginName, contactHash, ContactType.fromInt(contactType), contactData, company, jobTitle, isFavorite, isBot, profilePicUrl);
    }

    /**
     * Creates a {@link Contact} without {@link ContactData} from the current cursor row.
     *
     * @param cursor A cursor with contact values.
     *
     * @return The contact.
     */
    @NonNull
    public static Contact createContactFromCursor(Cursor cursor) {
        final String id = readId(cursor);
        final String firstName = readFirstName(cursor);
        final String lastName = readLastName(cursor);
        final String displayName = readDisplayName(cursor);
        final String lookupKey = readLookupKey(cursor);
        final int syncStatus = readSyncStatus(cursor);
        final int status = readStatus(cursor);
        final String company = readCompany(cursor);
        final String jobTitle = readJobTitle(cursor);
        final String loginName = readLoginName(cursor);
        final String contactHash = readContactHash(cursor);
        final int contactType = readContactType(cursor);
        final boolean isFavorite = readIsFavorite(cursor);
        final boolean isBot = readIsBot(cursor);
        final String profilePicUrl = readProfilePicUrl(cursor);
        // The data argument is null rather than an empty list.
        return new Contact(id, firstName, lastName, displayName, lookupKey, SyncState.fromInt(syncStatus), Availability.fromInt(status), loginName, contactHash, ContactType.fromInt(contactType), null, company, jobTitle, isFavorite, isBot, profilePicUrl);
    }


    /**
     * Should create a List of {@link Contact}s without {@link ContactData} from the given cursor.
     *
     * @param cursor A cursor with contact values.
     *
     * @return Contacts list. (Maybe empty)
     */
    @NonNull
    public static List<Contact> createContactsArrayListFromCursor(Cursor cursor) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "contactsConverter:createContactsArrayListFromCursor() Cursor: " + cursor);
        // A null cursor or one without rows gives an empty list; otherwise one Contact per row, so
        // a contact spread over several rows appears once per row.
        if ((null != cursor) && cursor.moveToFirst()) {
            final List<Contact> contacts = new ArrayList<>(cursor.getCount());
            do {
                final Contact contact = createContactFromCursor(cursor);
                contacts.add(contact);
            } while (cursor.moveToNext());
            return contacts;
        }
        return new ArrayList<>(0);
    }

    /**
     * Create a list of {@link Contact}s from the given cursor. Rows of the same contact must follow each other;
     * each row's data item is added to its contact.
     *
     * @param cursor Cursor to be read from
     *
     * @return A List of contacts
     */
    @NonNull
    public static List<Contact> createContactsListWithPhonesFromCursor(@NonNull Cursor cursor) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "ContactsConverter:createContactsListWithPhonesFromCursor() invoked. Cursor: " + cursor);
        List<Contact> contacts = new ArrayList<>();
        ArrayList<ContactData> contactDatas = null;
        // Tracks the id of the group being built; a differing id on the next row closes it.
        String currentId = "";
        // moveToNext advances from the cursor's current position, so a fresh cursor positioned
        // before its first row is read from row 0, while an already-moved cursor is read from the
        // following row on.
        while (cursor.moveToNext()) {
            final String id = readId(cursor);
            // A change of id starts a new contact; e.g. ids 7, 7, 9 give two contacts, the first
            // collecting up to two data items. Rows of one id that are not adjacent produce
            // separate contacts.
            if (!currentId.equals(id)) {
                contactDatas = new ArrayList<>();
                final String firstName = readFirstName(cursor);
                final String lastName = readLastName(cursor);
                final String displayName = readDisplayName(cursor);
                final String lookupKey = readLookupKey(cursor);
                final int syncStatus = readSyncStatus(cursor);
                final int status = readStatus(cursor);
                final String company = readCompany(cursor);
                final String jobTitle = readJobTitle(cursor);
                final String loginName = readLoginName(cursor);
                final String contactHash = readContactHash(cursor);
                final int contactType = readContactType(cursor);
                final boolean isFavorite = readIsFavorite(cursor);
                final boolean isBot = readIsBot(cursor);
                final String profilePicUrl = readProfilePicUrl(cursor);
                final ContactData contactData = readContactItem(cursor);

                if (null != contactData) {
                    contactDatas.add(contactData);
                }
                final Contact contact = new Contact(id, firstName, lastName, displayName, lookupKey, SyncState.fromInt(syncStatus), Availability.fromInt(status), loginName, contactHash, ContactType.fromInt(contactType), contactDatas, company, jobTitle, isFavorite, isBot, profilePicUrl);
                contacts.add(contact);
                currentId = id;
            } else {
                // Appends to the same list object that was passed to the most recently built
                // contact's constructor.
                final ContactData contactData = readContactItem(cursor);
                if (null != contactData) {
                    contactDatas.add(contactData);
                }
            }
        }
        return contacts;
    }

    private static boolean hasBotLabel(String[] labels) {
        if (null == labels || labels.length == 0) {
            return false;
        }
        for (String label : labels) {
            if (ContactLabel.BOT.toString().equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No labels, or no label equal to "cab" ignoring case, gives BUSINESS_CONTACT.
     */
    private static ContactType getContactType(String[] labels) {
        if (null == labels || labels.length == 0) {
            return ContactType.BUSINESS_CONTACT;
        }
        for (String label : labels) {
            if (ContactLabel.CAB.toString().equalsIgnoreCase(label)) {
                return ContactType.COMPANY_DIRECTORY_CONTACT;
            }
        }
        return ContactType.BUSINESS_CONTACT;
    }

    private static boolean hasFavoriteLabel(String[] labels) {
        if (null == labels || labels.length == 0) {
            return false;
        }
        for (String label : labels) {
            if (ContactLabel.FAVORITES.toString().equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Separators go only between non-empty parts; e.g. street1 "1 Main St", an empty street2 and
     * city "Springfield" give "1 Main St, Springfield".
     */
    private static void appendPart(StringBuilder sb, @Nullable String part) {
        if (!StringUtils.isEmpty(part)) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
    }

    /**
     * Converts the given address from server response to a human-readable form.
     *
     * @param mailingAddress Server address.
     *
     * @return Human-readable string.
     */
    public static String formatAddress(@NonNull final MailingAddress mailingAddress) {
        // Parts are joined in the order street1, street2, city, state, zip code, country; the
        // description is not included.
        final StringBuilder buffer = new StringBuilder();
        appendPart(buffer, mailingAddress.getStreet1());
        appendPart(buffer, mailingAddress.getStreet2());
        appendPart(buffer, mailingAddress.getCity());
        appendPart(buffer, mailingAddress.getState());
        appendPart(buffer, mailingAddress.getZipCode());
        appendPart(buffer, mailingAddress.getCountry());
        return buffer.toString();
    }

    /**
     * Converts the client model into the server models.
     *
     * @param contacts A list of contacts.
     *
     * @return List of server contacts.
     */
    @NonNull
    public static List<DirectoryResponse.Contact> convertToServerModel(@NonNull final List<Contact> contacts) {
        // Null or empty input returns a new empty list.
        if ((null == contacts) || (0 == contacts.size())) {
            return new ArrayList<>(0);
        }
        final List<DirectoryResponse.Contact> serversContact = new ArrayList<>(contacts.size());
        for (Contact contact : contacts) {
            final DirectoryResponse.Contact c = new DirectoryResponse.Contact();
            // The contact hash travels as the server cuid, which convertToClientModel reads back
            // into the contact hash.
            c.setCuid(contact.getContactHash());
            c.setDisplayName(contact.getDisplayName());
            c.setFirstName(contact.getFirstName());
            c.setLastName(contact.getLastName());
            c.setTitle(contact.getJobTitle());
            c.setOrganization(contact.getCompany());
            c.setLabels(getLabels(contact));
            final List<ContactData> contactsData = contact.getData();
            final List<DirectoryResponse.Address> addresses = new ArrayList<>();
            final List<DirectoryResponse.MailingAddress> mailingAddresses = new ArrayList<>();
            if (null != contactsData) {
                for (ContactData contactData : contactsData) {
                    // Every item that is not an Address goes to addresses, including types
                    // toServerAddress does not map, which yield an Address with no fields set.
                    if (ContactData.DataType.Address != contactData.getDataType()) {
                        addresses.add(toServerAddress(contactData));
                    } else {
                        mailingAddresses.add(toServerMailingAddress(contactData));
                    }
                }
            }
            // Both arrays are always set, possibly empty.
            c.setAddresses(addresses.toArray(new Address[0]));
            c.setMailingAddresses(mailingAddresses.toArray(new MailingAddress[0]));
            serversContact.add(c);
        }
        return serversContact;
    }

    /**
     * Returns a server address with given address data.
     */
    private static Address toServerAddress(ContactData address) {
        // Number items become type "tel" and Email items type "email", each carrying the label as
        // desc and the data as value; any other type leaves the Address unset.
        final Address serverAddress = new Address();
        switch (address.getDataType()) {
            case Number:
                serverAddress.setDesc(address.getDataLabel());
                serverAddress.setValue(address.getData());
                serverAddress.setType("tel");
                break;
            case Email:
                serverAddress.setDesc(address.getDataLabel());
                serverAddress.setValue(address.getData());
                serverAddress.setType("email");
                break;
            default:
                break;
        }
        return serverAddress;
    }

    private static MailingAddress toServerMailingAddress(ContactData address) {
        final MailingAddress mailingAddress = new MailingAddress();
        // The whole stored address string goes into street1 and the other parts are "", so
        // formatAddress on the returned object gives back that same string; e.g. "1 Main St,
        // Springfield" round-trips unchanged.
        mailingAddress.setStreet1(address.getData());
        mailingAddress.setDesc(address.getDataLabel());
        mailingAddress.setCity("");
        mailingAddress.setCountry("");
        mailingAddress.setStreet2("");
        mailingAddress.setState("");
        mailingAddress.setZipCode("");
        return mailingAddress;
    }

    /**
     * Converts the given server contacts to client contacts. Addresses of unsupported types are ignored.
     *
     * @param serverContacts Array of {@link DirectoryResponse.Contact}
     *
     * @return List of {@link Contact}
     */
    @NonNull
    public static List<Contact> convertToClientModel(@NonNull DirectoryResponse.Contact[] serverContacts) {
        // Uses a new default PhoneNumberSanitizer for this call.
        return ContactsConverter.convertToClientModel(serverContacts, new PhoneNumberSanitizer());
    }

    /**
     * Converts the given server contacts to client contacts. Addresses of unsupported types are ignored.
     *
     * @param serverContacts Array of {@link DirectoryResponse.Contact}
     * @param sanitizer       Sanitizer applied to phone numbers and extensions.
     *
     * @return List of {@link Contact}
     */
    @NonNull
    public static List<Contact> convertToClientModel(@NonNull DirectoryResponse.Contact[] serverContacts, final PhoneNumberSanitizer sanitizer) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "ContactsConverter:convertServerModelToClientModel() invoked.");
        if ((null == serverContacts) || (0 == serverContacts.length)) {
            return new ArrayList<>(0);
        }
        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.CONTACTS, "ContactsConverter:convertServerModelToClientModel() count=%d", serverContacts.length);
        ArrayList<ContactData> data;
        Contact contact;
        final List<Contact> contacts = new ArrayList<>(serverContacts.length);
        for (DirectoryResponse.Contact serverContact : serverContacts) {
            data = new ArrayList<>();
            if (null != serverContact.getAddresses()) {
                for (final Address address : serverContact.getAddresses()) {
                    // Address types are matched ignoring case and any other type is dropped. EXT
                    // and TEL both become sanitized Number items, but only EXT keeps the user key
                    // as system identifier; BOT keeps the raw value as both data and identifier,
                    // and EMAIL is stored unsanitized.
                    if (address.getType().equalsIgnoreCase("EXT")) {
                        data.add(new ContactData(sanitizer.sanitize(address.getValue()), ContactData.DataType.Number, address.getDesc(), address.getUserKey()));
                    } else if (address.getType().equalsIgnoreCase("TEL")) {
                        data.add(new ContactData(sanitizer.sanitize(address.getValue()), ContactData.DataType.Number, address.getDesc(), ""));
                    } else if (address.getType().equalsIgnoreCase("BOT")) {
                        data.add(new ContactData(address.getValue(), ContactData.DataType.BotNumber, address.getDesc(), address.getValue()));
                    } else if (address.getType().equalsIgnoreCase("EMAIL")) {
                        data.add(new ContactData(address.getValue(), ContactData.DataType.Email, address.getDesc(), ""));
                    }
                }
            }
            if (null != serverContact.getMailingAddresses()) {
                for (final DirectoryResponse.MailingAddress mailingAddress : serverContact.getMailingAddresses()) {
                    // Each mailing address is flattened with formatAddress into one Address item;
                    // a null description becomes "".
                    data.add(new ContactData(formatAddress(mailingAddress), ContactData.DataType.Address, mailingAddress.getDesc() == null ? "" : mailingAddress.getDesc(), ""));
                }
            }
            final ContactType contactType = getContactType(serverContact.getLabels());
            final boolean hasFavoriteLabel = hasFavoriteLabel(serverContact.getLabels());
            final boolean hasBotLabel = hasBotLabel(serverContact.getLabels());
            String pictureUrl = null;
            // Only the profilePicture entry is read from the profile map.
            if (null != serverContact.getProfile()) {
                // Only the profilePicture entry is used; with no profile the URL
                // stays null.
                pictureUrl = serverContact.getProfile().get("profilePicture");
            }

            // Server contacts get empty id, lookup key and login name, fixed SYNCED and
            // NOT_AVAILABLE states, and the cuid as contact hash; the cuid is passed through
            // orEmpty-free, so it can be null.
            contact = new Contact("",
                    orEmpty(serverContact.getFirstName()),
                    orEmpty(serverContact.getLastName()),
                    orEmpty(serverContact.getDisplayName()),
                    "",
                    SyncState.SYNCED,
                    Availability.NOT_AVAILABLE,
                    "",
                    serverContact.getCuid(),
                    contactType,
                    data,
                    orEmpty(serverContact.getOrganization()),
                    orEmpty(serverContact.getTitle()),
                    hasFavoriteLabel,
                    hasBotLabel,
                    pictureUrl);
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Creates a request payload with updated favorites and unfavorites.
     */
    public static UpdateLabelsPayload convertUpdatedFavoritesIntoRequestPayload(Collection<String> favoriteHashes, Collection<String> unfavoriteHashes) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "ContactsConverter:convertUpdatedFavoritesIntoRequestPayload() invoked. to fav: " + favoriteHashes + ", to unfav: " + unfavoriteHashes);
        // Favorite hashes are added before unfavorite hashes.
        UpdateLabelsPayload payload = new UpdateLabelsPayload();
        payload.addHashesToFavorite(favoriteHashes);
        payload.addHashesToUnfavorite(unfavoriteHashes);
        return payload;
    }

}
