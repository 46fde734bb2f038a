/*
 * Stores room-service sessions through the meetings database helper and checks the outcome each
 * session gets, updates of existing rows, the unread state of missed meetings and their
 * notification. Every test sets the account's external id to ext-1, and sessions are built from
 * JSON in which ext-1 is this user's participant. Database calls go through off, which runs them
 * on another thread and waits.
 */
package app.meetings.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import com.google.gson.Gson;
import com.solvidor.api.account.IAccountData;
import com.solvidor.meetings.db.CallOutcome;
import com.solvidor.meetings.db.ParticipantState;
import com.solvidor.meetings.db.RoomType;
import com.solvidor.meetings.network.responses.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.account.InfrastructureManager;
import app.meeting.conflict.MissedMeetingsNotifications;
import app.meeting.conflict.MissedMeetingsProxy;
import meetings.MeetingsPreferences;

/**
 * Sessions from the room service become stored meetings: this user's own participant decides
 * missed, declined or joined; after the first sync a missed meeting is unread and announced; a
 * later sync updates the same rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsSyncTest {
    private MeetingsDBHelper db;

    /**
     * Each call gets a new single-thread executor; get blocks for the result and rethrows a
     * failure of the work wrapped in an ExecutionException.
     */
    private static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Each session has two participants: ext-1, whose state is the one given, and the owner ext-9,
     * who has left.
     */
    private static Session session(String id, String myState) {
        return new Gson().fromJson("{\"session_id\":\"" + id + "\",\"room_display_name\":\"Weekly\",\"start_time\":1000,"
                + "\"end_time\":2000,\"is_active\":false,\"pin_code\":123456,\"session_owner\":\"ext-9\",\"room_type\":\"temporary\","
                + "\"participants\":[{\"participant_id\":\"ext-1\",\"display_name\":\"Me\",\"type\":\"Application\",\"state\":\"" + myState + "\"},"
                + "{\"participant_id\":\"ext-9\",\"display_name\":\"Owner\",\"type\":\"Application\",\"state\":\"Left\"}]}", Session.class);
    }

    @Before
    public void setUp() {
        // The account data is a dynamic proxy. getExternalId gives ext-1, matching this user's
        // participant. Methods returning boolean give false, because a proxy returning null for a
        // primitive result would throw. All other methods give null.
        InfrastructureManager.getInstance().setAccountData((IAccountData) Proxy.newProxyInstance(IAccountData.class.getClassLoader(),
                new Class<?>[]{IAccountData.class},
                (proxy, method, args) -> method.getName().equals("getExternalId") ? "ext-1"
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Application app = RuntimeEnvironment.getApplication();
        db = new MeetingsDBHelper();
        db.init(app);
    }

    @Test
    public void ownParticipantDecidesOutcomeAndLaterSyncsUpdateTheSameRows() throws Exception {
        // s1, still Invited, is stored as Missed, and s2 as Joined.
        assertTrue(off(() -> db.insertMeetings(List.of(session("s1", "Invited"), session("s2", "Joined")))));
        MeetingWithParticipants missed = off(() -> db.getMeetingBySessionId("s1"));
        assertEquals(CallOutcome.Missed, missed.getMeetingRecord().getStatus());
        assertEquals(RoomType.TEMPORARY, missed.getMeetingRecord().getRoomType());
        // The first sync marks missed meetings read, so they raise no notification.
        assertEquals(Boolean.TRUE, missed.getMeetingRecord().getRead());
        assertEquals(CallOutcome.Joined, off(() -> db.getMeetingBySessionId("s2")).getMeetingRecord().getStatus());

        // Past the first sync, a new missed meeting stays unread and the missed subject emits.
        new MeetingsPreferences().setIsFirstSync(false);
        List<Boolean> unread = new ArrayList<>();
        db.getMissedSubject().subscribe(unread::add);
        assertTrue(off(() -> db.updateMeetings(Collections.singletonList(session("s3", "Invited")))));
        // One emission, true, for the one new missed meeting, s3.
        assertEquals(Collections.singletonList(true), unread);

        // The same session id again updates its row: the outcome becomes Declined and the
        // participants stay at two.
        assertTrue(off(() -> db.updateMeetings(Collections.singletonList(session("s1", "Declined")))));
        MeetingWithParticipants declined = off(() -> db.getMeetingBySessionId("s1"));
        assertEquals(CallOutcome.Declined, declined.getMeetingRecord().getStatus());
        assertEquals(2, declined.getParticipants().size());
        ParticipantState mine = null;
        for (ParticipantRecord p : declined.getParticipants()) {
            if (p.getParticipantId().equals("ext-1")) mine = p.getState();
        }
        assertEquals(ParticipantState.DECLINED, mine);
    }

    /** Opening the meetings tab (MeetingsHandler.resetMeetings) marks the missed meetings read: the count drops, the log keeps them. */
    @Test
    public void resetMeetingsMarksTheMissedOnesReadAndKeepsTheLog() throws Exception {
        new MeetingsPreferences().setIsFirstSync(false);
        assertTrue(off(() -> db.updateMeetings(List.of(session("s4", "Invited"), session("s5", "Joined")))));
        // Of s4 (missed) and s5 (joined), only the missed one is counted.
        assertEquals(1, off(() -> meetings.MeetingsHandler.INSTANCE.getMeetings()).size());
        List<Boolean> unread = new ArrayList<>();
        meetings.MeetingsHandler.INSTANCE.getGetHasVelveRexFlow().subscribe(unread::add);

        // resetMeetings also runs off the test thread, as the database calls do.
        off(() -> { meetings.MeetingsHandler.INSTANCE.resetMeetings(); return null; });

        assertEquals(0, off(() -> meetings.MeetingsHandler.INSTANCE.getMeetings()).size());
        // The flow emits a single false once nothing is unread; the rows remain, with s4 now read
        // and s5 still Joined.
        assertEquals(Collections.singletonList(false), unread);
        assertEquals(Boolean.TRUE, off(() -> db.getMeetingBySessionId("s4")).getMeetingRecord().getRead());
        assertEquals(CallOutcome.Joined, off(() -> db.getMeetingBySessionId("s5")).getMeetingRecord().getStatus());
    }

    /** After stop (the sign-out), a meeting flagged unread shows no missed-meeting notification. */
    @Test
    public void stoppedMissedMeetingNotificationsStayOffWhenAMeetingIsFlaggedUnread() throws Exception {
        new MeetingsPreferences().setIsFirstSync(false);
        assertTrue(off(() -> db.updateMeetings(List.of(session("s6", "Invited")))));
        ShadowNotificationManager shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // the unread flag is process-wide: an earlier test's sign-in in this JVM signs out first
        MissedMeetingsProxy.INSTANCE.clean();
        MissedMeetingsNotifications notifications = new MissedMeetingsNotifications();
        notifications.start();
        // Polls up to 50 times at 100 ms, about five seconds, for the notification raised for the
        // unread s6.
        for (int i = 0; i < 50 && shown.size() == 0; i++) Thread.sleep(100);
        assertEquals(1, shown.size());
        notifications.stop();

        // Pushing true into the unread flow after stop must show nothing. After a second's wait
        // the earlier notification is gone as well, so the count is zero.
        meetings.MeetingsHandler.INSTANCE.getGetHasVelveRexFlow().onNext(true);
        Thread.sleep(1000);
        assertEquals(0, shown.size());
    }
}
