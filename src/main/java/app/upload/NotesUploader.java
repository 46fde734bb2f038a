package app.upload;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.solvidor.calls.CallsSdk;
import com.solvidor.calls.internal.notes.NotesSyncManagers.UpdloadSyncManager.NotesUploadWorker;

/**
 * Hands the upload of changed call notes to WorkManager (NotesUploadWorker), one run after another.
 */
public class NotesUploader {

    public void upload() {
        WorkManager.getInstance(CallsSdk.getContext()).enqueueUniqueWork("NotesUploadWorker",
                ExistingWorkPolicy.APPEND_OR_REPLACE, OneTimeWorkRequest.from(NotesUploadWorker.class));
    }
}
