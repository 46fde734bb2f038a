/*
 * Lazily created singleton that fronts voicemail storage and syncing. init builds the SQL store
 * and the sync manager once and listens for a local broadcast that triggers a sync. Read queries
 * return VoicemailCursor objects straight from the store, while delete, download, mark-read and
 * sync calls pass to the sync manager. Apart from getInstance, init and the QueryOptions
 * factories, each method uses the store or syncer, which stay null until init runs.
 */
package voicemail2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import app.events.AppSingleton;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.voicemail.VoicemailDatabaseSql;
import app.voicemail.VoicemailSyncManager;

public class VoicemailManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile VoicemailManager INSTANCE = null;
    private static final Object instanceLock = new Object();
    private VoicemailDatabaseSql dataStore;
    private VoicemailSyncManager voicemailSyncer;

    protected VoicemailManager() {
    }

    public static VoicemailManager getInstance() {
        if (INSTANCE == null) {
            synchronized (instanceLock) {
                if (INSTANCE == null) {
                    INSTANCE = new VoicemailManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Returns at once; the clearing itself runs on AsyncTask's shared thread pool.
     */
    public void clearAll() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:clearAll()");
        new ClearAllTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Query options; the flag is true for filtered queries and false for unfiltered ones.
     **/
    public static class QueryOptions{
        private final boolean flag;
        public QueryOptions(boolean flag) {
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }
    }

    /**
     * Each call returns a new object; the filtered form is what ClearAllTask posts on the bus.
     */
    public QueryOptions newUnfilteredQuery() {
        return new QueryOptions(false);
    }

    public QueryOptions newFilteredQuery(){
        return new QueryOptions(true);
    }

    public void deleteVoicemail(long mailbox_id, long voicemail_id, DeleteCallback deleteCallback) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:deleteVoicemail(mailboxid = " + mailbox_id + ", id = " + voicemail_id);
        // Passed through as is; this class neither checks the ids nor calls the callback itself.
        voicemailSyncer.deleteVoicemail(mailbox_id, voicemail_id, deleteCallback);
    }

    public void downloadVoicemail(long mailbox_id, long voicemail_id, DownloadCallback downloadCallback) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:downloadVoicemail()");
        voicemailSyncer.downloadVoicemail(mailbox_id, voicemail_id, downloadCallback);
    }

    public VoicemailCursor getAllVoicemails() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:getAllVoicemails()");
        return dataStore.getAllVoicemails();
    }

    public VoicemailCursor getUnreadVoicemail() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:getUnreadVoicemail() ");
        return dataStore.getUnreadVoicemails();
    }

    /**
     * Delegates to the store's per-caller query and adds no unread filter of its own.
     */
    public VoicemailCursor getUnreadVoicemailByCallerId(String callerId) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:getUnreadVoicemailByCallerId() invoked.");
        return dataStore.getVoicemailsForCaller(callerId);
    }

    public VoicemailCursor getUnreadVoicemailsCreatedSince(long since_time) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:getUnreadVoicemailsCreatedSince() createTime = " + since_time);
        return dataStore.getUnreadVoicemailsCreatedSince(since_time);
    }

    public VoicemailCursor getVoicemailsByCallerIds(List<String> callerIds) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:getVoicemailsByCallerIds(" + callerIds + ")");
        return dataStore.getVoicemailsByCallerIds(callerIds);
    }

    /**
     * The null check makes repeat calls no-ops, so the store, syncer and receiver are each created
     * only once.
     */
    public void init(Context ctx) {
        if (dataStore == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:init()");
            dataStore = new VoicemailDatabaseSql(ctx);
            voicemailSyncer = new VoicemailSyncManager(ctx, dataStore);
            // Any broadcast with this action starts a full sync; the intent's contents are
            // ignored.
            LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    syncVoicemail();
                }
            }, new IntentFilter("VOICEMAIL~voicemail:new"));
        }
    }

    public void markVoicemailAsRead(long mailbox_id, long voicemail_id, boolean markedAsRead) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:markVoicemailAsRead(mailboxid = " + mailbox_id + ", id = " + voicemail_id + ", isRead = " + markedAsRead + ")");
        voicemailSyncer.markVoicemailAsRead(mailbox_id, voicemail_id, markedAsRead);
    }

    public void syncVoicemail() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.VOICEMAIL, "VoicemailManager:syncVoicemail()");
        voicemailSyncer.syncVoicemail();
    }

    /**
     * Clears the syncer before the store, then posts a filtered QueryOptions on the bus so
     * subscribers can refresh their lists.
     */
    @SuppressLint("StaticFieldLeak")
    private class ClearAllTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            voicemailSyncer.clearAll();
            dataStore.clearAll();
            AppSingleton.getInstance().getBus().post(newFilteredQuery());
            return null;
        }
    }

    public interface DownloadCallback {
        public void onDownloadComplete(long id, String file);
        public void onDownloadFailed(long id, String error);
    }

    /**
     * ErrorType separates network failures from unexpected ones in delete results.
     */
    public interface DeleteCallback {
        public enum ErrorType {
            NETWORK,
            UNEXPECTED
        }
        public void onDeleteResult(long voicemailId, ErrorType errorType);
    }

}
