/*
 * Keeps the local recent-calls store in step with the server's call log. startSync takes a wake
 * lock and queues one cancellable task on a single-thread executor. That task first pushes pending
 * local status updates in batches, then fetches the events changed since the stored sync time and
 * maps each one to an insert, an update, a DELETED mark or a removal. It then posts a refresh
 * event on the main thread and saves a new sync time. A newer startSync cancels the older task,
 * and clearAll stops the executor and clears the stored preferences and ignored numbers.
 */
package com.solvidor.calls.internal.calllog;

import static app.logging.Logger2.LogCategory.CALLS;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.account.InfrastructureManager;
import app.calllog.CallDirection;
import app.calllog.CallDisposition;
import app.calllog.CallLogStore;
import app.calllog.CallNoteUpdateCursor;
import app.calllog.CallTrafficType;
import app.calllog.RecentCallsApi;
import app.calllog.RecentCallsDbHelper;
import app.calllog.RecentCallsManager;
import app.events.AppSingleton;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import app.threading.CancelableTask;

import com.solvidor.api.account.IAccountData;
import com.solvidor.calls.IgnoredNumbersStore;
import com.solvidor.calls.internal.calllog.network.CallLogEvent;
import com.solvidor.calls.internal.calllog.network.CallLogSync;
import com.solvidor.calls.internal.calllog.network.CallLogSyncInfo;
import com.solvidor.calls.internal.calllog.network.CallLogUpdate;
import com.solvidor.calls.internal.calllog.network.IClearCallLog;

import power.WakeLockManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class CallLogSyncManager{

    /**
     * Outcome of clearServerCallLog: NETWORK_ERROR for an IOException, GENERAL_ERROR for a non-2xx
     * reply, SUCCESS otherwise.
     */
    public enum SyncResult{
        NETWORK_ERROR,
        GENERAL_ERROR,
        SUCCESS
    }

    private final RecentCallsApi repository;

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    /**
     * Guards the wakeLock field; startSync, clearAll and the sync task's finally block all reach
     * it through acquireWakeLock or releaseWakeLock.
     */
    private final Object lock = new Object();
    /**
     * Core size 0, at most one thread and an unbounded queue, so queued tasks run one at a time
     * and the idle thread ends at once because keep-alive is 0. clearAll replaces this executor
     * after shutting it down, so the field is not final.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * The task most recently queued by startSync; it is read and replaced only inside blocks
     * synchronized on the class.
     */
    private CancelableTask currentTask;
    private WakeLockManager.WakeLock wakeLock;
    private WakeLockManager wakeLockManager;

    /**
     * Delivers the refresh event on the main looper, because the sync itself runs on the executor
     * thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    public CallLogSyncManager(
            Context appContext,
            RecentCallsApi repository
    ) {
        this.repository = repository;
        this.context = appContext;
        wakeLockManager = new WakeLockManager(appContext);

    }

    /**
     * Drops any previous wake lock before creating a new one, so only one is held at a time; a
     * second startSync swaps in a fresh lock rather than stacking them.
     */
    private void acquireWakeLock() {
        synchronized (lock) {
            releaseWakeLock();
            wakeLock = wakeLockManager.newWakeLock(1, "CallLogSyncManager.syncCallLogWakeLock");
            wakeLock.acquire();
        }
    }

    /**
     * Maps the server's direction text case-insensitively; any value other than outbound or
     * inbound falls back to comparing otherNumber with callTo.
     */
    private CallDirection getCallDirection(CallLogEvent callLogEvent) {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:getCallLogEventDirection() Call log event: " + callLogEvent);

        String existDirection = callLogEvent.direction;

        switch(existDirection.toLowerCase(Locale.US)) {
            case "outbound":
                return CallDirection.Outgoing;
            case "inbound": {
                return CallDirection.Incoming;
            }
            default: {
                // Unknown direction: outgoing when the other number is the called number
                if (callLogEvent.otherNumber.equalsIgnoreCase(callLogEvent.callTo)) {
                    return CallDirection.Outgoing;
                } else {
                    return CallDirection.Incoming;
                }
            }
        }
    }

    /**
     * Missed and voicemail both map to Missed; answered, and any unknown value after a warning,
     * map to Answered.
     */
    private CallDisposition getCallDisposition(CallLogEvent callLogEvent) {
        switch (callLogEvent.disposition.toLowerCase(Locale.US)) {
            case "missed":
            case "voicemail":
                return CallDisposition.Missed;
            case "answered":
                return CallDisposition.Answered;
            default: {
                LoggerProvider.getLogger().logWarning(CALLS, "CallLogSyncManager:getCallLogEventDisposition()"
                        + " unknown disposition = " + callLogEvent.disposition);
                return CallDisposition.Answered;
            }
        }
    }

    /**
     * Runs the sync request synchronously on the calling thread with a bearer token plus the
     * account and user ids. A non-2xx reply becomes an Exception carrying the code and, when
     * readable, the error body, and an IOException from execute propagates unchanged.
     */
    private CallLogSyncInfo fetchServerCallLogInfo(String afterTimestamp, String status) throws Exception {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:getCallLogInfoFromServer() Start date: " + afterTimestamp);
        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
        Response<CallLogSyncInfo> response = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                .createService(CallLogSync.class)
                .syncCallLog(
                        String.format("bearer %s", accountData.getAccessToken()),
                        accountData.getAccountId(),
                        accountData.getUserId(),
                        afterTimestamp,
                        status
                ).execute();
        if (!response.isSuccessful()) {
            String errorMessage = "";
            if (response.errorBody() != null) {
                try {
                    errorMessage = " response " + response.errorBody().string();
                } catch (IOException e) {
                    // Ignore
                    errorMessage = "";
                }
            }
            throw new Exception("CallLogSyncManager.getCallLogInfoFromServer() syncCallLog error " + response.code() + " response " + errorMessage);
        }
        return response.body();
    }

    /**
     * Applies one server event to the local store in order. DELETED events remove the local row,
     * and events whose caller or callee is ignored get DELETED status instead of being stored. All
     * other events are built into a row that updates the existing record or is inserted. A
     * non-numeric dateStart or duration throws, which ends the whole sync in syncCallLogSafely.
     */
    private void handleCallLogEvent(CallLogEvent callLogEvent, Boolean isFirstCallLogSync) {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:handleCallLogEvent() " + callLogEvent);

        if (callLogEvent.getStatus().equals(CallLogStatus.DELETED.getStatus())) {
            repository.deleteCallLog(callLogEvent.getCallId());
            return;
        }

        if (IgnoredNumbersStore.getInstance().isIgnored(callLogEvent.getCallFrom())
                || IgnoredNumbersStore.getInstance().isIgnored(callLogEvent.getCallTo())) {
            // mark calls with ignored numbers as deleted
            repository.updateStatus(callLogEvent.getCallId(), CallLogStatus.DELETED.getStatus());
            return;
        }

        ContentValues existingRow = repository.getContentValues(callLogEvent.callId);

        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:handleCallLogEvent() Row: " + existingRow);
        CallDirection direction = getCallDirection(callLogEvent);
        CallDisposition disposition = getCallDisposition(callLogEvent);

        // dateStart is used as milliseconds and duration as seconds: dateStart 10000 with duration
        // 30 gives 30000 ms and an end time of 40000.
        long timeStarted = Long.valueOf(callLogEvent.dateStart);
        long callDurationMillis = Long.valueOf(callLogEvent.duration) * 1000L;

        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:handleCallLogEvent() Call log event: " + callLogEvent
                + ", duration: " + callDurationMillis);

        // Missed calls have no end time
        Long timeEnded = disposition == CallDisposition.Missed ? null : timeStarted + callDurationMillis;

        String displayName;
        String numDisplayed;
        // Incoming calls show the caller. Outgoing ones show the callee and are always stored as
        // Answered with an end time, whatever disposition the server sent.
        if (direction == CallDirection.Incoming) {
            numDisplayed = callLogEvent.callFrom;
            displayName = callLogEvent.fromName;
        } else {
            numDisplayed = callLogEvent.callTo;
            displayName = callLogEvent.toName;
            disposition = CallDisposition.Answered;
            timeEnded = timeStarted + callDurationMillis;
        }

        if(existingRow != null && "Suspected Spam".equalsIgnoreCase(existingRow.getAsString("display_name"))){
            // keep the spam label already stored locally
            displayName = "Suspected Spam";
        }
        boolean wasRead = isCallLogRead(isFirstCallLogSync, callLogEvent, existingRow);

        // The stored traffic_type column holds a CallTrafficType ordinal, used here as an index
        // into values().
        CallTrafficType existingTrafficType = existingRow == null ? CallTrafficType.Audio
                : CallTrafficType.values()[existingRow.getAsInteger("traffic_type")];

        CallTrafficType newTrafficType = callLogEvent.videoCall ? CallTrafficType.Video
                : CallTrafficType.Audio;

        // Video wins once seen: an existing video row stays video even if this event reports
        // audio, and an audio row becomes video when the event has videoCall set.
        CallTrafficType trafficType = existingTrafficType == CallTrafficType.Video ||
                newTrafficType == CallTrafficType.Video ? CallTrafficType.Video : CallTrafficType.Audio;

        ContentValues row = repository.buildContentValues(
                callLogEvent.callId,
                direction,
                disposition,
                numDisplayed,
                displayName,
                timeStarted,
                timeEnded,
                wasRead,
                trafficType
        );

        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:handleCallLogEvent() invoked. Row: " + existingRow);

        // Whether a row came back for the call id decides between update and insert, so the call
        // id acts as the key for the local row.
        if (existingRow != null) {
            repository.updateCall(callLogEvent.callId, row);
        } else {
            repository.insertCall(row);
        }
    }

    /**
     * Any stored status other than the unread code counts as read.
     */
    private boolean isLocalRecordRead(ContentValues row) {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:isCallLogWasRead() Call log event: " + row);
        return row.getAsInteger("status")
                != RecentCallsDbHelper.RecentsStatus.STATUS_UNREAD.getStatusCode();
    }

    /**
     * Every server status other than UNREAD, DELETED included, counts as read.
     */
    private boolean isEventRead(CallLogEvent callLogEvent) {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:isCallLogWasRead() Call log event: " + callLogEvent);
        return !callLogEvent.getStatus().equals(CallLogStatus.UNREAD.getStatus());
    }

    /**
     * Logic for determining if a call log is displayed as "read".<br/>
     * A call log is displayed as read when this is the first call log sync; otherwise the
     * status of the local row decides if it exists, else the status of the server event.
     *
     * @param isFirstCallLogSync flag that indicates if this is the first call log sync from the server
     * @param callLogEvent Call log with the call status to check if it was read
     * @param row the row as existing in the recent calls DB.
     * @return if the call log should be displayed as read or not
     */
    private boolean isCallLogRead(Boolean isFirstCallLogSync, CallLogEvent callLogEvent, ContentValues row) {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:isCallLogWasRead() Call log event: " + callLogEvent
                + "\nisFirstCallLogSync - " + isFirstCallLogSync);
        return isFirstCallLogSync || (row != null ? isLocalRecordRead(row) : isEventRead(callLogEvent));
    }

    /**
     * Releases only a lock that is still held, then clears the field either way; with no lock the
     * call just leaves the field null.
     */
    private void releaseWakeLock() {
        synchronized (lock) {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
            wakeLock = null;
        }
    }

    /**
     * Body of each sync task. An exception from any step is logged and ends this run before a new
     * sync time is saved, so the next run fetches again from the old point.
     */
    private void syncCallLogSafely(CancelableTask task) {
        try {

            // Send pending local updates to the server before fetching the call log
            sendPendingUpdates();

            // A stored value of 0 means no sync has completed yet, which is treated as the first
            // sync below and marks every event read.
            long lastServerSyncDate = CallLogStore.getInstance().getLastServerSyncTime();

            LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:syncCallLogExecSafe() invoked."
                    + " Last server sync date: " + lastServerSyncDate);

            CallLogSyncInfo callLogSyncInfo = fetchServerCallLogInfo(
                    String.valueOf(lastServerSyncDate), CallLogStatus.ALL.getStatus());

            // Checked after the network call; once startSync or clearAll has cancelled this task,
            // none of the fetched events are applied.
            if(task.isCancelled()) {
                // syncing was canceled.
                return;
            }

            long newestTimeStamp = 0;

            boolean isFirstCallLogSync = lastServerSyncDate == 0L;

            boolean deleteAllPerformedInTheServer = false;
            // The server's latest delete-all time is parsed as a number and passed to deleteById;
            // a return above zero sets the flag that forces a refresh even when the event list is
            // empty.
            long lastServerDeleteAllTime = Long.parseLong(callLogSyncInfo.getLatestDeleteAllTime());
            LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:syncCallLogExecSafe() "
                    + "lastServerDeleteAllTime was updated to " + lastServerDeleteAllTime);
            if(repository.deleteById(lastServerDeleteAllTime) > 0){
                deleteAllPerformedInTheServer = true;
            }

            // Tracks the largest dateModified over all events so the next fetch can start after
            // it.
            for (CallLogEvent callLogEvent : callLogSyncInfo.getCallLogsList()) {
                handleCallLogEvent(callLogEvent, isFirstCallLogSync);
                long eventTimeStamp = Long.valueOf(callLogEvent.getDateModified());
                newestTimeStamp = eventTimeStamp > newestTimeStamp ? eventTimeStamp : newestTimeStamp;
            }

            // When the list is empty and no delete-all took effect, no refresh event is posted.
            if(callLogSyncInfo.getCallLogsList().size() > 0 || deleteAllPerformedInTheServer) {
                // Notify on the main thread that the recent calls changed
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:run() ");
                        AppSingleton.getInstance().getBus().post(RecentCallsManager.getInstance().createRefreshEvent());
                    }
                });
            }

            // With no events newestTimeStamp stays 0 and the stored time is untouched. Otherwise a
            // newest value of 5000 becomes 5001, and the write is skipped when that equals the
            // stored value.
            if (newestTimeStamp > 0) {
                newestTimeStamp = newestTimeStamp + 1; // Add one millisecond
                if(lastServerSyncDate != newestTimeStamp) {
                    // save the new "time" we synced to, if data has changed.
                    if (!CallLogStore.getInstance().setLastServerSyncTime(newestTimeStamp)) {
                        // failed to store "last server sync" date to shared preferences --> log this
                        LoggerProvider.getLogger().logWarning(CALLS, "CallLogSyncManager:syncCallLogExecSafe()"
                                + " failed to save last server sync time to the shared preferences");
                    }
                }
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(CALLS, "CallLogSyncManager:syncCallLogExecSafe() ", e);
        } finally {
            // A cancelled task was displaced either by startSync, which already put a new lock in
            // the shared field, or by clearAll, which releases the lock itself; releasing here
            // would drop that lock.
            if(!task.isCancelled()) {
                // release wake lock only if syncing was not canceled.
                releaseWakeLock();
            }
        }
    }

    /**
     * Reads queued local changes through the cursor and sends each as a call id plus target
     * status, at most 100 per request; a failed batch is logged and the remaining batches still go
     * out.
     */
    private void sendPendingUpdates() {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:syncServerUpdates");
        CallNoteUpdateCursor rowsToUpdateCursor = repository.getCallNoteUpdates(null);
        if (rowsToUpdateCursor != null) {
            if (rowsToUpdateCursor.getCount() > 0) {
                List<CallLogUpdate.CallLogUpdateData> synchronizableRecentCallList = new ArrayList<>();
                rowsToUpdateCursor.moveToPosition(-1);
                for (int i = 0; i < rowsToUpdateCursor.getCount(); i++) {
                    rowsToUpdateCursor.moveToNext();

                    String callId = rowsToUpdateCursor.getCallId();
                    String additionalInfo = rowsToUpdateCursor.getUpdateToStatus();

                    CallLogUpdate.CallLogUpdateData synchronizableRecentCall = new CallLogUpdate.CallLogUpdateData(
                            callId, additionalInfo);
                    synchronizableRecentCallList.add(synchronizableRecentCall);
                    // send in batches of 100 and the remainder at the end
                    if ((i + 1) % 100 == 0 || i == (rowsToUpdateCursor.getCount() - 1)) {
                        sendUpdateBatch(synchronizableRecentCallList);
                        synchronizableRecentCallList.clear();
                    }
                }
            }
            rowsToUpdateCursor.close();
        }
    }

    /**
     * deleteByCallIds runs only after updateCallLogEvents returns without throwing; on failure
     * that step is skipped and the exception is only logged.
     */
    private void sendUpdateBatch(@NonNull List<CallLogUpdate.CallLogUpdateData> updateEntries) {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:syncServerUpdates updateEntries=" + updateEntries);
        CallLogUpdate.CallLogUpdateData[] updateDataArray = new CallLogUpdate.CallLogUpdateData[updateEntries.size()];
        updateEntries.toArray(updateDataArray);
        try {
            updateCallLogEvents(new CallLogUpdate.CallLogUpdateDataRequestContainer(updateDataArray));
            repository.deleteByCallIds(
                    CallLogUpdate.CallLogUpdateDataRequestContainer.getCallIdsOfUpdatedCallLog(updateEntries));
        } catch (Exception e) {
            LoggerProvider.getLogger().logException("CallLogSyncManager:syncServerUpdates() sending updates failed", e);
        }
    }

    /**
     * Cancels and dequeues the current task, shuts the executor down and waits up to one second,
     * then installs a fresh executor so startSync works again. It then clears CallLogStore's
     * preferences, the ignored numbers and the wake lock.
     */
    public void clearAll() {
        synchronized (CallLogSyncManager.class) {
            if (currentTask != null) {
                executor.remove(currentTask);
                currentTask.cancel();
                currentTask = null;
            }
            executor.shutdown();
            boolean terminatedSuccessfully = false;
            try {
                // shutdown does not interrupt a running task; if the task outlasts the one-second
                // wait, a warning is logged and the new executor is created anyway.
                terminatedSuccessfully = executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LoggerProvider.getLogger().logErrorWithException(CALLS, "CallLogSyncManager:clearAll() ", e);
            }

            if (!terminatedSuccessfully) {
                LoggerProvider.getLogger().logWarning(CALLS, "CallLogSyncManager:clearAll() was unable to finish thread pool shutdown");
            }

            executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

            if (!CallLogStore.getInstance().clearPreferences()) {
                LoggerProvider.getLogger().logError(CALLS, "CallLogSyncManager:clearAll() failed to clear recents shared preferences");
            }
            if (!IgnoredNumbersStore.getInstance().clearIgnoredNumbers()) {
                LoggerProvider.getLogger().logError(CALLS, "CallLogSyncManager:clearAll() failed to clear ignored numbers shared preferences");
            }
            releaseWakeLock();
        }

    }

    /**
     * Releases a wake lock still held when the manager is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        releaseWakeLock();
        super.finalize();
    }

    /**
     * Asks the server to clear the whole call log with a synchronous request on the calling
     * thread; the local store is not touched here.
     */
    public SyncResult clearServerCallLog() {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:sendServerClearCallLog() invoked.");
        SyncResult result;
        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
        try {
            Response<ResponseBody> response = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                    .createService(IClearCallLog.class)
                    .clearCallLog(
                            String.format("bearer %s", accountData.getAccessToken()),
                            accountData.getAccountId(),
                            accountData.getUserId()
                    ).execute();
            if (response.isSuccessful()) {
                result = SyncResult.SUCCESS;
            } else {
                String errorMessage = "";
                if (response.errorBody() != null) {
                    try {
                        errorMessage = " response " + response.errorBody().string();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
                LoggerProvider.getLogger().error("CallLogSyncManager:sendServerClearCallLog() error " + response.code() + " response " + errorMessage);
                result = SyncResult.GENERAL_ERROR;
            }
        } catch (IOException e) {
            result = SyncResult.NETWORK_ERROR;
            LoggerProvider.getLogger().logException("CallLogSyncManager:sendServerClearCallLog() ", e);
        }
        return result;
    }

    /**
     * Takes the wake lock before queuing so it covers the time spent waiting in the queue. An
     * older queued task is removed and a running one is cancelled, and the new task then waits for
     * the single thread.
     */
    public void startSync() {
        synchronized (CallLogSyncManager.class) {
            acquireWakeLock();
            if (currentTask != null) {
                executor.remove(currentTask);
                currentTask.cancel();
                currentTask = null;
            }
            currentTask = new CancelableTask() {
                @Override
                public void run() {
                    syncCallLogSafely(this);
                }
            };
            executor.execute(currentTask);
        }
    }

    /**
     * Sends one batch of updates for the account synchronously and returns the parsed body; a
     * non-2xx reply throws an Exception with the code and any readable error body.
     */
    public CallLogUpdate.CallLogUpdateDataResponseContainer updateCallLogEvents(CallLogUpdate.CallLogUpdateDataRequestContainer callLogUpdateDataList) throws Exception {
        LoggerProvider.getLogger().logDebugMessage(CALLS, "CallLogSyncManager:updateCallLogEvents() callLogUpdateDataList: " + callLogUpdateDataList);
        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
        Response<CallLogUpdate.CallLogUpdateDataResponseContainer> response = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                .createService(CallLogUpdate.class)
                .updateCallLog(
                        String.format("bearer %s", accountData.getAccessToken()),
                        accountData.getAccountId(),
                        callLogUpdateDataList
                ).execute();
        if (!response.isSuccessful()) {
            String errorMessage = "";
            if (response.errorBody() != null) {
                try {
                    errorMessage = " response " + response.errorBody().string();
                } catch (IOException e) {
                    // Ignore
                    errorMessage = "";
                }
            }
            throw new Exception("CallLogSyncManager.updateCallLogEvents() updateCallLog error " + response.code() + " response " + errorMessage);
        }
        return response.body();
    }
//  these statuses are used for querying and updating the server's call log.
//  "all" status is only used for the query.
    public enum CallLogStatus {
        READ("READ"),
        UNREAD("UNREAD"),
        DELETED("DELETED"),
        /**
         * Its string is the other three values joined by commas, as passed to
         * fetchServerCallLogInfo.
         */
        ALL("READ,UNREAD,DELETED");

        final String status;

        CallLogStatus(String status) {this.status = status;}

        public String getStatus() {return status;}
    }
}
