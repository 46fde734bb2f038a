package recordings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.paging.PagedList;

import com.google.gson.JsonObject;
import com.solvidor.callRecording.database.CallRecording;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import app.account2.UserAccount;
import app.callrecording.CallRecordingViewModel;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/** Call recordings: the list syncs from the crec service, a recording downloads to play, and delete removes it everywhere. */
@RunWith(RobolectricTestRunner.class)
public class RecordingRepositoryTest
{
    private static StubServer server;

    private final List<UserAccount.LoginResultEvent> logins = new ArrayList<>();

    @BeforeClass
    public static void startServer()
    {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Subscribe
    public void onLoginResult(UserAccount.LoginResultEvent event)
    {
        logins.add(event);
    }

    private static void await(BooleanSupplier done)
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertTrue("timed out; server got " + server.requests(), done.getAsBoolean());
    }

    @Test
    public void recordingsSyncDownloadAndDelete() throws Exception
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        await(() -> !logins.isEmpty());
        AppSingleton.getInstance().getConfig().unregister(this);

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
        server.store.map("recording-audio").put("7001", audio);

        AtomicReference<PagedList<CallRecording>> shown = new AtomicReference<>();
        new CallRecordingViewModel().recordings.observeForever(shown::set);
        RecordingRepository repository = RecordingRepository.getInstance();
        repository.refresh();
        await(() -> shown.get() != null && shown.get().size() == 1);
        CallRecording recording = shown.get().get(0);
        assertEquals("5551230003", recording.getPhoneNumber());
        assertTrue(recording.isIncoming());
        assertEquals(42, recording.getDuration());

        AtomicReference<File> downloaded = new AtomicReference<>();
        repository.download(7001, new RecordingRepository.DownloadCallback()
        {
            @Override
            public void onDownloadFailed(long identifier, String message)
            {
            }

            @Override
            public void onDownloadCompleted(long identifier, File localUri)
            {
                downloaded.set(localUri);
            }
        });
        await(() -> downloaded.get() != null);
        assertArrayEquals(audio, Files.readAllBytes(downloaded.get().toPath()));

        repository.deleteRecording(recording);
        await(() -> shown.get().isEmpty() && server.store.list("recordings").isEmpty());
        await(() -> !repository.getRecordingFile(7001).exists());
    }
}
