/*
 * Drives the meeting-invitation flow through the push path. push builds a MEETINGS bus event as
 * JSON, hands it to the messaging service's onMessageReceived and drains the main looper, so the
 * handler's posted work runs before the asserts. Each test signs in first through JobTestBase,
 * then checks what MeetingsHandler's call state offers as the incoming meeting, or acts on the
 * invitation notification's Answer and Decline actions. The answer tests follow the started
 * intents from the notification to AnswerMeetingFromPushActivity and then to the meeting screen.
 * serverHeard polls the test server's request log, because requests may arrive after the looper
 * has gone idle.
 */
package meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.firebase.VBSFirebaseMessagingService;
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity;
import com.solvidor.timetocall.meetings.join.AnswerMeetingFromPushActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.solvidor.meetings.active.ConnectionState;
import meeting.session.VelveRex;

import app.meetings.db.MeetingRecord;
import app.meetings.db.MeetingWithParticipants;
import app.meetings.incoming.IncomingMeetingDetails;

/**
 * A meeting invitation that arrives in a push (a bus event of service MEETINGS) reaches the meetings
 * handler once the app has enabled meetings at sign-in, is offered as the incoming meeting, and goes when its session
 * closes; its notification answers it (the meeting opens, the server hears JOINING) or declines it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingInvitationTest extends JobTestBase {
    /** A MEETINGS bus event as the app receives it in a push, delivered to the messaging service the manifest declares. */
    private static void push(String type, String sessionId) {
        // The session id is spliced in unescaped, so ids must not contain quotes. roomDisplayName
        // and inviterDisplayName become the offered meeting's name and inviter that the tests
        // assert.
        String message = "{\"sentBy\":\"Pushme\",\"service\":\"MEETINGS\",\"type\":\"" + type + "\",\"data\":{\"sessionId\":\""
                + sessionId + "\",\"roomDisplayName\":\"Weekly sync\",\"inviterDisplayName\":\"Dana\"}}";
        // A fresh service is created for each push and called directly, with the whole event
        // carried in the single data entry "message".
        Robolectric.buildService(VBSFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("test@fcm.googleapis.com").addData("message", message).build());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anInvitationIsOfferedUntilItsSessionCloses() {
        signIn(); // the app's start after sign-in enables meetings and listens for their events
        push("session:invite", "s-41");
        IncomingMeetingDetails offered = MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting();
        assertEquals("s-41", offered.getSessionId());
        assertEquals("Weekly sync", offered.getName());
        assertEquals("Dana", offered.getInviterDisplayName());

        // A session:closed for the same id withdraws the offer.
        push("session:closed", "s-41");
        assertNull(MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting());
    }

    @Test
    public void anotherSessionEndingLeavesTheOfferedInvitation() {
        signIn();
        push("session:invite", "s-41");
        // A database update for a different session, s-50, must leave the s-41 offer in place;
        // every MeetingRecord field but the id is null or false.
        MeetingsHandler.INSTANCE.getCallState().onMeetingDBRecordUpdated(new MeetingWithParticipants(
                new MeetingRecord("s-50", null, null, null, null, false, null, null, null, null, null, null), new ArrayList<>()));
        assertEquals("s-41", MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting().getSessionId());
    }

    @Test
    public void aNewInvitationIsOfferedForItsWholeTimeAfterAnEarlierOneClosed() {
        signIn();
        push("session:invite", "s-41");
        push("session:closed", "s-41");
        // Advancing 20 s here and 10 s after the second invite puts the clock 30 s after s-41
        // arrived but only 10 s after s-42. A timer left over from s-41 would have fired by then,
        // while s-42's own has not.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        push("session:invite", "s-42");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the first invitation's 25 s are over
        assertEquals("s-42", MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting().getSessionId());
        // Closing s-42 ends the test with no invitation pending.
        push("session:closed", "s-42");
    }

    /** The invitation's notification, after the invitation arrived on the bus. */
    private static Notification invited(String sessionId) {
        // Exactly one notification must be shown, so this helper suits a freshly signed-in test;
        // the title is built from the inviter name that push sends.
        push("session:invite", sessionId);
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Dana invites you to a meeting", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        return shown.get(0);
    }

    private static boolean serverHeard(String text) throws InterruptedException {
        // Polls every 5 ms until the request log contains the text or 15 s pass, then returns the
        // result of one final check.
        long end = System.currentTimeMillis() + 15000;
        while (!server.requests().toString().contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return server.requests().toString().contains(text);
    }

    @Test
    public void answeringFromTheNotificationOpensTheMeeting() throws Exception {
        signIn();
        // Blake starts a meeting in his room (its first session: blake-1) and invites this user
        otherClient("POST", "/meetings/rooms", "{\"externalId\":\"ext-202\",\"roomType\":\"personal\",\"name\":\"blake\",\"pin_code\":\"424242\"}");
        // This GET runs before the invitation so that blake-1 exists on the server when this user
        // answers.
        otherClient("GET", "/meetings/sessions?isActive=true&guestToken=424242&externalId=ext-202", null);
        Notification notification = invited("blake-1");
        assertEquals("Answer", notification.actions[0].title.toString());
        // actions[0] is Answer. Sending its PendingIntent and draining the looper records the
        // activity start in the application shadow.
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnswerMeetingFromPushActivity.class.getName(), answer.getComponent().getClassName());

        AnswerMeetingFromPushActivity activity = Robolectric.buildActivity(AnswerMeetingFromPushActivity.class, answer).setup().get();
        // The activity has already finished itself by the time setup returns, having started the
        // meeting screen.
        assertTrue(activity.isFinishing());
        Intent meetingScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(VelveRexTabsActivity.class.getName(), meetingScreen.getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        // After the looper runs, the current meeting must be the answered session, and the server
        // must get a participant PUT with state Joining. The notification is gone once answered.
        VelveRex meeting = MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue();
        assertEquals("blake-1", meeting.getSessionId());
        assertTrue(serverHeard("PUT /meetings/sessions/blake-1/participants/"));
        assertTrue(server.requests().toString().contains("\"state\":\"Joining\""));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // The meeting screen is set up only after the join request. Its connection state is polled
        // by draining the looper for up to 15 s until CONNECTED, then the server must have the
        // connection POST.
        org.robolectric.android.controller.ActivityController<VelveRexTabsActivity> screen = Robolectric.buildActivity(VelveRexTabsActivity.class, meetingScreen).setup();
        long end = System.currentTimeMillis() + 15000;
        while (meeting.getConnectionState() != ConnectionState.CONNECTED && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(serverHeard("POST /opentok/sessions/blake-1/connections"));

        meeting.leaveMeeting(); // so the next test's app doesn't start in it
        // This wait shares the connect deadline, extended by another 15 s, for the current meeting
        // to clear.
        while (MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue() != null && System.currentTimeMillis() < end + 15000) {
            ShadowLooper.idleMainLooper();
        }
        assertNull(MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue());
        // Driving the screen through pause, stop and destroy ends its lifecycle after the meeting
        // has been left.
        screen.pause().stop().destroy();
    }

    @Test
    public void aJoinRefusedWithAPageThatIsNotJsonShowsTheJoinError() throws Exception {
        signIn();
        Notification notification = invited("s-44");
        // the path serves nothing: the server refuses the token with a plain-text page
        app.network.RetrofitFactory.setEnvironment(app.network.RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/offline/");
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AnswerMeetingFromPushActivity activity = Robolectric.buildActivity(AnswerMeetingFromPushActivity.class, answer).setup().get();
        org.robolectric.android.controller.ActivityController<VelveRexTabsActivity> screen =
                Robolectric.buildActivity(VelveRexTabsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The refused join must show the fragment tagged internal_error_dialog and leave no
        // current meeting.
        until(() -> screen.get().getSupportFragmentManager().findFragmentByTag("internal_error_dialog") != null);
        assertNull(MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue());
        screen.pause().stop().destroy();
    }

    @Test
    public void decliningFromTheNotificationTellsTheServer() throws Exception {
        signIn();
        Notification notification = invited("s-43");
        assertEquals("Decline", notification.actions[1].title.toString());
        // actions[1] is Decline and starts no activity. The server must get a participant PUT with
        // state Declined, and the offer and notification must both be removed.
        notification.actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(serverHeard("PUT /meetings/sessions/s-43/participants/"));
        assertTrue(server.requests().toString().contains("\"state\":\"Declined\""));
        assertNull(MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
