/*
 * Drives the meetings flow under Robolectric. The test signs in through JobTestBase, points
 * RetrofitFactory's GUEST environment at the test server, opens the main navigation and switches
 * to the meetings tab. It then goes through the floating menu to the create screen and starts a
 * meeting there. Once MeetingsHandler's current meeting is CONNECTED, it checks that the meeting
 * screen was started and looks the session up in the server's store to compare its owner with the
 * signed-in account. Because MeetingsHandler.INSTANCE is shared, the @After step leaves any
 * current meeting and waits until the handler's live data is null again.
 */
package com.solvidor.timetocall.navigation.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.JsonObject;
import com.solvidor.meetings.active.ConnectionState;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.fab.FabMenuActivity;
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity;
import com.solvidor.timetocall.meetings.create.CreateMeetingActivity;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.vocalocity.Administration.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import account.AccountManager;
import app.network.RetrofitFactory;
import meeting.session.VelveRex;
import meetings.MeetingsHandler;

/**
 * The meetings tab of the main screen: "start a meeting" from its button opens the create screen, and
 * starting there opens a meeting of this user on the room service, connected through the video
 * stand-in, and its meeting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsPageTest extends JobTestBase {
    /** The user leaves the meeting, so the next test's app doesn't start in it. */
    @After
    public void leaveMeeting() throws InterruptedException {
        VelveRex meeting = MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue();
        if (meeting != null) {
            meeting.leaveMeeting();
            // The main looper is idled inside the polled condition, so work posted by leaveMeeting
            // can run before the live data is read again.
            until(() -> {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue() == null;
            });
        }
    }


    @Test
    public void aMeetingStartedFromTheTabOpensOnTheServerAndOnItsScreen() throws Exception {
        signIn(); // the app's start after sign-in enables meetings
        // The base URL is given a trailing slash, which Retrofit needs to resolve relative
        // endpoint paths.
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.GUEST, server.baseUrl() + "/");
        MainNavigationActivity main = launch(MainNavigationActivity.class, null);
        // Empties the queue of activities the main screen started while launching, so the next
        // getNextStartedActivity returns the floating menu's intent and not one of these.
        while (shadowOf(main).getNextStartedActivity() != null) { } // the screens it opened at its start
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(MainPage.MEETINGS.getPosition());
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.heads_up).performClick();
        ShadowLooper.idleMainLooper();
        Intent fab = shadowOf(main).getNextStartedActivity();
        FabMenuActivity menu = launch(FabMenuActivity.class, fab);
        menu.findViewById(R.id.txt_fab1).performClick(); // Start a meeting
        // The menu runs as its own activity, so its result is handed back to main by hand, with
        // the same intent that opened it; main then starts the create screen.
        shadowOf(main).receiveResult(fab, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        Intent createIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateMeetingActivity.class.getName(), createIntent.getComponent().getClassName());

        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class, createIntent).setup().get();
        create.findViewById(R.id.activity_create_meeting_start_button).performClick();
        // The null check comes first so getConnectionState is never called on a missing meeting;
        // the wait ends only once the meeting reports CONNECTED.
        until(() -> MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue() != null
                && MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue().getConnectionState() == ConnectionState.CONNECTED);
        Intent meetingIntent = shadowOf(create).getNextStartedActivity();
        assertEquals(VelveRexTabsActivity.class.getName(), meetingIntent.getComponent().getClassName());

        VelveRex meeting = MeetingsHandler.INSTANCE.getCurrentMeetingLiveData().getValue();
        // The server keeps sessions in its "meetings.sessions" map keyed by session id, so this
        // lookup shows the meeting exists on the server and not only in the app.
        JsonObject session = (JsonObject) server.store.map("meetings.sessions").get(meeting.getSessionId());
        assertNotNull(session);
        assertEquals(AccountManager.getInstance().getSession().getExternalId(), session.get("session_owner").getAsString());
    }
}
