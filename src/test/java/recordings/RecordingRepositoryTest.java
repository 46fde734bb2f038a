/*
 * Runs one recording through its whole life against the test server. A recording record and its
 * audio bytes are placed in the server's store, and refresh pulls the list into the paged list the
 * view model exposes. download writes the audio to a local file, and deleteRecording removes the
 * recording from the shown list, the server store and local storage. Each step is asynchronous, so
 * the test waits with until on the observed state rather than asserting right after each call.
 */
package recordings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.paging.PagedList;

import com.google.gson.JsonObject;
import com.solvidor.callRecording.database.CallRecording;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.callrecording.CallRecordingViewModel;

/** Call recordings: the list syncs from the crec service, a recording downloads to play, and delete removes it everywhere. */
@RunWith(RobolectricTestRunner.class)
public class RecordingRepositoryTest extends JobTestBase
{
    @Test
    public void recordingsSyncDownloadAndDelete() throws Exception
    {
        signIn();

        // The asserts below show CallDirection 1 read as incoming, and the string Duration "42"
        // read as the int 42.
        JsonObject rec = new JsonObject();
        rec.addProperty("RecordingId", "7001");
        rec.addProperty("RecordingStartedInGMT", "2026-12-14T10:00:00Z");
        rec.addProperty("CallerId", "5551230003");
        rec.addProperty("Cnam", "Carol");
        rec.addProperty("Dnis", "101");
        rec.addProperty("Duration", "42");
        rec.addProperty("CallDirection", "1");
        server.store.list("recordings").add(rec);
        byte[] audio = {1, 2, 3, 4, 5};
        // The audio is keyed by the recording id as a string, the same id later passed to download
        // as a number.
        server.store.map("recording-audio").put("7001", audio);

        AtomicReference<PagedList<CallRecording>> shown = new AtomicReference<>();
        // observeForever needs no lifecycle owner, and the reference holds the latest list the
        // view model publishes.
        new CallRecordingViewModel().recordings.observeForever(shown::set);
        RecordingRepository repository = RecordingRepository.getInstance();
        repository.refresh();
        until(() -> shown.get() != null && shown.get().size() == 1);
        CallRecording recording = shown.get().get(0);
        assertEquals("5551230003", recording.getPhoneNumber());
        assertTrue(recording.isIncoming());
        assertEquals(42, recording.getDuration());

        AtomicReference<File> downloaded = new AtomicReference<>();
        // Only completion is recorded; a failure leaves downloaded null, so the wait below never
        // succeeds.
        repository.download(7001, new RecordingRepository.DownloadCallback()
        {
            @Override
            public void onDownloadFailed(long identifier, String message)
            {
            }

            @Override
            public void onDownloadCompleted(long identifier, File localFile)
            {
                downloaded.set(localFile);
            }
        });
        until(() -> downloaded.get() != null);
        assertArrayEquals(audio, Files.readAllBytes(downloaded.get().toPath()));

        repository.deleteRecording(recording);
        until(() -> shown.get().isEmpty() && server.store.list("recordings").isEmpty());
        // The local file is checked on its own, after the list and server store are already empty.
        until(() -> !repository.getRecordingFile(7001).exists());
    }
}
