/*
 * Keeps a local voicemail database and the downloaded audio files in step with a remote voicemail
 * service. Each public request method takes a class-wide lock and queues a CancelableTask on an
 * executor with a single worker thread, so delete, download, mark-read and sync work runs one task
 * at a time in submission order. A sync pages backward through the server's events for a time
 * window, replaces the database content, deletes audio files whose records are gone, and then
 * posts a fresh unfiltered query on the app bus. A successful delete, and any mark-read answer or
 * failure whose task is not cancelled, queue a new sync. clearAll cancels queued work, deletes the
 * voicemail directory and swaps in a fresh executor.
 */
package app.voicemail;

import android.content.Context;
import android.os.Environment;

import app.account.InfrastructureManager;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import app.network.ServiceClient;
import app.threading.CancelableTask;
import app.util.Clock;
import voicemail2.VoicemailCursor;
import voicemail2.VoicemailManager;

import com.solvidor.api.account.IAccountData;
import com.solvidor.timetocall.voicemail.internal.network.VoicemailSync;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * VoicemailSyncManager is responsible for syncing
 * data from the server with the local data base.
 */
public class VoicemailSyncManager
{
    /**
     * Formats millisecond instants as UTC strings with a literal trailing Z.
     * getVoicemailEventsFromServer sets the GMT zone on this shared instance before each use, so
     * that Z matches the zone of the digits.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    private final VoicemailDatabase database;
    /**
     * Allows at most one worker thread, so queued tasks run strictly one after another. With a
     * core size of zero, the executor starts a worker when a task is queued and none exists. The
     * zero keep-alive lets that worker exit as soon as the queue is empty.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Context context;
    /**
     * The most recently submitted sync task, read and replaced only under the class lock.
     * syncVoicemailBetween cancels the previous one so that a superseded sync stops at its next
     * cancellation check.
     */
    private CancelableTask currentSync;

    /**
     * Supplies the current Calendar for the default sync window and the Calendar objects used to
     * format request dates.
     */
    private final Clock calendarFactory = new Clock();

    /**
     * Keeps the application context rather than the one passed in, so this long-lived manager does
     * not hold on to a shorter-lived context.
     */
    public VoicemailSyncManager(Context context, VoicemailDatabase database) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:VoicemailSyncManager() invoked.");

        this.database = database;
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the Gson-backed client for the voicemails/ path, used for delete, mark-read and event
     * fetching. Downloads use a plain client instead, because they read raw bytes.
     */
    private ServiceClient createVoicemailApi()
    {
        return RetrofitFactory.getGsonClient(RetrofitFactory.Environment2.UCaaS_HDAP, true, "", "voicemails/");
    }

    /**
     * The order matters. shutdown stops the old executor from taking work. Queued tasks are
     * flagged and removed so they never run. Files are deleted, the running task gets up to one
     * second to end, and then a new executor replaces the old one so later calls work again.
     * Holding the class lock throughout keeps the public methods from queueing onto the shut-down
     * executor.
     */
    public void clearAll()
    {
        synchronized (VoicemailSyncManager.class)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:clearAll() invoked.");

            executor.shutdown();

            // remove all pending task's from execution queue
            if (currentSync != null) {
                executor.remove(currentSync);
                currentSync.cancel();
                currentSync = null;
            }

            // The LinkedBlockingQueue iterator is weakly consistent, so removing entries while
            // iterating does not throw. The cast holds because every execute call in this class
            // submits a CancelableTask.
            for (Runnable runnable : executor.getQueue()) {
                CancelableTask task = (CancelableTask) runnable;
                task.cancel();
                executor.remove(runnable);
            }

            File dir = new File(VoicemailFilePaths.getVoicemailDirectory(context));
            deleteRecursively(dir);

            // wait for the old pool to finish
            boolean termination = false;
            try {
                // A task that is already running is only flagged as cancelled, so this waits a
                // bounded time for it instead of blocking the lock indefinitely.
                termination  = executor.awaitTermination(1000, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:clearAll() ", e);
            }

            // A timeout is only logged; the new executor is created either way, and the old thread
            // may still finish its task in the background.
            if (!termination) {
                LoggerProvider.getLogger().logWarning(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:clearAll() was unable to finish thread pool shutdown");
            }

            // create new
            executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    /**
     * Overridable hook for creating File objects, used by downloads and file pruning.
     */
    protected File newFile(String filePath) {
        return new File(filePath);
    }

    /**
     * Overridable hook that opens the stream the downloaded audio is written to.
     */
    protected FileOutputStream openOutputStream(File voicemailFile) throws FileNotFoundException {
        return new FileOutputStream(voicemailFile);
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The delete results
     * are ignored.
     */
    protected void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())  {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Queues deletion of a voicemail on the server; the callback is told about failures.
     */
    public void deleteVoicemail (final long mailBoxId, final long id, final VoicemailManager.DeleteCallback callback)
    {
        synchronized (VoicemailSyncManager.class)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:deleteVoicemail() invoked. mail box id: " + mailBoxId + ", id: " + id);

            CancelableTask runnable = new CancelableTask() {
                @Override
                public void run() {
                    deleteVoicemailExecSafe(mailBoxId, id, callback);
                }
            };

            executor.execute(runnable);
        }
    }

    /**
     * Looks up the record first, because the server call needs the folder the voicemail is in. The
     * callback is told only about failures. A non-success response reports UNEXPECTED, and an
     * IOException reports NETWORK. Success is reflected through the sync that follows.
     */
    protected void deleteVoicemailExecSafe(long mailBoxId, long id, VoicemailManager.DeleteCallback callback)
    {
        VoicemailCursor cursor = null;
        try
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:deleteVoicemailExecSafe() invoked.");

            IAccountData accountData = InfrastructureManager.getInstance().getAccountData();

            cursor = database.getVoicemailWithId(mailBoxId, id);

            // An unknown voicemail ends the task silently, with no callback and no server call.
            if (cursor.getCount() == 0) {
                return;
            }
            cursor.moveToNext();

            ServiceClient svc = createVoicemailApi();

            VoicemailSync sync = svc.createService(VoicemailSync.class);
            // The folder argument is SAVED when the record is not in the inbox and INBOX
            // otherwise, and the token is sent as "bearer <token>".
            Call<ResponseBody> deleteVoicemailCall = sync.deleteVoicemail(String.format("bearer %s", accountData.getAccessToken()), Long.toString(mailBoxId), Long.toString(id), cursor.isNotInbox() ? "SAVED" : "INBOX");

            Response<ResponseBody> response = deleteVoicemailCall.execute();
            if (!response.isSuccessful()) {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:deleteVoicemailExecSafe() encounter error response, code:" + response.code() + " body: " + response.body());
                callback.onDeleteResult(id, VoicemailManager.DeleteCallback.ErrorType.UNEXPECTED);
                return;
            }

            // Runs on the worker thread, so the sync it queues starts only after this task
            // returns.
            syncVoicemail();
        }
        catch (IOException deleteVoicemailRequestEx) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:deleteVoicemailExecSafe() caught retrofit exception:", deleteVoicemailRequestEx);
            callback.onDeleteResult(id, VoicemailManager.DeleteCallback.ErrorType.NETWORK);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queues a download of the voicemail audio; the listener gets the file path or the failure reason.
     */
    public void downloadVoicemail (final long mailBoxId, final long id, VoicemailManager.DownloadCallback listener)
    {
        synchronized (VoicemailSyncManager.class)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:downloadVoicemail() invoked. mail box id: " + mailBoxId + ", id: " + id + ", listener: " + listener);

            final VoicemailManager.DownloadCallback callbackListener = listener;

            // Passes itself to the worker so the download can poll its own cancellation flag while
            // streaming.
            CancelableTask runnable = new CancelableTask() {
                @Override
                public void run() {
                    downloadVoicemailExecSafe(this, mailBoxId, id, callbackListener);
                }
            };

            executor.execute(runnable);
        }
    }

    /**
     * Every exit reports to the listener except a cancel during streaming. A missing record,
     * unavailable storage, cancellation before writing, a non-success response and any exception
     * each call onDownloadFailed. An already present file, or a completed write, calls
     * onDownloadComplete with the file path.
     */
    protected void downloadVoicemailExecSafe(CancelableTask runnable, long mailBoxId, long id, VoicemailManager.DownloadCallback listener)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:downloadVoicemailExecSafe() mail box id: " + mailBoxId + ", id: " + id + ", listener: " + listener);
        VoicemailCursor cursor = null;

        try
        {
            cursor = database.getVoicemailWithId(mailBoxId, id);

            if (cursor.getCount() == 0) {
                listener.onDownloadFailed(id, "Voicemail not found");
                return;
            }
            // Moves to the single matching row so isNotInbox can be read when the folder is chosen
            // below.
            cursor.moveToNext();

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                listener.onDownloadFailed(id, "Can't access external storage");
                return;
            }

            String voicemailDirectoryPath = VoicemailFilePaths.getVoicemailDirectory(context);
            File voicemailDirectory = newFile(voicemailDirectoryPath);
            // mkdirs is a no-op when the directory already exists, so repeated downloads can call
            // it safely.
            voicemailDirectory.mkdirs();

            String voicemailFilePath = VoicemailFilePaths.getVoicemailFilePath(context, mailBoxId, id);
            File voicemailFile = newFile(voicemailFilePath);

            // download a file only when it doesn't exists in path
            if (voicemailFile.exists())
            {
                // An existing file counts as a finished download. Cancelled and failed writes
                // delete their partial file, so they leave nothing behind to be mistaken for a
                // complete one.
                listener.onDownloadComplete(id, voicemailFilePath);
                return;
            }

            IAccountData accountData = InfrastructureManager.getInstance().getAccountData();

            ServiceClient svc = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS_HDAP);
            VoicemailSync sync = svc.createService(VoicemailSync.class);
            Call<ResponseBody> call = sync.downloadVoicemail(String.format("bearer %s", accountData.getAccessToken()), Long.toString(mailBoxId), Long.toString(id), cursor.isNotInbox() ? "SAVED" : "INBOX");

            Response<ResponseBody> response = call.execute();

            // Checked after the blocking request returns, so a task cancelled during the network
            // wait writes nothing.
            if (runnable.isCancelled())
            {
                listener.onDownloadFailed(id, "Cancelled");
                return;
            }

            boolean isSuccess = response.isSuccessful();
            if (!isSuccess)
            {
                String responseString = "";
                // The error body is read only for the log. Failing to read it is ignored, so the
                // listener is still told.
                if (response.errorBody() != null) {
                    try {
                        responseString = " response " + response.errorBody().string();
                    }
                    catch (IOException w) {
                    }
                }
                LoggerProvider.getLogger().logError(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:downloadVoicemail() error code: " + response.code() + responseString);
                listener.onDownloadFailed(id, "error");
            }
            else
            {
                InputStream in = response.body().byteStream();
                FileOutputStream out =  openOutputStream(voicemailFile);
                // write the inputStream to a FileOutputStream
                int cnt;
                // read returns -1 at end of stream, which the > 0 test turns into the loop exit.
                byte[] buffer = new byte[512];

                try {
                    while ((cnt = in.read(buffer)) > 0)
                    {
                        out.write(buffer, 0, cnt);

                        // On cancel the streams are closed, the partial file is removed and the
                        // method returns without calling the listener.
                        if (runnable.isCancelled()){
                            out.flush();
                            out.close();
                            in.close();
                            voicemailFile.delete();
                            return;
                        }
                    }

                    out.flush();
                }
                catch (IOException writeException) {
                    out.close();
                    voicemailFile.delete();
                    throw writeException;
                }
                out.close();
                in.close();

                listener.onDownloadComplete(id, voicemailFilePath);
            }
        }
        catch (Exception exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:downloadVoicemail() caught exception:", exception);
            listener.onDownloadFailed(id, "Exception");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Converts the millisecond bounds to UTC strings; for example, sd = 0 becomes
     * 1970-01-01T00:00:00Z. It then fetches the account's events between them. A non-success
     * response throws with the HTTP code and any error body, and syncVoicemailExecSafe catches
     * that and leaves the database untouched.
     */
    protected List<VoicemailSync.VoicemailSyncEvent> getVoicemailEventsFromServer(long sd, long ed) throws Exception
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:getVoicemailEventsFromServer() invoked. start date: " + sd + ", end date: " + ed);

        // Set on every call because the formatter is a shared static instance.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar s = calendarFactory.now();
        s.setTimeInMillis(sd);
        String startDate = dateFormat.format(s.getTime());

        Calendar e = calendarFactory.now();
        e.setTimeInMillis(ed);
        String endDate = dateFormat.format(e.getTime());

        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();


        ServiceClient svc = createVoicemailApi();

        VoicemailSync sync = svc.createService(VoicemailSync.class);
        Call<List<VoicemailSync.VoicemailSyncEvent>> call = sync.syncExtensionVoicemails(accountData.getKitId(), String.format("bearer %s", accountData.getAccessToken()), startDate, endDate);
        
        Response<List<VoicemailSync.VoicemailSyncEvent>> response = call.execute();
        if (!response.isSuccessful()) {
            String responseString = "";
            if (response.errorBody() != null) {
                responseString = " response " + response.errorBody().string();
            }
            throw new Exception("VoicemailSyncManager.getVoicemailEventsFromServer syncExtensionVoicemails error " + response.code() + responseString);
        }

        return response.body();
    }

    /**
     * Stores a single server event in the local data base, including its category.
     */
    protected boolean handleVoicemailEvent(VoicemailSync.VoicemailSyncEvent event)
    {
        // The caller ID is split at its last space. "Front Desk 1001" gives the name "Front Desk"
        // and the number "1001". Without a space, the name is empty and the whole string is the
        // number. A null caller ID or a non-numeric id field throws, and the catch turns that into
        // false.
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:handleVoicemailEvent() " + event);

            long vid = Long.parseLong(event.id);
            long mid = Long.parseLong(event.mailboxid);
            String callerid = event.callerid;
            String callerName = "";
            String callerNumber = "";
            int index = callerid.lastIndexOf(" ");
            if (index != -1) {
                callerName = callerid.substring(0, index);
                callerNumber = callerid.substring(index + 1);
            }
            else {
                callerNumber = callerid;
            }

            // Paging compares these timestamps directly with the millisecond window bounds.
            long receivedDate = Long.valueOf(event.timestamp);
            long duration = Long.valueOf(event.duration);
            String name = callerName;
            String number = callerNumber;
            String transcription = event.comment;
            // A missing comment is stored as an empty transcription rather than null.
            if (transcription == null) {
                transcription = "";
            }

            // The server folder is stored as the category, and later requests derive the SAVED or
            // INBOX argument from it through isNotInbox.
            String category = event.folder;

            return database.insertVoicemail(mid, vid, number, name, receivedDate, duration, transcription, category);
        }
        catch(Exception exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:handleVoicemailEvent() failed to parse voicemail event mid = " + event.mailboxid + "vid = " + event.id, exception);
            return false;
        }
    }

    /**
     * Queues a request that marks the voicemail as read or unread on the server.
     */
    public void markVoicemailAsRead (final long mailBoxId, final long id, final boolean isRead)
    {
        synchronized (VoicemailSyncManager.class)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:markVoicemailAsRead() mail box id: " + mailBoxId + ", id: " + id + ", isRead: " + isRead);

            CancelableTask runnable = new CancelableTask() {
                @Override
                public void run() {
                    markVoicemailAsReadExecSafe(this, mailBoxId, id, isRead);
                }
            };
            executor.execute(runnable);
        }
    }

    /**
     * Sends the read status asynchronously and syncs voicemails afterwards, whatever the result.
     */
    protected void markVoicemailAsReadExecSafe(final CancelableTask runnable, long mailBoxId, long id, boolean isRead)
    {
        // enqueue returns at once, so the worker thread is freed before the server answers. The
        // callbacks run later on a thread chosen by Retrofit.
        try
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:markVoicemailAsReadExecSafe() invoked. mailBoxId: " + mailBoxId + ", id: " + id + ", isRead: " + isRead + ", Runnable: " + runnable);

            IAccountData accountData = InfrastructureManager.getInstance().getAccountData();

            VoicemailSync.MarkAsReadInfo info = new VoicemailSync.MarkAsReadInfo(mailBoxId, id, isRead);

            ServiceClient svc = createVoicemailApi();

            VoicemailSync sync = svc.createService(VoicemailSync.class);

            Call<ResponseBody> call = sync.markVoicemailAsRead(String.format("bearer %s", accountData.getAccessToken()), info);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Takes the class lock so the cancellation check and the follow-up sync do not
                    // interleave with clearAll or another submission.
                    synchronized (VoicemailSyncManager.class) {
                        if (runnable.isCancelled())
                            return;

                        if (!response.isSuccessful())
                        {
                            String responseString = "";
                            if (response.errorBody() != null) {
                                try {
                                    responseString = " response " + response.errorBody().string();
                                }
                                catch (IOException w) {
                                }
                            }
                            LoggerProvider.getLogger().error( "VoicemailSyncManager:markVoicemailAsRead:error() code: " + response.code() + responseString);
                        }
                        else {
                            LoggerProvider.getLogger().logMessage("VoicemailSyncManager:markVoicemailAsRead:success() " + response.toString());
                        }

                        // A sync follows both success and an error response, so the local data
                        // reflects the server either way.
                        syncVoicemail();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    synchronized (VoicemailSyncManager.class) {
                        if (runnable.isCancelled())
                            return;

                        LoggerProvider.getLogger().error( "VoicemailSyncManager:markVoicemailAsRead:failure() " + t.toString());

                        syncVoicemail();
                    }

                }
            });
        }
        catch (Exception putVoicemailApiException) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:markVoicemailAsRead() caught exception:", putVoicemailApiException);
        }
    }

    /**
     * This method removes all deleted voicemail files from storage.
     */
    protected boolean removeDeletedVoicemails()
    {
        // Returns false when storage or the directory is unavailable, and true otherwise, even if
        // an exception stops the scan part-way.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:removeDeletedVoicemails() can't access external storage");
            return false;
        }

        String voicemailDirectoryPath = VoicemailFilePaths.getVoicemailDirectory(context);
        File voicemailDirectory = newFile(voicemailDirectoryPath);
        if (!voicemailDirectory.exists())
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:removeDeletedVoicemails() can't find voicemail folder, path: " + voicemailDirectory.getAbsolutePath());
            return false;
        }

        VoicemailCursor cursor = null;
        try
        {
            // Reused for every file; extractIdsFromFileName fills the "mailboxId" and "id" keys,
            // and a file whose name yields no ids is skipped.
            Map<String, Integer> ids = new HashMap<String, Integer>(2);
            File[] files = voicemailDirectory.listFiles();
            for (File file : files)
            {
                if (!VoicemailFilePaths.extractIdsFromFileName(file.getPath(), ids))
                    continue;

                cursor = database.getVoicemailWithId(ids.get("mailboxId"), ids.get("id"));

                // A file whose record is missing after the database was refilled belongs to a
                // voicemail that no longer exists on the server.
                if (cursor.getCount() == 0) {
                    LoggerProvider.getLogger().logDebugFormattedIn(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:removeDeletedVoicemails() removing voicemail for mailBoxId=%d, id=%d", ids.get("mailboxId"), ids.get("id"));
                    file.delete();
                }

                // Closed on each pass because the next iteration reassigns the cursor. The finally
                // block covers only a cursor left open when an exception interrupts the loop.
                cursor.close();
            }
        }
        catch(Exception exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:removeDeletedVoicemails() caught exception:", exception);
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * The window runs from 90 days before now to one year after it. If now is day D, the sync
     * covers D minus 90 days through D plus one year.
     */
    public void syncVoicemail() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:syncVoicemail() invoked.");

        Calendar endDate = calendarFactory.now();
        Calendar startDate = (Calendar) endDate.clone();

        endDate.add(Calendar.YEAR, 1);
        startDate.add(Calendar.DATE, -90);

        syncVoicemailBetween(startDate.getTimeInMillis(), endDate.getTimeInMillis());
    }

    /**
     * Cancels the previously submitted sync if it has not finished. A cancelled task that is still
     * queued returns at its first check, so only the newest window's work takes effect.
     */
    public void syncVoicemailBetween(final long sd, final long ed)
    {
        synchronized (VoicemailSyncManager.class)
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:syncVoicemail() start date: " + sd + ", end date: " + ed);

            // cancel a sync that is still pending
            if (currentSync != null)
                currentSync.cancel();

            currentSync = new CancelableTask()
            {
                @Override
                public void run() {
                    syncVoicemailExecSafe(this, sd, ed);
                }
            };

            executor.execute(currentSync);
        }
    }

    /**
     * Fetches all events of the period, replaces the local data base content with them
     * and removes files of voicemails that no longer exist.
     */
    protected void syncVoicemailExecSafe(CancelableTask runnable, long sd, long ed)
    {
        // The database is cleared only after every page has been fetched. A cancellation, a failed
        // page, or a false result from paging leaves the existing content untouched. After
        // clearing, each event is inserted on its own, so one bad event is logged and the rest are
        // still stored. The bus post lets subscribers reload from the refreshed data.
        try
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:syncVoicemailExecSafe() sd: " + sd + ", ed: " + ed + ", runnable: " + runnable);

            if (runnable.isCancelled()) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "syncVoicemailExecSafe: runnable is cancelled. returning.");
                return;
            }

            List<VoicemailSync.VoicemailSyncEvent> events = new ArrayList<VoicemailSync.VoicemailSyncEvent>();
            if (!syncVoicemailsByPages(runnable, sd, ed, events)) {
                return;
            }

            // Remove all old elements from local data base
            database.clearAll();

            for (VoicemailSync.VoicemailSyncEvent event : events) {
                if (!handleVoicemailEvent(event)) {
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.VOICEMAIL, "syncVoicemailExecSafe: event update for: " + event.callerid + " in DB failed");
                }
            }

            removeDeletedVoicemails();

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "syncVoicemailExecSafe: finished updating voicemails");

            AppSingleton.getInstance().getBus().post(VoicemailManager.getInstance().newUnfilteredQuery());
        }
        catch(Exception exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:syncVoicemailExecSafe() caught exception:", exception);
        }
    }

    /**
     * Recursively fetches older pages. It collects each page for [sd, ed] and then asks again,
     * ending just below the oldest timestamp seen. With sd = 0, a page whose oldest event is at
     * 50,000 leads to a fetch of [0, 49,000], while an oldest event at 500 gives -500 < 0 and ends
     * paging. It returns true when finished and false on cancellation or when no timestamp in a
     * page can be parsed.
     */
    protected boolean syncVoicemailsByPages(CancelableTask runnable, long sd, long ed, List<VoicemailSync.VoicemailSyncEvent> list) throws Exception
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:syncVoicemailsByPages() sd: " + sd + ", ed: " + ed + ", runnable: " + runnable + ", list: " + list);

        List<VoicemailSync.VoicemailSyncEvent> newList = getVoicemailEventsFromServer(sd, ed);

        // add events from new page to list
        list.addAll(newList);

        if (runnable.isCancelled()) {
            return false;
        }

        if (newList.size() == 0) {
            return true;
        }

        // Long.MAX_VALUE marks that no parsable timestamp has been found yet. Unparsable
        // timestamps are logged and skipped.
        long timestamp = Long.MAX_VALUE;
        for (VoicemailSync.VoicemailSyncEvent event : newList) {
            try {
                long currentTimestamp = Long.valueOf(event.timestamp);
                if (currentTimestamp < timestamp) {
                    timestamp = currentTimestamp;
                }
            } catch(Exception e) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.VOICEMAIL, "VoicemailSyncManager:syncVoicemailsByPages() ", e);
            }
        }

        // A non-empty page with no usable timestamp gives no way to move the window, so paging
        // stops and reports failure rather than refetching the same range.
        if (timestamp == Long.MAX_VALUE) {
            return false;
        }

        // prepare end date for the next, older page
        long nextEd = timestamp - 1000;
        // Once the next end falls below the window start, every page of the window has been
        // collected.
        if (nextEd < sd) {
            return true;
        }

        return syncVoicemailsByPages(runnable, sd, nextEd, list);

    }
}
