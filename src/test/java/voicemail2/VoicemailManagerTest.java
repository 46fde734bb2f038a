/*
 * Tests the voicemail sync through the VoicemailManager singleton against the test server's store.
 * The voicemail helper seeds that store, and untilSynced runs an action and blocks until a
 * QueryOptions event reaches the app's Otto bus. SyncDone turns that event into a one-shot latch.
 * The wait registers before the action and idles the main looper between short latch waits, so an
 * event that is delivered on the main thread still arrives. The test then reads the local cursors.
 */
package voicemail2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.solvidor.timetocall.JobTestBase;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.events.AppSingleton;

/**
 * The voicemail sync as the app starts it (VoicemailManager, initialized by the Application): it
 * stores the server's voicemails locally and counts the inbox ones as unread.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailManagerTest extends JobTestBase
{
    @Before
    public void signedInAgainstTheServer()
    {
        storedSession();
        // Clearing the store means each test sees only the voicemails it adds itself.
        server.store.list("voicemails").clear();
    }

    /**
     * The timestamp is set relative to now, so the age cut-off is tested the same way on whatever
     * day the test runs.
     */
    private static void voicemail(String mailbox, String id, String folder, long ageMs)
    {
        JsonObject v = new JsonObject();
        v.addProperty("callerid", "Front Desk 5551234");
        v.addProperty("id", id);
        v.addProperty("mailboxid", mailbox);
        v.addProperty("timestamp", String.valueOf(System.currentTimeMillis() - ageMs));
        v.addProperty("folder", folder);
        v.addProperty("duration", "12");
        v.addProperty("comment", "call me back");
        server.store.list("voicemails").add(v);
    }

    /**
     * Any QueryOptions post counts; the latch only drops to zero once, so later posts change
     * nothing.
     */
    public static class SyncDone
    {
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void onSynced(VoicemailManager.QueryOptions options)
        {
            latch.countDown();
        }
    }

    /** Runs the action and waits (idling the main looper) until the sync it leads to has posted. */
    private static void untilSynced(Runnable action) throws InterruptedException
    {
        SyncDone done = new SyncDone();
        // Registering before running the action matters: an event posted before registration would
        // be missed and the wait would time out.
        AppSingleton.getInstance().getBus().register(done);
        action.run();
        // Twenty-second deadline; each loop waits 20 ms on the latch, then runs what is queued on
        // the main looper.
        long until = System.currentTimeMillis() + 20_000;
        while (!done.latch.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < until)
        {
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppSingleton.getInstance().getBus().unregister(done);
        // Fails here if the deadline ran out with no sync event.
        assertEquals(0, done.latch.getCount());
    }

    @Test
    public void syncStoresTheExtensionsVoicemailsAndCountsTheInboxOnesUnread() throws Exception
    {
        voicemail("100", "1", "INBOX", 3_600_000L);
        voicemail("100", "2", "SAVED", 7_200_000L);
        voicemail("100", "3", "INBOX", 100L * 24 * 3_600_000L); // older than the 90 days synced
        voicemail("200", "4", "INBOX", 60_000L); // another extension's

        untilSynced(() -> VoicemailManager.getInstance().syncVoicemail());

        // Two remain: ids 1 and 2. Id 3 is older than the synced window and id 4 belongs to
        // mailbox 200.
        assertEquals(2, VoicemailManager.getInstance().getAllVoicemails().getCount());
        VoicemailCursor unread = VoicemailManager.getInstance().getUnreadVoicemail();
        // Only id 1 is both in INBOX and kept, so the unread count is 1.
        assertEquals(1, unread.getCount());
        unread.moveToFirst();
        // The stored caller_id is only the number "5551234", without the "Front Desk" name from
        // the server's callerid.
        assertEquals("5551234", unread.getString(unread.getColumnIndexOrThrow("caller_id")));
    }
}
