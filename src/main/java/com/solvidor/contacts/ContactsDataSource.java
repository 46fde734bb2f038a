package com.solvidor.contacts;

import android.database.Cursor;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;

public interface ContactsDataSource {
    /**
     * @return A cursor containing the contacts and their corresponding data item
     */
    Cursor queryContactsForDisplay();

    /**
     * @return A cursor containing all contacts that match the search criteria
     */
    Cursor queryContactsBySearch(String search);

    /**
     * @return A cursor containing all contacts that match the search criteria (by number)
     */
    Cursor queryContactsByNumber(String number);

    /**
     * @return A cursor containing all summary information of contacts in the Contacts table
     */
    Cursor queryAllContacts();

    /**
     * @return A cursor containing all summary information of favourite contacts in the Contacts table
     */
    Cursor queryFavoriteContacts();

    /**
     * @param contactType - the type of the contacts to be fetched
     * @return A cursor with all contacts of a certain type
     */
    Cursor queryContactsByTypeAndName(final ContactData.DataType contactType,
                                      final String phoneNumber,
                                      final Integer ownBotPropertyFromConfig);

    /**
     * Returns a count rather than a cursor. It takes the DataType enum, whereas
     * queryContactsByKinds and queryContactsByDataType take a String type code.
     */
    int countContactsByType(final ContactData.DataType dataType);

    Cursor queryContactsByDisplayName(String name);

    /**
     * @return All contacts with company name
     */
    Cursor queryCompanyContacts();

    /**
     * @return Cursor for Business contacts
     */
    Cursor queryBusinessContacts();

    Cursor queryContactDataItems();

    /**
     * @param contactType - the type of the contacts to be fetched
     * @return A cursor with all contacts of a certain type
     */
    Cursor queryContactsByTypeAndSearch(final ContactData.DataType contactType,
                                        final String boundedSearchPhrase,
                                        final Integer ownBotPropertyFromConfig,
                                        final boolean shouldSearchOwn);

    /**
     * @param contactType - the type of the contacts to be fetched
     * @return A cursor with all contacts of a certain type
     */
    Cursor queryContactsByTypeAndKey(final ContactData.DataType contactType,
                                     final String boundedSearchPhrase);

    Cursor queryContactsByJobTitle(final String search);

    /**
     * @return A single contact given by its id if it exists.
     */
    Contact findContactById(String id);

    /**
     * @return A single contact given by its phone number if it exists.
     */
    Contact findContactByPhone(String phone);

    /**
     * @return A single contact given by its key if it exists.
     */
    Contact findContactByKey(final String key);

    Cursor queryUnsyncedContacts();

    Cursor queryDeletedContacts();

    /**
     * Deletes all contacts from the database.
     */
    void clearContacts();

    Cursor queryAllContactSummaries();

    /**
     * @return Cursor of all contacts of the given company name
     */
    Cursor queryContactsByCompany(final String search);

    Cursor queryDataItemsForSync();

    /**
     * @return Cursor for contacts of the given kinds
     */
    Cursor queryContactsByKinds(String dataType,
                                ContactType[] contactTypeFlags,
                                final Boolean sortDescending,
                                final Boolean isUserSearch);

    /**
     * @return Cursor for all contacts of the given data type
     */
    Cursor queryContactsByDataType(String typeCode, int dtmfData);

    /**
     * typeCode is an int here but a String in queryContactsByDataType. The search string comes
     * first.
     */
    Cursor queryContactsByTypeCode(String search, int typeCode);

    Cursor queryContactsByDataItem(final String search);

    /**
     * @return A cursor containing all the contacts with the given status
     */
    Cursor queryContactsByStatus(String status, Boolean descending);

    Cursor queryContactsByLookupKey(String key);

    Cursor queryContactsByHash(String hash);

    Cursor queryContactsBySystemIdentifier(String systemIdentifier);

    /**
     * @return A cursor containing the id and the contact hash of all contacts in the Contacts table
     */
    Cursor queryContactHashes();

    /**
     * sortDescending is a primitive here. queryContactsByKinds and queryContactsByLoginName take a
     * boxed Boolean, which can also be null.
     */
    Cursor queryActiveContacts(boolean sortDescending);

    /**
     * @return A Cursor that contains the information for the current user
     */
    @Nullable
    Cursor queryOwnContact();

    /**
     * @return A cursor containing all matching contacts by login name
     */
    Cursor queryContactsByLoginName(String search, Boolean sortDescending);

    /**
     * Insert a list of contacts into the Contacts table.
     */
    void insertContacts(List<Contact> contacts);

    /**
     * @param contactsToDelete contacts to be deleted
     * @param contactsToAdd    contacts to be added to the db
     */
    void replaceContacts(Collection<Contact> contactsToDelete, Collection<Contact> contactsToAdd);

    /**
     * @param contacts to be deleted
     */
    void deleteContacts(Collection<Contact> contacts);

    /**
     * Fetches the contacts with the given ids from the database.
     *
     * @param contactIds The unique ids of the contacts
     * @return The contacts with the given ids
     */
    List<Contact> findContactsByIds(Collection<String> contactIds);

    /**
     * Updates a list of contacts in the db.
     *
     * @param contacts The contacts to update.
     */
    void updateContacts(List<Contact> contacts);

    Cursor queryContactsByAccount(String account);

    /**
     * All three flags are primitives, so every call fixes the deleted, favorite and bot state
     * together.
     */
    Cursor queryContactsWithFlags(String account, boolean isDeleted, boolean isFavorite, boolean isBot);

    /**
     * isUserSearch is a boxed Boolean, so implementations must cope with null.
     */
    Cursor queryContactsByBotFlag(Boolean isUserSearch);

    Cursor queryContactsByName(String search);
}
