package com.solvidor.timetocall.meetings.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vocalocity.Administration.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.network.RetrofitFactory;
import stubserver.StubServer;

/** Joining with a PIN from the sign-in screen (as a guest): a PIN that no room has is refused by the room service. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingWithPinActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aGuestsUnknownPinIsReportedAsNoMeeting() {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.GUEST, server.baseUrl() + "/");
        JoinMeetingWithPinActivity activity = Robolectric.buildActivity(JoinMeetingWithPinActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.join_meeting_with_pin_pin)).setText("999999");
        ((EditText) activity.findViewById(R.id.join_meeting_with_pin_name)).setText("Guest");
        activity.findViewById(R.id.join_meeting_with_pin_join_button).performClick();

        TextView error = activity.findViewById(R.id.join_meeting_with_pin_error);
        long end = System.currentTimeMillis() + 15000;
        while (error.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertEquals(activity.getString(R.string.join_meeting_with_pin_not_found), error.getText().toString());
        assertTrue(server.requests().toString().contains("/meetings/guests/999999/rooms"));
    }
}
