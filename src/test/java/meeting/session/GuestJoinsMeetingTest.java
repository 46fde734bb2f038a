package meeting.session;

import app.network.RetrofitFactory;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.meetings.active.ConnectionState;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.network.RetrofitFactory;
import meetings.MeetingsHandler2;
import provider.JoinMeetingWithTokenAction;

/**
 * A guest joins a running meeting with its PIN: the meeting connects through the room service and
 * the video stand-in, the owner's stream arrives as a participant, the owner's mute is reported,
 * the owner's leaving drops the stream, and leaving ends the guest's session on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestJoinsMeetingTest extends JobTestBase {
    private static JsonObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "bearer owner-token");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        }
    }

    private static MeetingsHandler2 handler() {
        return (MeetingsHandler2) Proxy.newProxyInstance(MeetingsHandler2.class.getClassLoader(),
                new Class<?>[]{MeetingsHandler2.class},
                (proxy, method, args) -> method.getName().equals("getOpenTokApiKey") ? "key" : null);
    }

    @Test
    public void guestSeesOwnerJoinMuteAndLeave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.GUEST, server.baseUrl() + "/");

        // The owner starts a meeting on another device and publishes a stream.
        JsonObject created = call("POST", "/meetings/sessions/", "{\"externalId\":\"owner-ext\"}");
        String sessionId = created.get("sessionId").getAsString();
        String pin = call("GET", "/meetings/rooms?session_id=" + sessionId, null).get("pin_code").getAsString();
        String cid = call("POST", "/opentok/sessions/" + sessionId + "/connections",
                "{\"token\":\"" + created.get("token").getAsString() + "\"}").get("connectionId").getAsString();
        String ownerStream = call("POST", "/opentok/sessions/" + sessionId + "/streams",
                "{\"connectionId\":\"" + cid + "\",\"hasAudio\":true,\"hasVideo\":true}").get("streamId").getAsString();

        VelveRex meeting = new JoinMeetingWithTokenAction(app, handler(), pin, "Team room", "Ann").getVelveRex();
        List<String> joined = new ArrayList<>();
        List<String> left = new ArrayList<>();
        List<String> updated = new ArrayList<>();
        meeting.getStreamReceivedSubject().subscribe(e -> joined.add(e.getStreamId()));
        meeting.getStreamDroppedSubject().subscribe(e -> left.add(e.getParticipantId()));
        meeting.getStreamRequestSubject().subscribe(e -> updated.add(e.getStreamId()));
        meeting.connectToSession();

        until(() -> meeting.getConnectionState() == ConnectionState.CONNECTED && joined.contains(ownerStream));
        ParticipantStream owner = meeting.getParticipantByStreamId(ownerStream);
        assertEquals("owner-ext", owner.getParticipantId());
        assertEquals(Boolean.TRUE, owner.hasAudio());

        call("PUT", "/opentok/sessions/" + sessionId + "/streams/" + ownerStream, "{\"hasAudio\":false}");
        until(() -> Boolean.FALSE.equals(owner.hasAudio()) && updated.contains(ownerStream));

        call("DELETE", "/opentok/sessions/" + sessionId + "/connections/" + cid, null);
        until(() -> left.contains("owner-ext"));

        meeting.leaveMeeting();
        until(() -> meeting.getConnectionState() == ConnectionState.DISCONNECTED);
        JsonObject session = call("GET", "/meetings/sessions/" + sessionId, null);
        String guestState = null;
        for (com.google.gson.JsonElement p : session.getAsJsonArray("participants")) {
            if (p.getAsJsonObject().get("display_name").getAsString().equals("Ann")) {
                guestState = p.getAsJsonObject().get("state").getAsString();
            }
        }
        assertEquals("Left", guestState);
    }
}
