/*
 * Robolectric tests of the voicemails list fragment running against the test server's store. Setup
 * seeds that store with one unread (INBOX) voicemail, id 1 in mailbox 100, and its audio.
 * voicemailsShown then syncs it through the VoicemailManager singleton, hosts the fragment in a
 * bare activity and lays the list out until its one row exists. Each test clicks views in that
 * list and polls with until, laying the list out again inside each poll because nothing else lays
 * it out in this test. Results are checked in three places: the server store, the local voicemail
 * cursors and the list itself.
 */
package voicemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solvidor.timetocall.JobTestBase;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import app.voicemail.VoicemailFilePaths;
import voicemail2.VoicemailManager;

/**
 * The voicemails tab: it lists the voicemails synced from the server; tapping one marks it read
 * on the server and opens its card, which downloads the audio the server holds and plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailsFragmentTest extends JobTestBase
{
    /**
     * Eight arbitrary bytes the server serves as this voicemail's audio; the playback test
     * compares the downloaded file byte for byte against them.
     */
    private static final byte[] AUDIO = {1, 2, 3, 4, 5, 6, 7, 8};

    @Before
    public void signedInWithOneNewVoicemail()
    {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        storedSession();

        JsonObject v = new JsonObject();
        v.addProperty("callerid", "Front Desk 5551234");
        v.addProperty("id", "1");
        v.addProperty("mailboxid", "100");
        // One minute old, well inside the age window the sync keeps (VoicemailManagerTest shows a
        // 100-day-old voicemail being dropped).
        v.addProperty("timestamp", String.valueOf(System.currentTimeMillis() - 60_000L));
        // INBOX is the unread state; tapping the row is expected to move it to SAVED on the
        // server.
        v.addProperty("folder", "INBOX");
        v.addProperty("duration", "12");
        v.addProperty("comment", "call me back");
        // Clearing first leaves exactly one voicemail, which is the count of 1 that
        // voicemailsShown waits for.
        server.store.list("voicemails").clear();
        server.store.list("voicemails").add(v);
        // The key is mailbox id, then voicemail id, matching the voicemail above, so its download
        // yields AUDIO.
        server.store.map("voicemailAudio").put("100/1", AUDIO);
    }

    /**
     * Closes the cursor in finally, even if getCount throws, so the repeated polling in until
     * leaves no cursor open.
     */
    private static int count(android.database.Cursor cursor)
    {
        try
        {
            return cursor.getCount();
        }
        finally
        {
            cursor.close();
        }
    }

    /** The voicemails tab, synced from the server, showing its one row. */
    private static RecyclerView voicemailsShown()
    {
        // The wait is needed because the sync's results reach the local store only later, not when
        // syncVoicemail returns.
        VoicemailManager.getInstance().syncVoicemail();
        until("voicemail synced", () -> count(VoicemailManager.getInstance().getAllVoicemails()) == 1);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VoicemailsFragment fragment = new VoicemailsFragment();
        // commitNow attaches the fragment at once, so its RecyclerView exists for
        // getRecyclerViewOf on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = VoicemailsFragment.getRecyclerViewOf(fragment);
        // An exact 720x1280 size; a RecyclerView with no measured size lays out no children, so
        // getChildCount would stay 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Layout runs on every poll because the adapter's data can arrive after the first pass;
        // each pass binds whatever items are present by then.
        until("row shown", () -> {
            list.layout(0, 0, 720, 1280);
            return list.getChildCount() == 1;
        });
        return list;
    }

    @Test
    public void deletingAnOpenVoicemailDeletesItOnTheServerAndFromTheList()
    {
        RecyclerView list = voicemailsShown();
        // Tapping the collapsed part opens the card, and only the open card shows the delete
        // button the next wait looks for.
        list.getChildAt(0).findViewById(R.id.voicemail_cell_min_view).performClick();
        until("card open", () -> {
            list.layout(0, 0, 720, 1280);
            return list.getChildAt(0).findViewById(R.id.voicemail_cell_delete_btn).isShown();
        });

        list.getChildAt(0).findViewById(R.id.voicemail_cell_delete_btn).performClick();

        // Checks in order: the server copy, then the local store, then the adapter, which together
        // show the delete reached all three.
        until("deleted on the server", () -> server.store.list("voicemails").isEmpty());
        until("gone locally", () -> count(VoicemailManager.getInstance().getAllVoicemails()) == 0);
        until("gone from the list", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void listsTheServersVoicemailMarksItReadOnTapAndPlaysItsAudio() throws Exception
    {
        RecyclerView list = voicemailsShown();
        AppCompatActivity activity = (AppCompatActivity) list.getContext();
        View row = list.getChildAt(0);
        // The name shown comes from caller id "Front Desk 5551234"; the test only requires the
        // number's digits to appear.
        assertTrue(((TextView) row.findViewById(R.id.voicemail_cell_display_name)).getText().toString().contains("555"));

        row.findViewById(R.id.voicemail_cell_min_view).performClick();
        // On the server, read means the voicemail's folder has changed from INBOX to SAVED.
        until("marked read on the server", () -> "SAVED".equals(
                ((JsonObject) server.store.list("voicemails").get(0)).get("folder").getAsString()));

        String path = VoicemailFilePaths.getVoicemailFilePath(activity, 100, 1);
        // ShadowMediaPlayer only plays data sources given media info beforehand; 12000 ms matches
        // the seeded duration of 12 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // The play button turning visible is the sign that the download has finished, so the file
        // is only read after it.
        until("audio downloaded", () -> {
            list.layout(0, 0, 720, 1280);
            return list.getChildAt(0).findViewById(R.id.voicemail_cell_play_btn).getVisibility() == View.VISIBLE;
        });
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));

        // The child is fetched again because the layouts run during polling may have rebound or
        // replaced the earlier row view.
        View card = list.getChildAt(0);
        card.findViewById(R.id.voicemail_cell_play_btn).performClick();
        // Runs the main-thread work the click posted, so the player has started before the pause
        // button is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, card.findViewById(R.id.voicemail_cell_pause_btn).getVisibility());
        until("read locally", () -> count(VoicemailManager.getInstance().getUnreadVoicemail()) == 0);
    }
}
