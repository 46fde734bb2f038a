/*
 * Collects contact hashes whose favorite status should flip and uploads them in one label-update
 * request when sync runs. Callers queue hashes through addContactToSwitchFavoriteStatus or
 * switchFavoriteStatusByContactHash: a hash whose contact is currently a favorite goes into the
 * delete set, and any other goes into the add set. sync turns both sets into an
 * UpdateLabelsPayload, sends it, and posts the outcome on the app event bus, tagged with this
 * adapter's uuid. sync does not empty the sets; only clearFavorites does, and reset only logs.
 */
package contacts.sync;

import com.solvidor.contacts.ContactsConverter;
import com.solvidor.contacts.Writer;
import com.solvidor.contacts.network.ContactsNetworkServices;
import com.solvidor.contacts.network.directory.UpdateLabelsPayload;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import app.account.InfrastructureManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Response;

import validation.VersionUtils;

public class UploadFavoritesSyncAdapter extends SyncAdapter {
    /**
     * Copied into every notification so that bus listeners can tell which adapter's upload
     * finished.
     */
    private final String syncAdapterUuid;
    /**
     * HashSets collapse duplicate hashes. The same hash can end up in both sets, for example after
     * switchFavoriteStatusByContactHash(h, true) followed by (h, false).
     */
    private final Set<String> favoritesToDelete = new HashSet<>();
    private final Set<String> favoritesToAdd = new HashSet<>();

    public UploadFavoritesSyncAdapter(String syncAdapterUuid) {

        this.syncAdapterUuid = syncAdapterUuid;
    }

    private String getAuthorizationHeader() {
        return String.format("bearer %s", InfrastructureManager.getInstance().getAccountData().getAccessToken());
    }

    private String getAccountId() {
        return InfrastructureManager.getInstance().getAccountData().getAccountId();
    }

    /**
     * Returns true only for a successful HTTP response. A non-success response logs its code and
     * body, and any exception, including one while reading account data, is logged; both return
     * false.
     */
    private boolean uploadFavoriteLabels() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                "UploadFavoritesSyncAdapter:updateLabels() invoked.");

        try {
            String accountId = getAccountId();
            String authorization = getAuthorizationHeader();
            UpdateLabelsPayload payload = ContactsConverter.convertUpdatedFavoritesIntoRequestPayload(this.favoritesToAdd, this.favoritesToDelete);

            Response response = ContactsNetworkServices.getUCaaSNetworkService().updateLabels(
                    authorization,
                    accountId,
                    payload,
                    VersionUtils.getVersion()
            ).execute();

            if (response.isSuccessful()) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                        "UploadFavoritesSyncAdapter:updateLabels() successfully updated the BE. ");
                return true;
            } else {
                String errorBody = "";
                if (response.errorBody() != null) {
                    try {
                        errorBody = ", response " + response.errorBody().string();
                    } catch (IOException e) {
                        // Do nothing.
                    }
                }
                LoggerProvider.getLogger().logError(Logger2.LogCategory.CONTACTS,
                        "UploadFavoritesSyncAdapter:updateLabels() error code: " + response.code() + errorBody);
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CONTACTS,
                    "UploadFavoritesSyncAdapter:updateLabels() ", e);
        }

        return false;
    }

    //  === Public Methods =========================================================================
    public void addContactToSwitchFavoriteStatus(contacts2.Contact entry) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                "UploadFavoritesSyncAdapter:addContactToSwitchFavoriteStatus() invoked. Contact: " + entry);

        // A null entry or a contact with an empty hash is ignored. Otherwise the contact's current
        // favorite flag decides which set receives the hash.
        if (entry != null && !StringUtils.isEmpty(entry.getContactHash())) {
            if (entry.isFavorite()) {
                this.favoritesToDelete.add(entry.getContactHash());
            } else {
                this.favoritesToAdd.add(entry.getContactHash());
            }
        }
    }

    /**
     * Empties both pending sets. Callers must call this themselves, because sync leaves them in
     * place.
     */
    public void clearFavorites() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                "UploadFavoritesSyncAdapter:clear() invoked.");

        this.favoritesToAdd.clear();
        this.favoritesToDelete.clear();
    }

    public void switchFavoriteStatusByContactHash(String contactHash, boolean favoriteStatus) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                "UploadFavoritesSyncAdapter:switchFavoriteStatusByContactHashAndFlag() invoked. Hash: " + contactHash + ", is fav: " + favoriteStatus);

        // An empty hash is ignored and neither set changes.
        if (StringUtils.isEmpty(contactHash)) {
            return;
        }

        // favoriteStatus is the current status: true queues the hash for removal from favorites,
        // and false queues it for addition.
        if (favoriteStatus) {
            this.favoritesToDelete.add(contactHash);
        } else {
            this.favoritesToAdd.add(contactHash);
        }
    }
    //  ============================================================================================


    //  === Sync Methods =========================================================================
    @Override
    public void reset(Writer writer) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                "UploadFavoritesSyncAdapter:reset() invoked. Writer: " + writer + ", Self: " + this.toString());
    }

    /**
     * The writer is used only in the log message. The outcome is published as a notification with
     * this adapter's uuid and a success flag.
     */
    @Override
    public void sync(Writer writer) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS,
                "UploadFavoritesSyncAdapter:sync() invoked. Writer: " + writer + ", Self: " + this.toString());

        if (uploadFavoriteLabels()) {
            AppSingleton.getInstance().getBus().post(new UploadFavoritesSyncAdapterNotification(this.syncAdapterUuid, true));
        } else {
            AppSingleton.getInstance().getBus().post(new UploadFavoritesSyncAdapterNotification(this.syncAdapterUuid, false));
        }
    }

    @Override
    public String toString() {
        return "UploadFavoritesSyncAdapter{" +
                "syncAdapterUuid='" + syncAdapterUuid + '\'' +
                ", favoritesToDelete=" + favoritesToDelete +
                ", favoritesToAdd=" + favoritesToAdd +
                '}';
    }

    /**
     * Value object posted on the event bus after each upload attempt; it carries the adapter uuid
     * and whether the request succeeded.
     */
    public static class UploadFavoritesSyncAdapterNotification {
        private final String syncAdapterUuid;
        private final boolean isSuccess;

        public UploadFavoritesSyncAdapterNotification(String syncAdapterUuid, boolean isSuccess) {
            this.syncAdapterUuid = syncAdapterUuid;
            this.isSuccess = isSuccess;
        }

        public String getSyncAdapterUuid() {
            return syncAdapterUuid;
        }

        public boolean getSuccess() {
            return isSuccess;
        }

        @Override
        public boolean equals(Object o) {
            // Equality covers both fields, with a null-safe uuid comparison, so two notifications
            // from the same adapter with the same outcome are equal.
            if (this == o) return true;
            if (o == null || UploadFavoritesSyncAdapterNotification.class != o.getClass()) return false;
            UploadFavoritesSyncAdapterNotification that = (UploadFavoritesSyncAdapterNotification) o;
            return isSuccess == that.isSuccess && (syncAdapterUuid != null ? syncAdapterUuid.equals(that.syncAdapterUuid) : that.syncAdapterUuid == null);
        }

        @Override
        public int hashCode() {
            // Combines the uuid hash, or 0 for null, with 1 or 0 for the success flag, matching
            // the fields equals compares.
            int result = syncAdapterUuid != null ? syncAdapterUuid.hashCode() : 0;
            result = 31 * result + (isSuccess ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "UploadFavoritesSyncAdapterNotification{" +
                    "syncAdapterUuid='" + syncAdapterUuid + '\'' +
                    ", isSuccess=" + isSuccess +
                    '}';
        }
    }
}
