/*
 * Pages through the company directory on the server and keeps its cursor state in
 * SharedPreferences for the StringCursorSyncManager base. fetchResponse calls the directory
 * endpoint with the current cursor; on the first call of a pass it sends instead an initial sync
 * time, placed according to the sync direction. It flattens each response into one page entry per
 * contact and per deletion, and toDirectoryResponse reverses that flattening. The cursors and the
 * initial time live under fixed keys, and release removes them. A stored company last-modified
 * value other than the default "1" means there is nothing to sync; createEmptyResponse moves that
 * value into the initial sync time and clears it.
 */
package contacts.sync;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.solvidor.contacts.network.ContactsNetworkServices;
import com.solvidor.contacts.network.directory.DirectoryResponse;
import com.solvidor.contacts.network.directory.pagedDirectoryResponse.ContactDirectoryPageResponse;
import com.solvidor.contacts.network.directory.pagedDirectoryResponse.DeletionDirectoryPageResponse;
import com.solvidor.contacts.network.directory.pagedDirectoryResponse.DirectoryPageResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.sync.BaseSyncManager;
import app.sync.PagedSyncResponse;
import app.sync.StringCursorSyncManager;

import retrofit2.Response;

import validation.VersionUtils;

public class CompanyDirectorySyncManager extends StringCursorSyncManager<DirectoryPageResponse>
{
    private final SharedPreferences preferences;

    /**
     * The page size of 200 is sent as the per-request page size in fetchResponse.
     */
    public CompanyDirectorySyncManager(SharedPreferences sp)
    {
        super(null);
        preferences = sp;
        this.pageSize = 200;
    }

    /**
     * Contacts come first, then deletions, in response order; two contacts and one deletion give
     * three entries, contact, contact, deletion.
     */
    private static List<DirectoryPageResponse> buildPages(DirectoryResponse source)
    {
        List<DirectoryPageResponse> rval = new ArrayList<>();

        for (DirectoryResponse.Contact entry : source.getContacts())
        {
            rval.add(new ContactDirectoryPageResponse(entry));
        }

        for(String cuid : source.getDeletions())
        {
            rval.add(new DeletionDirectoryPageResponse(cuid));
        }

        return rval;
    }

    private String getCompanyLastModified()
    {
        // "1" is the default when no value is stored, and hasNothingToSync treats only that value
        // as work remaining.
        return getPreferences().getString("PREF_COMPANY_LAST_MODIFIED", "1");
    }

    /**
     * The first call stores the current time in milliseconds, so later calls reuse that same value
     * until release removes it.
     */
    private String getOrCreateInitialSyncTime()
    {
        String rval = getPreferences().getString("DIRECTORY_CONTACTS_INITIAL_SYNC_TIME", null);
        if (rval == null)
        {
            rval = Long.toString(System.currentTimeMillis());
            setInitialSyncTime(rval);
        }
        return rval;
    }

    /**
     * If reading the error body fails, the error is still logged with its code, just without the
     * body text.
     */
    private void logSyncError(Response<DirectoryResponse> response)
    {
        String errorBody = "";
        if (response.errorBody() != null)
        {
            try {
                errorBody = ", response " + response.errorBody().string();
            } catch (IOException e) {
                // Do nothing.
            }
        }
        LoggerProvider.getLogger().logError(Logger2.LogCategory.CONTACTS,
                "CompanyDirectorySyncManager:handleMigrateDataSync() directory error code: " + response.code() + errorBody);
    }

    private void setCompanyLastModified(String ts) {
        getPreferences().edit().putString("PREF_COMPANY_LAST_MODIFIED", ts).apply();
    }

    private void setInitialSyncTime(String ts)
    {
        getPreferences().edit().putString("DIRECTORY_CONTACTS_INITIAL_SYNC_TIME", ts).apply();
    }

    /**
     * Rebuilds a DirectoryResponse from flattened pages, keeping the order within contacts and
     * within deletions; an entry of any other type is dropped.
     */
    public static DirectoryResponse toDirectoryResponse(List<DirectoryPageResponse> pages)
    {
        List<DirectoryResponse.Contact> contacts = new ArrayList<>();
        List<String> deletions = new ArrayList<>();

        for (DirectoryPageResponse entry : pages)
        {
            if(entry instanceof ContactDirectoryPageResponse)
            {
                contacts.add(((ContactDirectoryPageResponse)entry).getContact());
            }
            if(entry instanceof DeletionDirectoryPageResponse)
            {
                deletions.add(((DeletionDirectoryPageResponse)entry).getCuidToDelete());
            }
        }
        DirectoryResponse response = new DirectoryResponse();
        response.setContacts(contacts.toArray(new DirectoryResponse.Contact[0]));
        response.setDeletions(deletions.toArray(new String[0]));
        return response;
    }

    @Override
    protected app.sync.PagedSyncResponse<DirectoryPageResponse, String> fetchResponse(String cursor)
    {
        String initialNewCursor = null;
        String initialOldCursor = null;

        // The initial sync time is sent only when there is no cursor: as the old cursor for
        // NEWEST_FIRST and as the new cursor for any other direction.
        if(cursor == null)
        {
            if(this.direction == BaseSyncManager.SyncDirection.NEWEST_FIRST)
            {
                initialOldCursor = getOrCreateInitialSyncTime();
            }
            else
            {
                initialNewCursor = getOrCreateInitialSyncTime();
            }
        }

        try {
            // Makes a blocking request with a "bearer <token>" header, the account id, the page
            // size and the direction name.
            Response<DirectoryResponse> response =
                    ContactsNetworkServices.getUCaaSNetworkService().directory(
                            String.format("bearer %s", InfrastructureManager.getInstance().getAccountData().getAccessToken()),
                            VersionUtils.getVersion(),
                            InfrastructureManager.getInstance().getAccountData().getAccountId(),
                            pageSize,
                            direction.name(),
                            initialNewCursor,
                            initialOldCursor,
                            cursor,
                            null
                    ).execute();

            if (response.isSuccessful()) {

                DirectoryResponse resp = response.body();
                // The response's cursor becomes the cursor of the returned page, for the base
                // class to pass back on the next fetch.
                return app.sync.PagedSyncResponse.<DirectoryPageResponse, String>builder().setItems(buildPages(resp)).setCursor(resp.getCursor()).build();

            } else
                {
                logSyncError(response);
            }
        }
        catch (IOException e)
        {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CONTACTS, "CompanyDirectorySyncManager:execServerSync() error: ", e);
        }

        // Both an HTTP error and an IOException end here, returning null items and no cursor.
        return app.sync.PagedSyncResponse.<DirectoryPageResponse, String>builder().setItems(null).build();
    }

    @Override
    protected String getNewCursor() {
        return getPreferences().getString("DIRECTORY_CONTACTS_NEW_SYNC_CURSOR", null);
    }

    @Override
    @VisibleForTesting
    protected String getOldCursor() {
        return getPreferences().getString("DIRECTORY_CONTACTS_OLD_SYNC_CURSOR", null);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * False when there is nothing to sync; otherwise true until an old cursor has been stored.
     */
    public boolean isFirstSync() {
        if (hasNothingToSync()) return false;

        return getOldCursor() == null;
    }

    @Override
    protected void setNewCursor(String cursor) {
        getPreferences().edit().putString("DIRECTORY_CONTACTS_NEW_SYNC_CURSOR", cursor).apply();
    }

    @Override
    protected void setOldCursor(String cursor) {
        getPreferences().edit().putString("DIRECTORY_CONTACTS_OLD_SYNC_CURSOR", cursor).apply();
    }

    /**
     * Removes both cursors and the initial sync time, so the next pass creates a fresh initial
     * time.
     */
    @Override
    protected void release()
    {
        getPreferences().edit().remove("DIRECTORY_CONTACTS_NEW_SYNC_CURSOR").remove("DIRECTORY_CONTACTS_OLD_SYNC_CURSOR").remove("DIRECTORY_CONTACTS_INITIAL_SYNC_TIME").apply();
    }

    @Override
    protected PagedSyncResponse<DirectoryPageResponse, String> createEmptyResponse()
    {
        // The logged last-modified value is read before the steps below clear it.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                "CompanyDirectorySyncManager:handleMigrateDataSync() - user contacts lastModified : " + getCompanyLastModified());

        // Order matters: the old cursor is first set to the done marker, then the last-modified
        // value becomes the initial sync time, then it is cleared. Storing null removes the key,
        // so later reads return "1" again.
        setOldCursor(getSyncDoneCursor());
        setInitialSyncTime(getCompanyLastModified());
        setCompanyLastModified(null);
        return PagedSyncResponse.<DirectoryPageResponse, String>builder().setItems(new ArrayList<>()).build();
    }

    @Override
    protected boolean hasNothingToSync()
    {
        // Any stored last-modified value other than "1" means there is nothing to sync.
        return !getCompanyLastModified().equals("1");
    }

    @Override
    protected @NonNull String getThreadName()
    {
        return "Contacts_Synchronizer_sync_thread";
    }
}
