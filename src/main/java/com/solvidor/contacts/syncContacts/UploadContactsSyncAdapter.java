/*
 * Collects contacts to add, update and delete on the server, turns them into one address-book
 * update request and reports the outcome on the app event bus. Callers queue work through the add
 * methods, through lookup keys or through the upload-all flag. sync then runs
 * handleNativeContacts, createUpdateAddressBookPayload and updateAddressBook in that order. The
 * pending lists are instance state shared by those steps and are emptied only by clear(), never by
 * sync itself. Each sync that completes, or that hits the native-database exception, posts one
 * UploadContactsSyncAdapterNotification carrying this adapter's udid.
 */
package com.solvidor.contacts.syncContacts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvidor.contacts.ContactsConverter;
import com.solvidor.contacts.NativeContactsDbChangedByAnotherProcessException;
import com.solvidor.contacts.NativeContactsRetriever;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.Writer;
import com.solvidor.contacts.network.ContactsNetworkServices;
import com.solvidor.contacts.network.directory.DirectoryResponse;
import com.solvidor.contacts.network.directory.UpdateAddressBookPayload;
import com.solvidor.contacts.network.directory.UpdateAddressBookResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import contacts2.Contact;
import contacts2.ContactType;
import app.events.AppSingleton;
import app.account.InfrastructureManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import retrofit2.Response;
import contacts.sync.SyncAdapter;
import validation.VersionUtils;

public class UploadContactsSyncAdapter extends SyncAdapter
{
    /**
     * Posted after an upload attempt. Carries the result and, if the upload succeeded, the cuids
     * of the uploaded contacts.
     *
     * equals/hashCode only compare the sync adapter UDID and the success flag.
     */
    public static class UploadContactsSyncAdapterNotification
    {
        private final String syncAdapterUdid;
        private final boolean success;
        /**
         * Null when the notification reports a failure, because sync passes null on every failure
         * path.
         */
        private final List<String> uploadedCuids;

        /**
         * @param syncAdapterUdid - the UDID of the sync adapter which produced these upload
         *                        contacts
         * @param success - whether the upload succeeded or failed
         * @param uploadedCuids - the cuids associated with the uploaded contacts
         */
        public UploadContactsSyncAdapterNotification(final String syncAdapterUdid, final boolean success, final List<String> uploadedCuids)
        {
            this.syncAdapterUdid = syncAdapterUdid;
            this.success = success;
            this.uploadedCuids = uploadedCuids;
        }

        /**
         * Returns an identifier for the sync adapter which produced this notification.
         */
        public String getUdid()
        {
            return this.syncAdapterUdid;
        }

        /**
         * Returns the cuids of the contacts uploaded by this sync adapter, or null if the upload
         * failed.
         */
        public List<String> getCuids()
        {
            return this.uploadedCuids;
        }

        /**
         * Returns true if the upload was successful or false if the upload failed.
         */
        public boolean getSuccess()
        {
            return this.success;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses an exact class match, so an instance of a subclass is never equal to this type.
            if (o == null || UploadContactsSyncAdapterNotification.class != o.getClass()) return false;
            UploadContactsSyncAdapterNotification that = (UploadContactsSyncAdapterNotification) o;
            return success == that.success &&
                    syncAdapterUdid.equals(that.syncAdapterUdid);
        }

        @Override
        public int hashCode() {
            // Combines only the two fields that equals compares, so equal notifications get equal
            // hashes; for example a udid with hash h and success true gives 31 * h + 1.
            int result = syncAdapterUdid.hashCode();
            result = 31 * result + (success ? 1 : 0);
            return result;
        }

        @Override
        public String toString()
        {
            return "UploadContactsSyncAdapterNotification{" +
                    "syncAdapterUdid='" + syncAdapterUdid + '\'' +
                    ", success=" + success +
                    '}';
        }
    }

    /**
     * Contacts sent as additions; sync also appends the native contacts it fetches here.
     */
    private final List<Contact> contactsToAdd;
    /**
     * Contacts sent for deletion; while the payload is built, this list is extended with the
     * contacts found by their stored hashes.
     */
    private final List<Contact> contactsToDelete;
    private final List<Contact> contactsToUpdate;
    /**
     * Contact hashes that the Reader resolves to contacts, which are then appended to
     * contactsToDelete when the payload is built.
     */
    private final List<String> contactHashesToDelete;
    /**
     * Read by handleNativeContacts only while uploadAllNativeContacts is false.
     */
    private final List<String> nativeLookupKeysToUpload;
    /**
     * When true, sync fetches every native contact and ignores the lookup-key list.
     */
    private boolean uploadAllNativeContacts;
    /**
     * Built for ContactType.BUSINESS_CONTACT; it is the source of the native contacts added during
     * sync.
     */
    private final NativeContactsRetriever nativeContacts;
    /**
     * Identifies this adapter in every posted notification and in the state log.
     */
    private final String udid;
    private final Reader nativeContactsReader;

    /**
     * Starts with empty lists and the upload-all flag off, so everything sent comes either from
     * later add calls or from the native fetch in sync.
     */
    public UploadContactsSyncAdapter(@NonNull final String udid, @NonNull final Context context)
    {
        this.udid = udid;
        this.contactsToAdd = new ArrayList<>();
        this.contactsToDelete = new ArrayList<>();
        this.contactsToUpdate = new ArrayList<>();
        this.nativeLookupKeysToUpload = new ArrayList<>();
        this.uploadAllNativeContacts = false;
        this.contactHashesToDelete = new ArrayList<>();
        this.nativeContacts =  new NativeContactsRetriever(context, false, ContactType.BUSINESS_CONTACT);
        this.nativeContactsReader = new Reader(context);
    }

    /**
     * Builds the request body from the three pending lists. The delete list is extended from the
     * stored hashes first, so that lookup has to run before the delete conversion. Each list is
     * converted to server contacts and copied into an array, and an empty list gives an empty
     * array rather than null.
     */
    private UpdateAddressBookPayload createUpdateAddressBookPayload()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:createUpdateAddressBookPayload() invoked. " + describeState());
        updateContactsToDelete();
        final List<DirectoryResponse.Contact> addContacts = ContactsConverter.convertToServerModel(contactsToAdd);
        final List<DirectoryResponse.Contact> updateContacts = ContactsConverter.convertToServerModel(contactsToUpdate);
        final List<DirectoryResponse.Contact> deleteContacts = ContactsConverter.convertToServerModel(contactsToDelete);
        UpdateAddressBookPayload payload = new UpdateAddressBookPayload();
        payload.setAdd_contacts(addContacts.toArray(new DirectoryResponse.Contact[0]));
        payload.setUpdate_contacts(updateContacts.toArray(new DirectoryResponse.Contact[0]));
        payload.setDelete_contacts(deleteContacts.toArray(new DirectoryResponse.Contact[0]));
        return payload;
    }

    /**
     * Produces the text "bearer " followed by the current account's access token, which is read
     * again on every call.
     */
    private String buildBearerHeader()
    {
        return String.format("bearer %s", InfrastructureManager.getInstance().getAccountData().getAccessToken());
    }

    /**
     * Keeps the array order and one entry per contact, so three added contacts give a list of
     * three cuids, including any null cuid a contact carries.
     */
    private List<String> extractCuids(final DirectoryResponse.Contact[] addedContacts)
    {
        final List<String> cuids = new ArrayList<>(addedContacts.length);
        for (final DirectoryResponse.Contact contact : addedContacts)
        {
            cuids.add(contact.getCuid());
        }
        return cuids;
    }

    /**
     * Summary appended to debug logs; it reports counts and the flag only, not contact contents.
     */
    private String describeState()
    {
        return "Udid: " + this.udid + ", Contacts to add size: " + this.contactsToAdd.size()
                + ", Contacts to update size: " + this.contactsToUpdate.size() +
                ", Contacts to delete size: " + this.contactsToDelete.size() +
                ", Upload all native contacts: " + this.uploadAllNativeContacts +
                ", Native contacts to upload size: " + this.nativeLookupKeysToUpload.size();
    }

    /**
     * The server call uses the account id as the user key.
     */
    private String getUserKey()
    {
        return InfrastructureManager.getInstance().getAccountData().getAccountId();
    }

    /**
     * Adds native contacts through addContactsToAdd, so each fetched contact gets a new random
     * contact hash. The upload-all flag decides whether everything is fetched or only the queued
     * lookup keys. A database change made by another process surfaces as the checked exception
     * that sync catches.
     */
    private void handleNativeContacts() throws NativeContactsDbChangedByAnotherProcessException {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:handleNativeContacts() invoked. " + describeState());
        if (uploadAllNativeContacts)
        {
            addContactsToAdd(this.nativeContacts.fetchAll().values());
        }
        else
        {
            addContactsToAdd(this.nativeContacts.fetchByLookupKeys(this.nativeLookupKeysToUpload).values());
        }
    }

    /**
     * Runs the call synchronously on the calling thread and turns its outcome into a boolean. It
     * returns true only for a successful HTTP status, and false for an error status or for any
     * thrown exception.
     */
    private boolean updateAddressBook(final String accessToken, final String userKey, final UpdateAddressBookPayload payload)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:updateAddressBook() " +
                "userKey: " + userKey + ", payload: " + payload);
        try
        {
            final Response<UpdateAddressBookResponse> response = ContactsNetworkServices.getUCaaSNetworkService().updateAddressBook(accessToken, userKey, payload, VersionUtils.getVersion()).execute();
            // Statuses outside 200 to 299 land here; the error body, if present, is read into the
            // log message before the method returns false.
            if (!response.isSuccessful())
            {
                String errorResponse = "";
                if (response.errorBody() != null)
                {
                    try
                    {
                        errorResponse = ", response " + response.errorBody().string();
                    }
                    // Without the error body the failure is still logged and reported below
                    catch (final IOException ignored){}
                }
                LoggerProvider.getLogger().logError(LogCategory.CONTACTS, "UploadContactsSyncAdapter:updateAddressBook() error code: " + response.code() + errorResponse);
                return false;
            }
            // A successful status counts as success even when the body is null, because the body
            // is only logged.
            final UpdateAddressBookResponse updateAddressBookResponse = response.body();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:updateAddressBook() success. Response is: " + updateAddressBookResponse);
            return true;
        }
        // Any exception is reported as a failed upload.
        catch (final Exception e)
        {
            final String errorMessage = "UploadContactsSyncAdapter:updateAddressBook() user key: " + userKey;
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CONTACTS, errorMessage, e);
            return false;
        }
    }

    /**
     * Resolves the queued contact hashes to stored contacts through the Reader and appends
     * whatever it returns; a null result adds nothing.
     */
    private void updateContactsToDelete()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:updateContactsToDelete() " +
                "number of contacts added: " + this.contactHashesToDelete.size());
        addContactsToDelete(this.nativeContactsReader.getContactsByContactHashes(contactHashesToDelete));
    }

    // Methods for adding items to upload.

    /**
     * Adds a contact to add.
     * @param contact
     */
    public void addContactToAdd(@NonNull Contact contact) {
        // Unlike addContactsToAdd, this keeps the contact's existing contact hash.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:addContactToAdd() invoked. Contact: " + contact);
        this.contactsToAdd.add(contact);
    }

    /**
     * Adds a contact to delete.
     * @param contact
     */
    public void addContactToDelete(@NonNull final Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:addContactToDelete() invoked. Contact: " + contact);
        this.contactsToDelete.add(contact);
    }

    /**
     * Adds a contact to update.
     * @param contact
     */
    public void addContactToUpdate(@NonNull final Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:addContactToUpdate() invoked. Contact: " + contact);
        this.contactsToUpdate.add(contact);
    }

    /**
     * Adds a collection of {@link Contact} objects to be uploaded to the server.
     *
     * Each contact is given a newly generated contact hash.
     */
    public void addContactsToAdd(@Nullable final Collection<Contact> contacts)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:addContactsToAdd() Contacts: " + contacts);
        if (contacts == null)
        {
            return;
        }
        for (final Contact contact : contacts)
        {
            // Overwrites any existing hash, so the same contact added twice gets two different
            // hashes and appears twice in the list.
            contact.setContactHash(UUID.randomUUID().toString());
            this.contactsToAdd.add(contact);
        }
    }

    /**
     * Adds a collection of contacts objects to be deleted from the server.
     * @param contacts
     */
    public void addContactsToDelete(@Nullable final Collection<Contact> contacts)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:addContactsToDelete() Contacts size: " + (contacts != null ? contacts.size() : "null"));
        if (contacts != null)
        {
            // Duplicates are kept; nothing is checked against contacts already queued.
            this.contactsToDelete.addAll(contacts);
        }
    }

    /**
     * Adds a lookup key to upload to the server.
     * @param lookupKey
     */
    public void addNativeLookupKeyToUpload(@NonNull final String lookupKey) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:addNativeLookupKeyToUpload() invoked. lookup key: " + lookupKey);
        // Keys accumulate, duplicates included, until clear(); they are read only while the
        // upload-all flag is false.
        this.nativeLookupKeysToUpload.add(lookupKey);
    }

    /**
     * Adds a collection of lookup keys to upload to the server.
     * @param lookupKeys
     */
    public void addNativeLookupKeysToUpload(@Nullable final Collection<String> lookupKeys)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:addNativeLookupKeysToUpload() invoked. lookup keys size: " + (lookupKeys != null ? lookupKeys.size() : "null"));
        if (lookupKeys != null)
        {
            // Appends the keys as given, so a key already queued is fetched through a list that
            // holds it twice.
            this.nativeLookupKeysToUpload.addAll(lookupKeys);
        }
    }

    /**
     * Clears all the contacts and lookup keys to upload.
     */
    public void clear()
    {
        // Leaves uploadAllNativeContacts unchanged, so if it was set, a later sync still fetches
        // all native contacts.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:clear() invoked.");
        this.contactsToAdd.clear();
        this.contactsToUpdate.clear();
        this.contactsToDelete.clear();
        this.nativeLookupKeysToUpload.clear();
        this.contactHashesToDelete.clear();
    }

    /**
     * Sets whether all native contacts should be uploaded.
     *
     * @param uploadAllNativeContacts
     */
    public void setUploadAllNativeContacts(final boolean uploadAllNativeContacts)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:setUploadAllNativeContacts() invoked. input: " + uploadAllNativeContacts);
        this.uploadAllNativeContacts = uploadAllNativeContacts;
    }

    // Sync adapter methods.

    /**
     * Only logs the current state.
     */
    @Override
    public void reset(Writer writer)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:reset() invoked. Writer: " + writer + describeState());
    }

    /**
     * Uploads the pending contacts to the server and posts an
     * {@link UploadContactsSyncAdapterNotification} with the result.
     */
    @Override
    public void sync(final Writer writer)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CONTACTS, "UploadContactsSyncAdapter:sync() invoked. Writer: " + writer + describeState());
        boolean success;
        try
        {
            // Must run before the payload is built, because it appends the fetched native contacts
            // to contactsToAdd.
            this.handleNativeContacts();
            final UpdateAddressBookPayload payload = this.createUpdateAddressBookPayload();
            final String userKey = getUserKey();
            // updateAddressBook turns request errors into false. Any other exception thrown in
            // this block, except the native-database one, is not caught here and posts no
            // notification.
            success = this.updateAddressBook(buildBearerHeader(), userKey, payload);
            if (success)
            {
                // The cuids come from the add array that was sent, not from the server response.
                final List<String> uploadedCuids = extractCuids(payload.getAdd_contacts());
                AppSingleton.getInstance().getBus().post(new UploadContactsSyncAdapterNotification(udid, true, uploadedCuids));
            }
            else
            {
                // A failed upload carries null instead of a cuid list, so subscribers must check
                // getSuccess before calling getCuids.
                AppSingleton.getInstance().getBus().post(new UploadContactsSyncAdapterNotification(udid, false, null));
            }
        }
        catch (final NativeContactsDbChangedByAnotherProcessException e)
        {
            // Reached when the native fetch fails because another process changed the contacts
            // database; nothing is uploaded and a failure notification is posted.
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CONTACTS,
                    "UploadContactsSyncAdapter:sync() ", e);
            AppSingleton.getInstance().getBus().post(
                    new UploadContactsSyncAdapterNotification(udid, false, null));
        }
    }
}
