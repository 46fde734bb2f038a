package meeting.session;

import app.network.RetrofitFactory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvidor.meetings.active.ConnectionState;
import com.solvidor.timetocall.JobTestBase;

import app.network.RetrofitFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.meeting.PublisherController;
import app.network.RetrofitFactory;
import meetings.MeetingsHandler2;
import provider.CreateMeetingWithParticipantsAction;

/**
 * A signed-in user starts a meeting inviting a colleague: the room service opens a session with the
 * colleague invited, the user's camera stream is published once the meeting record arrives, turning
 * video off and on reaches the other side, a camera switch is reported when the user leaves, and
 * leaving marks the user as left.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateMeetingTest extends JobTestBase {
    private final List<String> handlerCalls = new ArrayList<>();

    private MeetingsHandler2 handler() {
        return (MeetingsHandler2) Proxy.newProxyInstance(MeetingsHandler2.class.getClassLoader(),
                new Class<?>[]{MeetingsHandler2.class}, (proxy, method, args) -> {
                    handlerCalls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
                    return method.getName().equals("getOpenTokApiKey") ? "key" : null;
                });
    }


    private static JsonObject ownStream(String sessionId) {
        for (Object s : server.store.map("opentok.streams." + sessionId).values()) {
            return (JsonObject) s;
        }
        return null;
    }

    private static JsonObject participant(String sessionId, String id) {
        JsonObject session = (JsonObject) server.store.map("meetings.sessions").get(sessionId);
        for (JsonElement p : session.getAsJsonArray("participants")) {
            if (p.getAsJsonObject().get("participant_id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void userStartsMeetingPublishesTogglesVideoSwitchesCameraAndLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.GUEST, server.baseUrl() + "/");
        accountExt1();

        VelveRex meeting = new CreateMeetingWithParticipantsAction(app, handler(), Collections.singletonList("ext-2")).getVelveRex();
        until(() -> meeting.getConnectionState() == ConnectionState.CONNECTED);
        String sessionId = meeting.getSessionId();
        until(() -> participant(sessionId, "ext-2") != null);
        assertEquals("Invited", participant(sessionId, "ext-2").get("state").getAsString());

        PublisherController publisher = meeting.getPublisherController$administration();
        publisher.initVideoPublisher(true, true, true, true);
        until(() -> ownStream(sessionId) != null && publisher.getPublisherStreamId() != null);
        assertTrue(ownStream(sessionId).get("hasVideo").getAsBoolean());

        publisher.togglePublishVideo();
        until(() -> !ownStream(sessionId).get("hasVideo").getAsBoolean());
        publisher.togglePublishVideo();
        until(() -> ownStream(sessionId).get("hasVideo").getAsBoolean());

        meeting.cycleCamera();
        meeting.leaveMeeting();
        until(() -> meeting.getConnectionState() == ConnectionState.DISCONNECTED);
        until(() -> "Left".equals(participant(sessionId, "ext-1").get("state").getAsString()));
        assertTrue(handlerCalls.contains("setCameraCycled[true]"));
    }
}
