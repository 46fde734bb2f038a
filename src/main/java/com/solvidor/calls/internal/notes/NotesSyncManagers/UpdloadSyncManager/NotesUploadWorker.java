package com.solvidor.calls.internal.notes.NotesSyncManagers.UpdloadSyncManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solvidor.calls.CallsSdk;
import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixManager;
import com.solvidor.calls.notes.database.LanvoRixCursor;

import app.datasource.ContactDataSourceImpl;

import app.calllog.RecentCallsDbImpl;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 *
 * for notes upload we have a worker that iterates over the tables for deleted ,new and update notes and process them one by one
 * invoking  update ,add , delete calls to server api
 */
public class NotesUploadWorker extends Worker {//we use this class inside of WM
    /**
     * Starts true and turns false once any upload in this instance returns false.
     */
    private boolean allUploaded = true;
    //shared by all worker instances
    public static RecentCallsDbImpl notesDatabase;

    public NotesUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Created once with the SDK context and then reused by every later worker instance.
        if(notesDatabase == null)
            notesDatabase = new RecentCallsDbImpl(CallsSdk.getContext());
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NotesUploadWorker:doWork() ");

        // Each status is read and uploaded completely before the next one starts, always in this
        // order.
        uploadNotesByStatus(LanvoRixManager.eNoteSyncStatus.CREATED);
        uploadNotesByStatus(LanvoRixManager.eNoteSyncStatus.UPDATED);
        uploadNotesByStatus(LanvoRixManager.eNoteSyncStatus.DELETED);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NotesUploadWorker:we finished ok");
        // Posted only after all three passes, matching the rule in notesDBUpdated that
        // notifications follow all database writes.
        LanvoRixManager.getInstance().notesDBUpdated();

        // Notes that did not reach the server keep their status, and WorkManager runs the upload again.
        return allUploaded ? Result.success() : Result.retry();
    }

    private void uploadNotesByStatus(LanvoRixManager.eNoteSyncStatus status) {
        LanvoRixCursor lanvoRixCursor = notesDatabase.getNotesByStatus(status);
        lanvoRixCursor.moveToFirst();
        while(!lanvoRixCursor.isAfterLast()){

            // Rebuilt with the stored noteId. Stored times of 0 are replaced with the current time
            // by the builder.
            CallNoteData callNoteData = new CallNoteData.CallNoteDataBuilder()
                    .title(lanvoRixCursor.getTitle())
                    .text(lanvoRixCursor.getText())
                    .callId(lanvoRixCursor.getCallId())
                    .extension(lanvoRixCursor.getExtension())
                    .callNumber(lanvoRixCursor.getCallNumber())
                    .creationTime(lanvoRixCursor.getCreationTime())
                    .lastUpdateTime(lanvoRixCursor.getUpdateTime())
                    .buildWithNoteId(lanvoRixCursor.getNoteId());

            // &= does not short-circuit, so every note is still uploaded after an earlier failure.
            allUploaded &= ContactDataSourceImpl
                    .forStatus(status)
                    .upload(callNoteData, notesDatabase);

            lanvoRixCursor.moveToNext();
        }

        lanvoRixCursor.close();
    }
}
