package com.solvidor.timetocall.navigation.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.solvidor.meetings.active.ConnectionState;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.fab.FabMenuActivity;
import com.solvidor.timetocall.meetings.active.VelveRexTabsActivity;
import com.solvidor.timetocall.meetings.create.CreateMeetingActivity;
import com.vocalocity.Administration.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.messaging.MessagingApiProxy;
import app.network.RetrofitFactory;
import meeting.session.VelveRex;
import meetings.MeetingsFeatureFlags;
import meetings.MeetingsHandler;

/**
 * The meetings tab: "start a meeting" from its button opens the create screen, and starting there
 * opens a meeting of this user on the room service, connected through the video stand-in, and its
 * meeting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsPageTest extends JobTestBase {
    /** The user leaves the meeting, so the next test's app doesn't start in it. */
    @After
    public void leaveMeeting() throws InterruptedException {
        VelveRex meeting = MeetingsHandler.INSTANCE.getGeneratorLiveData().getValue();
        if (meeting != null) {
            meeting.leaveMeeting();
            until(() -> {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return MeetingsHandler.INSTANCE.getGeneratorLiveData().getValue() == null;
            });
        }
    }


    @Test
    public void startAMeetingFromTheTabAndSeeItInTheLog() throws Exception {
        // a normal start (no server selection): the app's start set the meetings key; the services at the stand-in
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.VBS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.GUEST, server.baseUrl() + "/");
        accountExt1();
        MessagingApiProxy.init(RuntimeEnvironment.getApplication());
        MeetingsHandler.INSTANCE.setMeetingsFeatureFlags(new MeetingsFeatureFlags(true));

        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        MeetingsPage page = new MeetingsPage(2, (p, count) -> { }, mode -> { });
        Fragment tab = page.getFragment2();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        page.handleFabMenuItemClicked2(new Intent().putExtra(FabMenuActivity.EXTRA_FAB_CLICKED_INDEX, 0));
        Intent createIntent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CreateMeetingActivity.class.getName(), createIntent.getComponent().getClassName());

        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class, createIntent).setup().get();
        create.findViewById(R.id.activity_create_meeting_start_button).performClick();
        until(() -> MeetingsHandler.INSTANCE.getGeneratorLiveData().getValue() != null
                && MeetingsHandler.INSTANCE.getGeneratorLiveData().getValue().getConnectionState() == ConnectionState.CONNECTED);
        Intent meetingIntent = shadowOf(create).getNextStartedActivity();
        assertEquals(VelveRexTabsActivity.class.getName(), meetingIntent.getComponent().getClassName());

        VelveRex meeting = MeetingsHandler.INSTANCE.getGeneratorLiveData().getValue();
        JsonObject session = (JsonObject) server.store.map("meetings.sessions").get(meeting.getSessionId());
        assertNotNull(session);
        assertEquals("ext-1", session.get("session_owner").getAsString());
    }
}
