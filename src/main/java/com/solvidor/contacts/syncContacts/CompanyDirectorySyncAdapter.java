/*
 * Pulls the company directory through a shared CompanyDirectorySyncManager and mirrors it into the
 * local contact store, then fetches bot contacts in a separate directory call. sync() stores the
 * Writer and starts the paged sync. Each received bulk of pages is merged into one
 * DirectoryResponse and passed to processDirectoryResponse, which replaces contacts whose hashes
 * are already stored, removes those listed as deletions, and refreshes the stored business-contact
 * count. A successful finish leads to finishSync, which decides whether bots still need fetching,
 * and outcomes are posted on the app bus as CompanyDirectorySyncAdapterNotification events tagged
 * with this instance's UUID.
 */
package com.solvidor.contacts.syncContacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.account.InfrastructureManager;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.sync.SyncManagerListener;
import app.util.StringUtils;

import com.solvidor.contacts.ContactsConverter;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.Writer;
import com.solvidor.contacts.network.ContactsNetworkAPI;
import com.solvidor.contacts.network.ContactsNetworkServices;
import com.solvidor.contacts.network.directory.DirectoryResponse;
import com.solvidor.contacts.network.directory.pagedDirectoryResponse.DirectoryPageResponse;

import contacts.sync.CompanyDirectorySyncManager;
import contacts.sync.SyncAdapter;

import contacts2.Contact;

import validation.VersionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

public class CompanyDirectorySyncAdapter extends SyncAdapter {
    /**
     * Static, so every instance shares one manager. Only a constructor call that finds it null
     * creates it, using that instance's preferences, and later instances reuse it; tests can set
     * it directly.
     */
    @VisibleForTesting
    protected static CompanyDirectorySyncManager syncManager;

    /**
     * Set only in sync(), and writeToDb writes through it, so directory processing must not run
     * before sync() has been called.
     */
    private Writer writer;
    private Reader reader;
    /**
     * Tags every notification this adapter posts, so subscribers can tell which adapter reported.
     */
    private String syncAdapterUuid;

    private String prefsFileName = "companyDirctorySyncAdapter";
    /**
     * Holds the last-modified, bot-sync, profile-picture and business-count values; when this
     * instance creates the sync manager, the same object is handed to it.
     */
    private SharedPreferences preferences;

    public CompanyDirectorySyncAdapter(Context context, Reader reader) {
        this(context, reader, UUID.randomUUID().toString());
    }

    /**
     * A null or empty uuid is replaced by a random one, so syncAdapterUuid is never empty.
     */
    public CompanyDirectorySyncAdapter(Context context, Reader reader, String uuid) {
        this.reader = reader;
        this.preferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        syncAdapterUuid = StringUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid;
        syncManager = syncManager == null ? new CompanyDirectorySyncManager(preferences) : syncManager;
    }

    /**
     * Null or empty input yields a fresh empty ArrayList without querying the reader; otherwise
     * the array entries are looked up as contact hashes.
     */
    private List<Contact> findContactsByHashes(String[] contactHashesStrings) {
        List<Contact> res;

        if (contactHashesStrings == null || contactHashesStrings.length == 0) {
            res = loadContactsByHashes(new ArrayList<>(0));
        } else {
            res = loadContactsByHashes(Arrays.asList(contactHashesStrings));
        }

        return res;
    }

    /**
     * Returns one hash per contact, in the same order, so duplicate contacts give duplicate
     * hashes.
     */
    private List<String> extractContactsHashes(List<Contact> contacts) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:extractContactsHashes() invoked. Contacts size: " + contacts.size());
        List<String> strings = new ArrayList<>(contacts.size());
        for (Contact contact : contacts) {
            strings.add(contact.getContactHash());
        }
        return strings;
    }

    private void getCompanyDirectory(final boolean firstSync) {

        // True on the first run because the picture flag defaults to true: last-modified is
        // cleared once and the flag is switched off. A stored "0" also forces the clear.
        if ("0".equals(getLastModified()) || isProfilePictureFirstSync()) {
            setLastModified(null);
            setProfilePictureFirstSync(false);
        }

        // A failure while processing a bulk is caught inside the listener and reported as a failed
        // notification rather than thrown to the sync manager.
        syncManager.syncSynchronously(new SyncManagerListener<DirectoryPageResponse>() {
            @Override
            public void onBulkReceived(List<DirectoryPageResponse> contactsPaged) {
                try {
                    // All pages of the bulk are combined into a single response before any
                    // database write.
                    DirectoryResponse directoryResponse = CompanyDirectorySyncManager.toDirectoryResponse(contactsPaged);
                    processDirectoryResponse(directoryResponse, null);

                    AppSingleton.getInstance().getBus().post(new CompanyDirectorySyncAdapterNotification(syncAdapterUuid, true, true));
                } catch (Exception e) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:getCompanyDirectory() Self: " + toString(), e);
                    AppSingleton.getInstance().getBus().post(new CompanyDirectorySyncAdapterNotification(syncAdapterUuid, false, true));
                }
            }

            @Override
            public void onSyncFinished(SyncResult syncResult) {
                // Only ERROR and SUCCESSFUL are handled; any other result posts nothing and skips
                // finishSync.
                if (syncResult == SyncResult.ERROR) {
                    AppSingleton.getInstance().getBus().post(new CompanyDirectorySyncAdapterNotification(syncAdapterUuid, false, true));
                } else if (syncResult == SyncResult.SUCCESSFUL) {
                    finishSync(firstSync);
                }
            }
        });
    }

    /**
     * Returns true only when the bot request succeeds and its contacts are processed. An error
     * status or any exception returns false, after logging the error body when it can be read.
     */
    private boolean getCompanyDirectoryBots(String accessToken, String orgUuid) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:getCompanyDirectoryBots() invoked. Access Token: " + (accessToken != null ? "<redacted>" : null) + ", User Key: " + orgUuid + ", self: " + this.toString());
        boolean res = true;

        try {
            ContactsNetworkAPI uCaaSNetworkService = ContactsNetworkServices.getUCaaSNetworkService();
            // Only the bearer header, version, organisation id and the upper-cased BOT label are
            // passed; the other filters are null.
            Call<DirectoryResponse> directoryEndpoint = uCaaSNetworkService.directory(String.format("bearer %s", accessToken), VersionUtils.getVersion(), orgUuid, null, null, null, null, null, ContactsConverter.ContactLabel.BOT.toString().toUpperCase(Locale.US));

            Response<DirectoryResponse> botsResponse = directoryEndpoint.execute();
            if (botsResponse.isSuccessful()) {
                processDirectoryResponse(botsResponse.body(), ContactsConverter.ContactLabel.BOT.toString().toUpperCase(Locale.US));
            } else {
                String bodyErrorString = "";
                if (botsResponse.errorBody() != null) {
                    try {
                        bodyErrorString = ", response " + botsResponse.errorBody().string();
                    } catch (IOException ignored) {

                    }
                }

                LoggerProvider.getLogger().logError(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:getCompanyDirectoryBots() directory error code: " + botsResponse.code() + bodyErrorString);
                // Returns directly, so the closing debug log is skipped on an error status.
                return false;
            }
        } catch (Exception e) {
            res = false;
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:getCompanyDirectoryBots() Self: " + this.toString(), e);
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:getCompanyDirectoryBots() res is: " + res + ", self: " + this.toString());

        return res;
    }

    /**
     * Avoids a reader query for null or empty input; the empty list returned is a new, growable
     * ArrayList.
     */
    private List<Contact> loadContactsByHashes(Collection<String> contactsHashes) {
        List<Contact> res;
        if (contactsHashes == null || contactsHashes.isEmpty()) {
            res = new ArrayList<>(0);
        } else {
            res = reader.getContactsByContactHashes(contactsHashes);
        }
        return res;
    }

    /**
     * Defaults: last-modified "1", bot sync not completed, profile-picture first sync true.
     */
    private String getLastModified() {
        return preferences.getString("PREF_COMPANY_LAST_MODIFIED", "1");
    }

    private boolean isBotSyncCompleted() {
        return preferences.getBoolean("PREF_BOT_SYNC_COMPLETED", false);
    }

    private boolean isProfilePictureFirstSync() {
        return preferences.getBoolean("PROFILE_PICTURE_FIRST_SYNC", true);
    }

    /**
     * Example: response contacts A and B with B already stored, plus one deletion D stored
     * locally, give the delete list [D, B] and the insert list [A, B], so B is replaced through
     * deleteThenInsertSync.
     */
    private void processDirectoryResponse(DirectoryResponse directoryResponse, @Nullable String contactType) {
        List<Contact> contactsToWrite = ContactsConverter.convertToClientModel(directoryResponse.getContacts());
        List<Contact> contactsToDeleteByHashes = loadContactsByHashes(extractContactsHashes(contactsToWrite));
        // Deletion entries are matched against contact hashes, and the stored matches from the
        // previous line are appended to this list, which is the one written.
        List<Contact> contactsToDeleteByCuids = findContactsByHashes(directoryResponse.getDeletions());
        contactsToDeleteByCuids.addAll(contactsToDeleteByHashes);
        writeToDb(contactsToDeleteByCuids, contactsToWrite);
        updateNumberOfBusinessContacts();
    }

    /**
     * Passing null removes the key, so the next getLastModified returns its default "1".
     */
    private void setLastModified(String lastModified) {
        preferences.edit().putString("PREF_COMPANY_LAST_MODIFIED", lastModified).apply();
    }

    private void setBotSyncCompleted() {
        preferences.edit().putBoolean("PREF_BOT_SYNC_COMPLETED", true).apply();
    }

    private void setProfilePictureFirstSync(boolean isProfilePictureFirstSync) {
        preferences.edit().putBoolean("PROFILE_PICTURE_FIRST_SYNC", isProfilePictureFirstSync).apply();
    }

    /**
     * On the first directory sync, bots are only marked completed, with no bot request. On later
     * syncs, bots are fetched while the flag is unset, and a failed fetch leaves it unset so the
     * next successful sync tries again.
     */
    private void finishSync(boolean firstSync) {
        if (firstSync) {
            setBotSyncCompleted();
        } else if (!isBotSyncCompleted() && getCompanyDirectoryBots(InfrastructureManager.getInstance().getAccountData().getAccessToken(), InfrastructureManager.getInstance().getAccountData().getAccountId())) {
            AppSingleton.getInstance().getBus().post(new CompanyDirectorySyncAdapterNotification(syncAdapterUuid, true, true));
            setBotSyncCompleted();
        }
    }

    /**
     * A null cursor leaves the previously stored count unchanged; any non-null cursor is closed in
     * the finally block.
     */
    private void updateNumberOfBusinessContacts() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:updateNumberOfBusinessContacts() invoked.");

        Cursor businessContactsCursor = null;

        try {
            businessContactsCursor = reader.getBusinessAddressBookContacts(false);

            if (businessContactsCursor != null) {
                int businessContactsRowCount = businessContactsCursor.getCount();

                preferences.edit().putInt("PREF_BUSINESS_CONTACTS_NUM", businessContactsRowCount).apply();

                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:updateNumberOfBusinessContacts() num of business contacts: " + businessContactsRowCount);
            }
        } finally {
            if (businessContactsCursor != null) {
                businessContactsCursor.close();
            }
        }
    }

    /**
     * With both lists non-empty, one deleteThenInsertSync call handles them; with one list empty
     * only the other operation runs, and with both empty nothing is written.
     */
    private void writeToDb(List<Contact> contactsToDelete, List<Contact> contactsToAdd) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:writeToDb() invoked.");

        boolean shouldDelete = !contactsToDelete.isEmpty();
        boolean shouldAdd = !contactsToAdd.isEmpty();

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:writeToDb() to delete: " + shouldDelete + ", to add: " + shouldAdd);

        if (shouldAdd && shouldDelete) {
            writer.deleteThenInsertSync(contactsToDelete, contactsToAdd);
        } else {
            if (shouldAdd) {
                writer.insert(contactsToAdd);
            }
            if (shouldDelete) {
                writer.deleteByContactHashesSync(contactsToDelete);
            }
        }
    }

    @Override
    public void sync(Writer writer) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncAdapter:sync() invoked.");
        // Must be stored before the sync starts, because bulk processing writes through it.
        this.writer = writer;

        // The first-sync flag is read once here, before any pages arrive, and is reused when the
        // sync finishes.
        getCompanyDirectory(CompanyDirectorySyncAdapter.syncManager.isFirstSync());
    }

    @Override
    public void reset(Writer writer) {
        // Restores last-modified to "1" and shuts down the shared manager; the bot and
        // profile-picture flags are left as they are.
        setLastModified("1");
        syncManager.shutdown();
    }

    @Override
    public String toString() {
        return "CompanyDirectorySyncAdapter{" +
                "syncAdapterUuid='" + syncAdapterUuid + '\'' +
                ", writer=" + writer +
                ", reader=" + reader +
                '}';
    }

    /**
     * Posted on the app bus. Every post in this class sets sync to true, and success is false
     * after a processing exception or an ERROR result.
     */
    public static class CompanyDirectorySyncAdapterNotification {
        private final String syncAdapterUuid;
        private final boolean success;
        private final boolean sync;

        public CompanyDirectorySyncAdapterNotification(String syncAdapterUuid, boolean success, boolean sync) {
            this.syncAdapterUuid = syncAdapterUuid;
            this.success = success;
            this.sync = sync;
        }

        public String getSyncAdapterUuid() {
            return syncAdapterUuid;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CompanyDirectorySyncAdapterNotification that = (CompanyDirectorySyncAdapterNotification) o;

            if (success != that.success) return false;
            if (sync != that.sync) return false;
            return syncAdapterUuid != null ? syncAdapterUuid.equals(that.syncAdapterUuid) : that.syncAdapterUuid == null;
        }

        @Override
        public int hashCode() {
            // Example: a null uuid with success and sync both true gives 0, then 31*0+1 = 1, then
            // 31*1+1 = 32; equals compares the same three fields.
            int result = syncAdapterUuid != null ? syncAdapterUuid.hashCode() : 0;
            result = 31 * result + (success ? 1 : 0);
            result = 31 * result + (sync ? 1 : 0);
            return result;
        }
    }
}
