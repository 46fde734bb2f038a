/*
 * Process-wide entry point to the recent-calls store: a single eagerly built instance owns the
 * database-backed data source, a sync manager over the same data source, and an event poster.
 * Reads run synchronously on the caller's thread and return cursors, while most writes run in the
 * background and then post a CallLogRefresh so listeners reload. Tasks on the serial executor run
 * one at a time in submission order, but insertCall and clearAll use AsyncTask's shared pool and
 * are not ordered against them.
 */
package app.calllog;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.events.AppSingleton;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.threading.MainThreadPoster;

import com.solvidor.calls.CallsSdk;
import com.solvidor.calls.internal.calllog.CallLogSyncManager;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecentCallsManager {
    /**
     * Built when the class loads, so CallsSdk must already provide a context the first time
     * RecentCallsManager is used.
     */
    private final static RecentCallsManager INSTANCE = new RecentCallsManager();
    private RecentCallsDbImpl dataSource;
    private MainThreadPoster notifier;
    private CallLogSyncManager callLogManager;
    /**
     * A core size of 0, a maximum of 1 and an unbounded queue give at most one worker thread
     * running tasks in FIFO order, and that thread exits as soon as the queue is empty.
     */
    private Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    /**
     * Invoked on the executor's worker thread, not the main thread, by insertNewCalls and
     * refreshCallLog.
     */
    public interface RecentCallsCallback {
        void onResult(boolean success);
    }

    private RecentCallsManager(){
        Context context = CallsSdk.getContext();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager constructor invoked. Context: "+ context);
        if(dataSource == null) {
            dataSource = new RecentCallsDbImpl(context);
            // The sync manager works on this same data source, so sync and local writes share one
            // store.
            callLogManager = new CallLogSyncManager(context, dataSource);
        }
        notifier = new MainThreadPoster();

    }

    public static RecentCallsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The true flag is the only difference from getGroupedRecentsByContactNumbers.
     */
    public GroupedRecentCallCursor searchGroupedMissedRecents(List<String> remoteNumbers, String searchTerm) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:getGroupedMissedRecentsByContactNumbersAndSearchTerm() invoked.");
        return dataSource.getGroupedRecentsByNumbersAndSearchTerm(remoteNumbers, searchTerm, true);
    }

    public GroupedRecentCallCursor getGroupedRecents() {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:getGroupedRecents() invoked.");
        return dataSource.getGroupedRecents();
    }

    public GroupedRecentCallCursor getGroupedRecentsByCallId(String callId) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:getGroupedRecentsByCallId() invoked.");
        return dataSource.getGroupedRecentsForCall(callId);
    }

    public GroupedRecentCallCursor getGroupedRecentsByContactNumbers(List<String> remoteNumber, String searchTerm) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:getGroupedRecents() invoked.");
        return dataSource.getGroupedRecentsByNumbersAndSearchTerm(remoteNumber, searchTerm, false);
    }

    public GroupedRecentCallCursor getMissedGroupedRecents() {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:getMissedGroupedRecents() invoked.");
        return dataSource.getMissedRecentsGrouped();
    }

    /**
     * researchHours is passed on as its decimal string, so 24 becomes "24".
     */
    public RecentCallCursor getRecentsForNumbers(List<String> remoteNumbers, int researchHours) {
        String dateFilter = String.valueOf(researchHours);
        return dataSource.getRecentsByContactNumber(remoteNumbers, dateFilter);
    }
    public RecentCallCursor getRecentsGroup(String recentsGroupId) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:getSingleRecentsGroup() Group ID: "+ recentsGroupId);
        return dataSource.getSingleRecentsGroup(recentsGroupId);
    }

    public RecentCallCursor getUnreadMissedCalls() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:getUnreadMissedCalls() invoked.");
        return dataSource.getMissedCalls();
    }

    /**
     * Runs on the executor; the callback receives removeMeetings' result.
     */
    private void notifyResult(RecentCallsCallback recentsCallback) {

        boolean result = dataSource.removeMeetings();
        if(recentsCallback != null) recentsCallback.onResult(result);
    }

    /**
     * Returns at once; the task calls the sync manager's clearAll, then clears local recents, and
     * posts a refresh with cleared set to true.
     */
    public void clearAll() {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:clearAll() invoked.");
        new ClearRecentCallsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocks the caller until the sync manager answers; only SUCCESS leads to local deletion and a
     * refresh event, and every result is returned to the caller.
     */
    public CallLogSyncManager.SyncResult clearCallLog() {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:clearCallLog() invoked.");

        CallLogSyncManager.SyncResult result = callLogManager.clearServerCallLog();

        if ( result == CallLogSyncManager.SyncResult.SUCCESS ) {
            dataSource.clearRecents();
            dataSource.deleteByCallIds(null);
            notifier.postEvent(createRefreshEvent());
        }

        return result;
    }

    /**
     * Ordinary refreshes carry cleared false; only ClearRecentCallsTask posts true, so listeners
     * can tell a full clear apart.
     */
    public CallLogRefresh createRefreshEvent() {
        return new RecentCallsManager.CallLogRefresh(false);
    }

    /**
     * Returns at once; on the executor an empty group ends the task with no status change, event
     * or sync, otherwise the group's calls get the DELETED call-log status, a refresh is posted
     * and a sync is started.
     */
    public void deleteGroup(String callId) {
        {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // callId is used as the group id that getRecentsGroup expects.
                    RecentCallCursor groupCalls = getRecentsGroup(callId);
                    if ( groupCalls.getCount() == 0 ) return;
                    dataSource.deleteCallLogs(groupCalls, CallLogSyncManager.CallLogStatus.DELETED.getStatus());
                    notifier.postEvent(createRefreshEvent());
                    callLogManager.startSync();
                }
            });
        }
    }

    /**
     * trafficType must not be null, because its name() is read for the log line before the insert;
     * isRead is always passed as false.
     */
    @SuppressLint("StaticFieldLeak")
    public void insertCall(String callId,
                            final CallDirection direction,
                            final CallDisposition disposition,
                            final String phoneNumber,
                            final String displayName,
                            final long startTime,
                            final Long endTime,
                            final CallTrafficType trafficType) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                LoggerProvider.getLogger()
                        .logDebugMessage(LogCategory.CALLS,
                                "RecentCallsManager:doInBackground() Call ID:  " + callId +
                        ", Direction: " + String.valueOf(direction) +
                        ", Disposition: " + String.valueOf(disposition) +
                        ", number: " + phoneNumber +
                        ", Display name: " + displayName +
                        ", start time: " + startTime +
                        ", end time: " + String.valueOf(endTime) +
                        ", traffic type: " + trafficType.name());

                return dataSource.insertCall(callId,
                            direction,
                            disposition,
                            phoneNumber,
                            displayName,
                            startTime,
                            endTime,
                            false,
                            trafficType);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:onPostExecute() insert success: " + result);

                if (result) {
                    AppSingleton.getInstance().getBus().post(createRefreshEvent());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * valuesList is read for its size on the caller's thread and later by the executor, so it
     * should not change after this call; the callback gets the result whether or not the insert
     * succeeded, but the refresh is posted only on success.
     */
    public void insertNewCalls(@NonNull final List<ContentValues> valuesList, RecentCallsCallback recentsCallback) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:insertNewCalls() invoked with "+valuesList.size() + " calls");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = dataSource.insertNewCallsBulk(valuesList);
                if (success) {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:run() insertNewCalls - success");
                    notifier.postEvent(RecentCallsManager.this.createRefreshEvent());
                }
                if (recentsCallback != null) recentsCallback.onResult(success);
            }
        });
    }

    /**
     * Runs on the caller's thread and posts no refresh event, unlike the background writes.
     */
    public boolean markAllMissedCallsAsRead() {
        return dataSource.markAllMissedCallsAsRead();

    }

    /**
     * Posts a refresh after the update whatever its outcome.
     */
    public void markAsNotSpam(@NonNull String number) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                dataSource.markAsNotSpam(number);
                notifier.postEvent(createRefreshEvent());
            }
        });
    }

    public void refreshCallLog(RecentCallsCallback recentsCallback) {
        executor.execute(() -> RecentCallsManager.this.notifyResult(recentsCallback));
    }

    /**
     * Only starts a sync and posts no event itself.
     */
    public void syncCallLog() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "RecentCallsManager:syncCallLog() invoked.");
        callLogManager.startSync();
    }

    /**
     * Event posted after call-log changes; cleared is true only for the event from
     * ClearRecentCallsTask.
     */
    public static class CallLogRefresh {
        private final boolean cleared;
        public CallLogRefresh(boolean removed) {
            this.cleared = removed;
        }

        public boolean isCleared() {
            return cleared;
        }
    }

    /**
     * Posts to the bus from its background thread, unlike insertCall, which posts from
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class ClearRecentCallsTask extends AsyncTask<Void, Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            LoggerProvider.getLogger()
                    .logDebugMessage(LogCategory.CALLS, "ClearRecentCallsAsyncTask:doInBackground() invoked.");
            callLogManager.clearAll();
            dataSource.clearRecents();
            AppSingleton.getInstance().getBus().post(new CallLogRefresh(true));
            return null;
        }
    }
}
