/*
 * A singleton made by init, with getInstance returning null before that. Every public operation
 * queues its work on the one executor, so syncs, downloads, deletes and clearing run one at a time
 * in the order they were called. Results reach callers only through DownloadCallback or through
 * the paged list, which Room updates as the table changes.
 */
package recordings;

import android.content.Context;

import androidx.paging.DataSource;
import androidx.room.Room;

import com.solvidor.api.account.IAccountData;
import com.solvidor.callRecording.database.CallRecording;
import com.solvidor.callRecording.database.CallRecordingDao;
import com.solvidor.callRecording.database.CallRecordingDatabase;
import com.solvidor.callRecording.network.IcrExtensionAssociationResponse;
import com.solvidor.callRecording.network.NetworkApi;
import com.solvidor.callRecording.network.NetworkCalls;
import com.solvidor.callRecording.network.RecordingsListResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The call recordings of the signed-in user: kept in the call_recordings Room database (the list
 * pages from it), synced from the crec service of the user's ICR account, downloaded to a file per
 * recording and deleted on the server. Network and database work runs on one background thread.
 */
public class RecordingRepository {

    /**
     * The most recordings asked for in one list request; fetch only asks for the first page, at
     * offset 0.
     */
    private static final int PAGE_SIZE = 100;

    private static RecordingRepository instance;

    private final Context context;
    private final CallRecordingDao dao;
    private final CallRecordingDatabase database;
    /**
     * With one thread, database writes and file moves never overlap, and work runs in the order it
     * was queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface DownloadCallback {
        void onDownloadFailed(long identifier, String message);

        void onDownloadCompleted(long identifier, File localFile);
    }

    private RecordingRepository(Context context) {
        this.context = context.getApplicationContext();
        database = Room.databaseBuilder(this.context, CallRecordingDatabase.class, CallRecordingDatabase.DATABASE_NAME).build();
        dao = database.daoAccess();
    }

    /**
     * Later calls keep the first instance and ignore their context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RecordingRepository(context);
        }
    }

    public static synchronized RecordingRepository getInstance() {
        return instance;
    }

    public DataSource.Factory<Integer, CallRecording> getDataSourceFactory() {
        // Only rows not marked for delete are paged; deleteRecording relies on this to hide a row
        // before the server answers.
        return dao.fetchAll(CallRecording.NOT_MARKED_FOR_DELETE);
    }

    public File getRecordingFile(long recordingId) {
        // For example, recording 42 maps to files/call_recordings/42.rec; download writes this
        // file and clear empties the folder.
        return new File(new File(context.getFilesDir(), "call_recordings"), recordingId + ".rec");
    }

    private NetworkApi api() {
        return RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(NetworkApi.class);
    }

    private static String bearer(IAccountData accountData) {
        return String.format("bearer %s", accountData.getAccessToken());
    }

    /** The crec account of the user's extension, from the ICR association of the account. */
    private String icrAccountServiceId(IAccountData accountData) throws Exception {
        Response<IcrExtensionAssociationResponse> response = api().getExtensionServices(bearer(accountData), accountData.getUserId()).execute();
        // A failed status or an empty body is thrown; fetch catches it, logs it and stores
        // nothing.
        if (!response.isSuccessful() || response.body() == null || response.body().icrMapping == null) {
            throw new Exception("RecordingRepository: icrextensionassociation error " + response.code());
        }
        // Picks the ICR account mapped to the user's own account service id. When no mapping
        // matches, the user's own id is returned instead.
        for (IcrExtensionAssociationResponse.Mapping mapping : response.body().icrMapping) {
            if (accountData.getAccountServiceId() != null && accountData.getAccountServiceId().equals(mapping.extensionAccountServiceId)) {
                return mapping.icrAccountServiceId;
            }
        }
        return accountData.getAccountServiceId();
    }

    private void fetch(boolean afterNewest) {
        try {
            IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
            // With no signed-in account, the sync is skipped without a log.
            if (accountData == null) {
                return;
            }
            String icrId = icrAccountServiceId(accountData);
            RecordingsListResponse response;
            if (afterNewest) {
                // The single row asked for supplies the create time to sync from; an empty table
                // gives 0.
                List<CallRecording> newest = dao.fetchArrayList(CallRecording.NOT_MARKED_FOR_DELETE, 1);
                long since = newest.isEmpty() ? 0 : newest.get(0).getCreateTime();
                response = NetworkCalls.getCallRecordings(accountData, true, icrId, since, 0, PAGE_SIZE);
            } else {
                // A refresh starts from the current time rather than from the newest kept row.
                response = NetworkCalls.getCallRecordings(accountData, false, icrId, System.currentTimeMillis(), 0, PAGE_SIZE);
            }
            // A response without a list leaves the database as it was; inserted rows reach the
            // paged list through Room.
            if (response != null && response.RecordingsExtList != null) {
                dao.insertMultiple(response.createCallRecordingList(accountData));
            }
        } catch (Exception e) {
            LoggerProvider.getLogger().logException("RecordingRepository.fetch()", e);
        }
    }

    /** Loads the newest recordings (the list's pull to refresh). */
    public void refresh() {
        executor.execute(() -> fetch(false));
    }

    /** Loads the recordings made after the newest one kept. */
    public void syncRecordings() {
        executor.execute(() -> fetch(true));
    }

    public void download(long recordingId, DownloadCallback callback) {
        executor.execute(() -> {
            File file = getRecordingFile(recordingId);
            try {
                IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
                Response<ResponseBody> response = api().downloadRecording(bearer(accountData), recordingId).execute();
                if (!response.isSuccessful() || response.body() == null) {
                    // Both callbacks run on the executor thread, so callers must switch to the
                    // main thread before touching views.
                    callback.onDownloadFailed(recordingId, "download error " + response.code());
                    return;
                }
                // Bytes are written to a .part file and renamed only once complete, so an
                // interrupted download never leaves a partial file under the name getRecordingFile
                // returns.
                File part = new File(file.getPath() + ".part");
                // Creates the call_recordings folder on the first download.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                // A failed rename is thrown, so the catch below reports it as a failed download.
                if (!part.renameTo(file)) {
                    throw new Exception("RecordingRepository: cannot keep " + file);
                }
                callback.onDownloadCompleted(recordingId, file);
            } catch (Exception e) {
                LoggerProvider.getLogger().logException("RecordingRepository.download()", e);
                // Network, I/O and rename errors all end here; the message can be null for
                // exceptions that carry none.
                callback.onDownloadFailed(recordingId, e.getMessage());
            }
        });
    }

    /**
     * The recording leaves the list at once (marked for delete); it is removed for good when the
     * server deletes it, and comes back to the list when the server refuses.
     */
    public void deleteRecording(CallRecording callRecording) {
        executor.execute(() -> {
            // Marking the row first hides it from the paged list at once, before the server call.
            callRecording.setDeleteRecordingStatus(CallRecording.MARKED_FOR_DELETE);
            dao.updateCallRecording(callRecording);
            boolean deleted = false;
            try {
                IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
                // Any exception leaves deleted false, so the row is restored below.
                deleted = api().deleteRecording(bearer(accountData), callRecording.getRecordingId(), accountData.getUserId()).execute().isSuccessful();
            } catch (Exception e) {
                LoggerProvider.getLogger().logException("RecordingRepository.deleteRecording()", e);
            }
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                    "RecordingRepository:deleteRecording() " + callRecording.getRecordingId() + " deleted=" + deleted);
            if (deleted) {
                dao.delete(callRecording);
                // The result of the file delete is ignored, so a recording that was never
                // downloaded is no error.
                getRecordingFile(callRecording.getRecordingId()).delete();
            } else {
                // Clearing the mark brings the row back into the list.
                callRecording.setDeleteRecordingStatus(CallRecording.NOT_MARKED_FOR_DELETE);
                dao.updateCallRecording(callRecording);
            }
        });
    }

    /** Forgets every recording and its file (sign-out). */
    public void clear() {
        executor.execute(() -> {
            // clearAllTables must not run on the main thread, which the executor ensures; the
            // files are removed afterwards.
            database.clearAllTables();
            File[] files = new File(context.getFilesDir(), "call_recordings").listFiles();
            // listFiles returns null when the folder was never created, for example when nothing
            // has been downloaded yet.
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        });
    }
}
