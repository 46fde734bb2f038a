package meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.solvidor.infrastructure.bus.message.BusMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.broadcast.LocalBroadcaster;
import app.meetings.incoming.IncomingMeetingDetails;
import app.network.RetrofitFactory;
import stubserver.StubServer;

/**
 * A meeting invitation that arrives on the realtime bus (service MEETINGS) reaches the meetings
 * handler once meetings are enabled, is offered as the incoming meeting, and goes when its session
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingInvitationTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static BusMessage message(String type, String sessionId) {
        JsonObject data = new JsonObject();
        data.addProperty("sessionId", sessionId);
        data.addProperty("roomDisplayName", "Weekly sync");
        data.addProperty("inviterDisplayName", "Dana");
        return new BusMessage(type, "MEETINGS", BusMessage.MessageOrigin.WEB_SOCKET, data);
    }

    @Test
    public void anInvitationIsOfferedUntilItsSessionCloses() {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        MeetingsHandler.INSTANCE.setMeetingsFeatureFlags(new MeetingsFeatureFlags(true));
        LocalBroadcaster bus = new LocalBroadcaster(RuntimeEnvironment.getApplication());

        bus.post(message("session:invite", "s-41"));
        ShadowLooper.idleMainLooper();
        IncomingMeetingDetails offered = MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting();
        assertEquals("s-41", offered.getSessionId());
        assertEquals("Weekly sync", offered.getName());
        assertEquals("Dana", offered.getInviterDisplayName());

        bus.post(message("session:closed", "s-41"));
        ShadowLooper.idleMainLooper();
        assertNull(MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting());
    }
}
