/*
 * Runs a MeetingsSynchronizer end to end against the test server. As the signed-in user it creates
 * a meeting through the room service API, syncs, and then reads the meetings database and
 * preferences. The synchronizer's result stream delivers one boolean per finished sync, and the
 * test waits on it before checking the store.
 */
package app.push.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvidor.meetings.network.api.RoomServiceAPI;
import com.solvidor.meetings.network.requests.CreateMeetingBody;
import com.solvidor.meetings.network.responses.CreateMeetingResponse;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import account.AccountManager;
import app.account2.UserAccount;
import app.meetings.db.MeetingWithParticipants;
import app.meetings.db.MeetingsDBHelper;
import app.network.RetrofitFactory;
import meetings.MeetingsPreferences;

/**
 * The meetings log's sync, wired as MeetingsHandler wires it: a signed-in user's meetings come from
 * the room service into the meetings store, the running one is reported, and the first sync is over.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsSynchronizerTest extends JobTestBase {
    @Test
    public void theUsersMeetingsAreStoredAndTheRunningOneIsReported() throws Exception {
        signIn();
        UserAccount account = AccountManager.getInstance().getSession();
        assertTrue(account.isLoggedIn());

        RoomServiceAPI api = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(RoomServiceAPI.class);
        // Retrofit's execute is a blocking call; it runs on its own executor thread while get
        // waits for the response body, whose session id the store must later hold.
        CreateMeetingResponse created = Executors.newSingleThreadExecutor().submit(() ->
                api.createMeeting("bearer " + account.getAccessToken(), new CreateMeetingBody(account.getExternalId())).execute().body()).get();

        MeetingsDBHelper store = new MeetingsDBHelper();
        // The store is initialised with the application context before the synchronizer reads or
        // writes it.
        store.init(RuntimeEnvironment.getApplication());
        MeetingsPreferences prefs = new MeetingsPreferences();
        MeetingsSynchronizer sync = new MeetingsSynchronizer(prefs, account, new ActiveMeetingsSynchronizer(), store);
        List<Boolean> results = Collections.synchronizedList(new ArrayList<>());
        // Subscribed before the sync starts so the result is not missed; the list is synchronized
        // because the result may be added from another thread.
        sync.getSyncResult().subscribe(results::add);

        sync.syncAsynchronously();
        until(() -> !results.isEmpty());

        // Exactly one result, true, means one sync ran and succeeded.
        assertEquals(Collections.singletonList(true), results);
        // The database read also runs on an executor thread, and get waits for the list it
        // returns.
        List<MeetingWithParticipants> meetings = Executors.newSingleThreadExecutor().submit(store::getAllActiveMeetings).get();
        assertEquals(1, meetings.size());
        assertEquals(created.getSessionId(), meetings.get(0).getMeetingRecord().getSessionId());
        // A completed sync clears the first-sync flag.
        assertFalse(prefs.isFirstSync());
    }
}
