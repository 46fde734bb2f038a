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
     * @return An empty cursor with all the contact columns
     */
    Cursor getAllColumnEmptyCursor();

    /**
     * @return A cursor containing all contacts that match the search criteria
     */
    Cursor getContactsByPhoneNumberThatStartsWith(String search);

    /**
     * @return A cursor containing all contacts that match the search criteria (by number)
     */
    Cursor queryContactsByNumber(String number);

    /**
     * @return A cursor of the company directory contacts with their numbers, bots and favorites first
     */
    Cursor getCompanyContactsWithDataFavoritesFirst();

    /**
     * @return A cursor containing all summary information of company directory contacts in the Contacts table
     */
    Cursor getCompanyDirectoryContacts();

    /**
     * @param contactType - the type of the contacts to be fetched
     * @return A cursor with all contacts of a certain type
     */
    Cursor queryContactsByTypeAndName(final ContactData.DataType contactType,
                                      final String term,
                                      final Integer limit);

    /**
     * Returns a count rather than a cursor: the number of data items of the given DataType.
     */
    int countContactsByType(final ContactData.DataType dataType);

    Cursor getContactByCallerID(String callerId);

    /**
     * @return All contacts with company name
     */
    Cursor queryCompanyContacts();

    /**
     * @return Cursor of the contact hash and number of each company directory number
     */
    Cursor getExtensions();

    Cursor getAllContacts();

    /**
     * @param contactType - the type of the contacts to be fetched
     * @return A cursor with all contacts of a certain type
     */
    Cursor queryContactsByTypeAndSearch(final ContactData.DataType contactType,
                                        final String boundedSearchPhrase,
                                        final Integer limit,
                                        final boolean groupById);

    /**
     * @param contactType - the type of the contacts to be fetched
     * @return A cursor with all contacts of a certain type
     */
    Cursor queryContactsByTypeAndKey(final ContactData.DataType contactType,
                                     final String boundedSearchPhrase);

    Cursor getCompanyDirectoryContactsByNameOrExtensionNumberBased(final String search);

    /**
     * @return A single contact given by its system identifier if it exists.
     */
    Contact getContactBySystemIdentifier(String systemIdentifier);

    /**
     * @return A single contact given by its lookup key if it exists.
     */
    Contact getContactByLookupKey(String lookupKey);

    /**
     * @return A single contact given by its contact hash if it exists.
     */
    Contact getContactByContactHash(final String contactHash);

    Cursor getAllContactsFavoritesFirst();

    Cursor getCompanyDirectoryContactsNumberBased();

    /**
     * Deletes all contacts from the database.
     */
    void clearContacts();

    Cursor getAllContactsNumberBasedFavoritesFirst();

    /**
     * @return Cursor of the company directory contacts whose name starts with the given text
     */
    Cursor getCompanyContactsWithDataStartsWith(final String search);

    Cursor getCompanyContactsWithData();

    /**
     * @return Cursor for contacts of the given kinds
     */
    Cursor getBySearchTerm(String sequence,
                           ContactType[] contactTypes,
                           final Boolean isFavorite,
                           final Boolean groupById);

    /**
     * @return Cursor for the contacts of the given caller id, at most limit rows
     */
    Cursor getContactByCallerIDLimitBy(String callerId, int limit);

    /**
     * @return Cursor for the contacts of the given phone number, at most limit rows
     */
    Cursor getContactsByPhoneNumberLimitBy(String phoneNumber, int limit);

    Cursor getNativeContactsByNameThatStartsWith(final String search);

    /**
     * @return A cursor containing all the business contacts that match the search
     */
    Cursor getBusinessContactsByNameOrCompanyOrJobTitleOrNumberThatStartsWith(String search, Boolean groupById);

    Cursor getContactNumbersByNameCompanyOrJobThatStartsWith(String search);

    Cursor getCompanyDirectoryContactsByNameThatStartsWith(String name);

    Cursor queryContactsBySystemIdentifier(String systemIdentifier);

    /**
     * @return A cursor containing all summary information of native contacts in the Contacts table
     */
    Cursor getNativeContacts();

    /**
     * isFavorite is a primitive here. getBySearchTerm takes it as a
     * boxed Boolean, which can also be null.
     */
    Cursor getByFavoriteFlag(boolean isFavorite);

    /**
     * @return A Cursor that contains all business contacts, bots and favorites first
     */
    @Nullable
    Cursor getBusinessAddressBookContactsFavoritesFirst();

    /**
     * @return A cursor containing all matching native contacts
     */
    Cursor getNativeContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(String search, Boolean groupById);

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
    void deleteContactsByContactHashes(Collection<Contact> contacts);

    /**
     * Fetches the contacts with the given ids from the database.
     *
     * @param contactIds The unique ids of the contacts
     * @return The contacts with the given ids
     */
    List<Contact> getContactsByContactHashes(Collection<String> contactIds);

    /**
     * Deletes the stored contacts that match the given ones.
     *
     * @param contacts The contacts to delete.
     */
    void deleteContacts(List<Contact> contacts);

    Cursor getCompanyAndCloudContactsByNameCompanyOrJobThatStartsWithOrNumberThatContains(String search);

    /**
     * All three flags are primitives, so every call fixes the phone-numbers-only, exclude-company
     * and group-by-id flags together.
     */
    Cursor queryContactsWithFlags(String search, boolean phoneNumbersOnly, boolean excludeCompanyContacts, boolean groupById);

    /**
     * groupById is a boxed Boolean, so implementations must cope with null.
     */
    Cursor getBusinessAddressBookContacts(Boolean groupById);

    Cursor queryContactsByName(String search);
}
