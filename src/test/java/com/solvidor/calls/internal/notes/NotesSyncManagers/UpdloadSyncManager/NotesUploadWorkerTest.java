/*
 * Tests the call notes sync in both directions against the test server. runWorker builds
 * WorkerParameters by hand with a direct executor and calls NotesUploadWorker.doWork on the test
 * thread, so each Result is known on return. The upload tests seed the local notes table, then
 * check the Result, the local sync status and what the server stored. The download tests run
 * NotesSynchronizer synchronously and check either the saved sync time or the notes database.
 */
package com.solvidor.calls.internal.notes.NotesSyncManagers.UpdloadSyncManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.DelegatingWorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonObject;
import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixManager;
import com.solvidor.calls.notes.NotesSharedPreferences;
import com.solvidor.calls.notes.database.LanvoRixCursor;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import app.calllog.RecentCallsDbImpl;
import app.calls.notes.NotesSynchronizer;
import app.network.RetrofitFactory;
import app.sync.PagedSyncResponse;
import app.sync.SyncManagerListener;
import kotlinx.coroutines.Dispatchers;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotesUploadWorkerTest extends JobTestBase
{
    /** Runs the worker as WorkManager would, on this thread. */
    private static ListenableWorker.Result runWorker()
    {
        // A direct executor runs every task inline, so nothing the worker hands to it is left
        // pending when doWork returns.
        Executor direct = Runnable::run;
        // The input Data is empty, so what the worker uploads comes from the local notes table
        // each test prepares.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, direct, Dispatchers.getUnconfined(),
                new WorkManagerTaskExecutor(direct), new DelegatingWorkerFactory(), null, null);
        return new NotesUploadWorker(RuntimeEnvironment.getApplication(), parameters).doWork();
    }

    @Test
    public void aNoteTheServerDidNotGetIsUploadedAgainOnTheRetry()
    {
        signIn();
        RecentCallsDbImpl notes = new RecentCallsDbImpl(RuntimeEnvironment.getApplication());
        // The table starts empty, as on a new install (the database helper outlives a test here).
        notes.clearAll();
        notes.insertNewNote(new CallNoteData.CallNoteDataBuilder().title("Follow up").text("Send the quote").build());
        // The server's note count before the upload, so the uploaded note is found at index
        // before.
        int before = server.store.list("notes").size();

        StubServer down = StubServer.start();
        // A server started and then stopped leaves a base URL with nothing listening, so the
        // upload fails as it would during a network outage.
        down.stop();
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, down.baseUrl() + "/");
        // A failed upload returns retry, and the note keeps its CREATED status, so the next run
        // sends it again.
        assertEquals(ListenableWorker.Result.retry(), runWorker());
        assertEquals(1, notes.getNotesByStatus(LanvoRixManager.eNoteSyncStatus.CREATED).getCount());

        // Once the settings point back at the working server, the second run uploads the same note
        // and clears its CREATED status.
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(0, notes.getNotesByStatus(LanvoRixManager.eNoteSyncStatus.CREATED).getCount());
        // Exactly one new note on the server shows the failed attempt stored nothing.
        assertEquals(before + 1, server.store.list("notes").size());
        JsonObject stored = (JsonObject) server.store.list("notes").get(before);
        assertTrue(stored.toString(), stored.toString().contains("Follow up"));
    }

    @Test
    public void aNoteWithAnExtensionIsUploadedWithIt()
    {
        signIn();
        RecentCallsDbImpl notes = new RecentCallsDbImpl(RuntimeEnvironment.getApplication());
        // The table starts empty, as on a new install (the database helper outlives a test here).
        notes.clearAll();
        notes.insertNewNote(new CallNoteData.CallNoteDataBuilder().title("Ask Blake").extension("103").build());
        int before = server.store.list("notes").size();
        assertEquals(ListenableWorker.Result.success(), runWorker());
        JsonObject stored = (JsonObject) server.store.list("notes").get(before);
        // The extension must appear as a JSON string field in the stored body.
        assertTrue(stored.toString(), stored.toString().contains("\"extension\":\"103\""));
    }

    @Test
    public void anUploadedNoteTakesTheServersIdSoItsEditAndDeleteReachTheServersNote()
    {
        signIn();
        RecentCallsDbImpl notes = new RecentCallsDbImpl(RuntimeEnvironment.getApplication());
        // The table starts empty, as on a new install (the database helper outlives a test here).
        notes.clearAll();
        // insertNewNote returns the local row id, which is used below to read back the note id
        // after the upload.
        long row = notes.insertNewNote(new CallNoteData.CallNoteDataBuilder().title("Call Dana").text("about the renewal").build());
        assertEquals(ListenableWorker.Result.success(), runWorker());

        LanvoRixCursor local = notes.getNotesByRowIds(Long.toString(row));
        local.moveToFirst();
        // After upload the local note holds the id the server assigned, and the loop below finds
        // the server's note by it.
        String noteId = local.getNoteId();
        local.close();
        JsonObject onServer = null;
        for (Object note : server.store.list("notes"))
        {
            if (((JsonObject) note).get("noteId").getAsString().equals(noteId))
            {
                onServer = (JsonObject) note;
            }
        }
        assertTrue("the local note keeps the server's id, got " + noteId, onServer != null);

        // The edit and the delete reach the server by that same id; the assertions read the held
        // JsonObject, so they see the server updating that note in place.
        notes.updateNote(noteId, "on Friday", "Call Dana");
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals("on Friday", onServer.get("text").getAsString());

        notes.updateNoteToDeleted(noteId);
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // A delete is uploaded as a dtDeleted field on the server's note, and the note itself is
        // not removed.
        assertTrue(onServer.has("dtDeleted"));
    }

    @Test
    public void aNoteEditedAfterItWasMadeMovesTheSyncPastItsUpdateTime()
    {
        signIn();
        // Clearing the sync times makes the synchronizer start with no saved time.
        NotesSharedPreferences.get().clearSyncTimes();
        // the server filters and orders the notes by dtUpdated
        CallNoteData edited = new CallNoteData.CallNoteDataBuilder().title("Edited").creationTime(1000).lastUpdateTime(5000).buildWithNoteId("7");
        // The listener ignores bulks and the end result; only the saved sync time is checked.
        SyncManagerListener<CallNoteData> listener = new SyncManagerListener<CallNoteData>()
        {
            public void onBulkReceived(List<CallNoteData> data) {}
            public void onSyncFinished(SyncResult result) {}
        };
        new NotesSynchronizer(listener)
        {
            @Override
            protected PagedSyncResponse<CallNoteData, Long> fetchResponse(Long cursor)
            {
                // fetchResponse is overridden to return one page holding the edited note, so the
                // sync makes no network call.
                return PagedSyncResponse.<CallNoteData, Long>builder().setItems(Collections.singletonList(edited)).build();
            }
        }.syncSynchronously(listener);
        // The saved time is the update time 5000, not the creation time 1000, so the next sync
        // asks only for notes changed after the edit.
        assertEquals(5000, NotesSharedPreferences.get().getSyncTimeForNewData());
    }

    @Test
    public void aNoteAnotherClientPostedReachesTheNotesDatabaseThroughTheSync() throws Exception
    {
        signIn();
        RecentCallsDbImpl notes = new RecentCallsDbImpl(RuntimeEnvironment.getApplication());
        notes.clearAll();
        NotesSharedPreferences.get().clearSyncTimes();
        // Posted as another client, so the note exists only on the server until the sync fetches
        // it.
        otherClient("POST", "/apps/notes", "{\"callId\":\"cl-77\",\"callNumber\":\"2025550122\",\"title\":\"Grace Hopper\"}");
        // The manager serves both as the constructor's listener and as the one passed to
        // syncSynchronously; the fetched note then appears in the database read below.
        new NotesSynchronizer(LanvoRixManager.getInstance()).syncSynchronously(LanvoRixManager.getInstance());
        try (LanvoRixCursor note = notes.getNoteByCallId("cl-77"))
        {
            assertEquals(1, note.getCount());
        }
    }
}
