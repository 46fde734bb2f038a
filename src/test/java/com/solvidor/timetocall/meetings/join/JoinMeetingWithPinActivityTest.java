/*
 * Points the meetings service environment at the server's base URL and drives the PIN join screen.
 * A guest's unknown PIN must show the not-found error after a guests rooms request. A signed-in
 * user's PIN for a personal room that another client set up must open the meeting tabs screen,
 * reach CONNECTED, and appear among the session's participants on the server; the test then leaves
 * the meeting and tears the screen down. The last test stores a remote config value and checks the
 * stream timeout that PublisherController reports.
 */
package com.solvidor.timetocall.meetings.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.meetings.active.ConnectionState;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.meeting.PublisherController;
import app.network.RetrofitFactory;
import meeting.session.VelveRex;
import meetings.MeetingsHandler;

/**
 * Joining with a PIN: a guest's PIN that no room has is refused by the room service; a signed-in
 * user's PIN of another user's running meeting opens the meeting screen, connected to that session.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingWithPinActivityTest extends JobTestBase {
    @Test
    public void aGuestsUnknownPinIsReportedAsNoMeeting() {
        // The GUEST environment is the one used for a join without signing in.
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.GUEST, server.baseUrl() + "/");
        JoinMeetingWithPinActivity activity = Robolectric.buildActivity(JoinMeetingWithPinActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.join_meeting_with_pin_pin)).setText("999999");
        ((EditText) activity.findViewById(R.id.join_meeting_with_pin_name)).setText("Guest");
        activity.findViewById(R.id.join_meeting_with_pin_join_button).performClick();

        TextView error = activity.findViewById(R.id.join_meeting_with_pin_error);
        // The error appears only after the server's reply, so its visibility is polled.
        until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.join_meeting_with_pin_not_found), error.getText().toString());
        // The recorded requests must include the guests rooms path carrying the typed PIN.
        assertTrue(server.requests().toString().contains("/meetings/guests/999999/rooms"));
    }

    @Test
    public void aValidPinJoinsTheOwnersRunningMeeting() throws Exception {
        // The UCaaS environment is the one used for a signed-in join.
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        accountExt1();
        // Another client creates a personal room for ext-202 with PIN 424242, then asks for its
        // active sessions with that PIN as guest token and ext-202 as owner.
        otherClient("POST", "/meetings/rooms", "{\"externalId\":\"ext-202\",\"roomType\":\"personal\",\"pin_code\":\"424242\"}");
        otherClient("GET", "/meetings/sessions?isActive=true&guestToken=424242&externalId=ext-202", null);

        // a call of an earlier test in this JVM may still hold the audio (the app then refuses or drops a meeting)
        for (int i = 0; i < 3 && app.account.AudioOwnerManager.getInstance().getCurrentOwner().owner != null; i++) {
            // Up to three times, the current audio owner is released and the main looper idled,
            // stopping as soon as no owner remains.
            app.account.AudioOwnerManager.getInstance().freeAudioOwnership(app.account.AudioOwnerManager.getInstance().getCurrentOwner().owner);
            ShadowLooper.idleMainLooper();
        }
        JoinMeetingWithPinActivity activity = Robolectric.buildActivity(JoinMeetingWithPinActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.join_meeting_with_pin_pin)).setText("424242");
        activity.findViewById(R.id.join_meeting_with_pin_join_button).performClick();
        // One 15-second deadline covers both the wait for the started activity and the wait for
        // CONNECTED; the leave wait gets 15 seconds more.
        long end = System.currentTimeMillis() + 15000;
        Intent started;
        // Polls for the next started activity, idling the main looper so the join's callbacks can
        // run between checks.
        while ((started = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertEquals(VelveRexTabsActivity.class.getName(), started.getComponent().getClassName());

        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        org.robolectric.android.controller.ActivityController<VelveRexTabsActivity> screen = Robolectric.buildActivity(VelveRexTabsActivity.class, started).setup();
        // The meeting is read from the handler's live data once the screen is set up.
        VelveRex meeting = MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue();
        while (meeting.getConnectionState() != ConnectionState.CONNECTED && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertEquals(ConnectionState.CONNECTED, meeting.getConnectionState());
        String sessionId = meeting.getSessionId();
        // The server must hold a connection request for that exact session.
        assertTrue(server.requests().toString().contains("POST /opentok/sessions/" + sessionId + "/connections"));
        // The stored session is a Gson JsonObject keyed by session id, and its owner must be the
        // room's owner, ext-202.
        com.google.gson.JsonObject session = (com.google.gson.JsonObject) server.store.map("meetings.sessions").get(sessionId);
        assertEquals("ext-202", session.get("session_owner").getAsString());
        // the user who joined by the PIN is one of its participants (the meetings log and the details list him)
        assertTrue(session.get("participants").toString(), session.get("participants").toString()
                .contains("{\"participant_id\":\"ext-1\",\"display_name\":\"ext-1\",\"type\":\"Application\",\"state\":\"Joined\"}"));
        meeting.leaveMeeting(); // so the next test's app doesn't start in it
        // Waits until the handler clears its current meeting, for at most 15 seconds past the
        // first deadline.
        while (MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue() != null && System.currentTimeMillis() < end + 15000) {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        // The screen is torn down in lifecycle order: pause, stop, then destroy.
        screen.pause().stop().destroy();
    }

    @Test
    public void theOptimizationDialogTellsTheDelayAndNotTheParticipantLimit() throws Exception {
        // The server's remote config now holds 25; fetchRemoteSettings waits until
        // RemoteConfigManager reports 25 instead of the default 10.
        server.store.map("remoteConfig").put("MEETINGS_OPTIMIZATION_MINIMUM_PARTICIPANTS", "25");
        fetchRemoteSettings(() -> remoteconfig.RemoteConfigManager.getInstance().getLong("MEETINGS_OPTIMIZATION_MINIMUM_PARTICIPANTS", 10, false) == 25);
        // Both weak references are empty; the controller is built only to read its timeout.
        PublisherController controller = new PublisherController(new java.lang.ref.WeakReference<>(null),
                new java.lang.ref.WeakReference<>(null), org.robolectric.RuntimeEnvironment.getApplication());
        // The timeout reads 10, not the 25 just set for the minimum number of participants.
        assertEquals(10, controller.getStreamTimeout());
    }
}
