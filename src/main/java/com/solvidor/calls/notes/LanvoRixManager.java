/*
 * Single entry point for call notes: it reads and writes the local notes store through
 * RecentCallsDbImpl, starts uploads of local changes, hands itself to NotesSynchronizer as the
 * sync listener, and posts change or clear notifications through the main-thread poster. Each
 * local write (insert, update, mark deleted) changes the database first and then calls
 * uploadNotes, so no separate upload call is needed. A received bulk is inserted and announced
 * only when the insert reports success.
 */
package com.solvidor.calls.notes;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.threading.MainThreadPoster;

import com.solvidor.calls.CallsSdk;
import com.solvidor.calls.notes.database.LanvoRixCursor;

import app.calllog.RecentCallsDbImpl;

import app.calls.notes.NotesSynchronizer;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import app.sync.SyncManagerListener;

import app.upload.NotesUploader;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Singleton - call LanvoRixManager.getInstance() to get the instance.
public class LanvoRixManager implements SyncManagerListener<CallNoteData> {

    /**
     * Created eagerly when the class initializes, so the constructor and its read of
     * CallsSdk.getContext() run on the first use of the class.
     */
    private static final LanvoRixManager managerInstance      = new LanvoRixManager();
    private              MainThreadPoster uiThreadExecutor;
    private              Executor         threadPoolExecutor   = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private              RecentCallsDbImpl dataSource;
    private              NotesSynchronizer notesSyncManager;

    public static LanvoRixManager getInstance() {
        return managerInstance;
    }

    private LanvoRixManager() {

        Context context = CallsSdk.getContext();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "LanvoRixManager constructor invoked. Context: " + context);

        if(dataSource == null)
            dataSource = new RecentCallsDbImpl(context);
        uiThreadExecutor = new MainThreadPoster();

       // Registers this manager, a SyncManagerListener, with the synchronizer; syncLanvoRix passes
       // it again when a sync starts.
       notesSyncManager = new NotesSynchronizer(this);
    }


    /**
     * shuts down the notes synchronizer and posts a cleared notification
     */
    @WorkerThread
    public void clearAll() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"LanvoRixManager:clearAll() invoked.");

        // The cleared notification is posted only after shutdown returns.
        notesSyncManager.shutdown();

        uiThreadExecutor.postEvent(new NotesClearedNotification());


    }

    public LanvoRixCursor getAllNotes(boolean includeDeleted) {
        return dataSource.getAllNotes(includeDeleted);
    }

    /**
     * Takes the first note in the cursor's list, so with several notes for one call only the first
     * is returned, and no match gives null; the noteId and rowId lookups below follow the same
     * rule.
     */
    public CallNoteData getNoteDataByCallId(String callId) {
        LanvoRixCursor lanvoRixCursor = getNotesByCallId(callId);

        List<CallNoteData> callNoteData = lanvoRixCursor.getCallNoteData();
        if(callNoteData.isEmpty())
            return null;
        return callNoteData.get(0);

    }

    public CallNoteData getNoteDataByNoteId(String noteId) {
        LanvoRixCursor lanvoRixCursor = getNotesByNoteId(noteId);

        List<CallNoteData> callNoteData = lanvoRixCursor.getCallNoteData();
        if(callNoteData.isEmpty())
            return null;
        return callNoteData.get(0);

    }

    public CallNoteData getNoteDataByRowId(String rowId) {
        LanvoRixCursor lanvoRixCursor = getNotesByRowId(rowId);

        List<CallNoteData> callNoteData = lanvoRixCursor.getCallNoteData();
        if(callNoteData.isEmpty())
            return null;
        return callNoteData.get(0);

    }

    public LanvoRixCursor getNotesByCallId(String callId) {
        //synchronous db query
        return dataSource.getNoteByCallId(callId);
    }

    public LanvoRixCursor getNotesByCallIds(String ...callIds) {
        return dataSource.getNotesByCallIds(callIds);
    }

    private LanvoRixCursor getNotesByNoteId(String noteId) {
        return dataSource.getNoteByNoteId(noteId);
    }

    private LanvoRixCursor getNotesByRowId(String rowId) {
        return dataSource.getNotesByRowIds(rowId);
    }

    /**
     * Returns the database's id for the new row; the upload is started whatever the insert
     * returned.
     */
    public long insertNewNote(CallNoteData note) {
        long id = dataSource.insertNewNote(note);

        uploadNotes();

        return id;
    }

    /**
     * Writes the list without starting an upload or posting a notification; onBulkReceived adds
     * the notification.
     */
    public boolean insertNotesBulk(List<CallNoteData> notesData) {

        return dataSource.insertNotesBulk(notesData);
    }

    /**
     * NotesUploadWorker calls this after its created, updated and deleted passes, whether or not
     * every upload succeeded.
     */
    public void notesDBUpdated() {
        //notifications should be posted only after all database writing operations are complete
        uiThreadExecutor.postEvent(new NotesChangedNotification());
    }

    @Override
    public void onBulkReceived(List<CallNoteData> callNoteBulk) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "LanvoRixManager:insertNotesBulk() notesData = " + callNoteBulk);
        // A null bulk is skipped, and the change notification is posted only when insertNotesBulk
        // returns true.
        if(callNoteBulk != null) {
            if(insertNotesBulk(callNoteBulk))
                uiThreadExecutor.postEvent(new NotesChangedNotification());
        }
    }

    @Override
    public void onSyncFinished(SyncManagerListener.SyncResult result) {
         LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "LanvoRixManager:onSyncFinished() finish status: " + result.name());
    }

    /**
     * The result tells whether the database marked the note; the upload starts either way.
     */
    public boolean setNoteForDelete(String noteId){
        boolean isMarkedForDelete = dataSource.updateNoteToDeleted(noteId);
        uploadNotes();
        return isMarkedForDelete;
    }

    public void syncLanvoRix() {

        notesSyncManager.syncAsynchronously(this);
    }

    public long  updateNote(String noteId, String callId, String text) {
        long  id = dataSource.updateNote(noteId, callId, text);
        uploadNotes();
        return id;
    }

    /**
     * Overwrites the stored values of noteId with those of callNoteData and, unlike updateNote,
     * starts no upload.
     */
    boolean updateSyncedNote(String noteId, CallNoteData callNoteData) {
        return dataSource.updateNoteValues(noteId, callNoteData);
    }

    /**
     * this is the pipe to upload all changed notes to the server via notes API
     */
    public void uploadNotes(){
        NotesUploader uploadMngr = new NotesUploader();
        uploadMngr.upload();
    }

    public static class NotesClearedNotification {
    }
    public static class NotesChangedNotification {
    }

    /**
     * Local upload state: NotesUploadWorker sends CREATED, then UPDATED, then DELETED notes, while
     * SYNCED is CallNoteData's field default.
     */
    public enum eNoteSyncStatus {
        SYNCED,
        CREATED,
        UPDATED,
        DELETED
    }
}
