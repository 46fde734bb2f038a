package presence;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.solvidor.timetocall.presence.response.PresenceResponse;

import org.junit.Test;

import presence.PresenceManager.PresenceStatus;

/** The call dashboard's answer as the contacts show it: a call makes a colleague busy even in do-not-disturb. */
public class PresenceStatusTest {

    private static PresenceStatus of(String json) {
        return PresenceStatus.get(new Gson().fromJson(json, PresenceResponse.Extension.class));
    }

    @Test
    public void aCallBeatsDoNotDisturbWhichBeatsAvailable() {
        assertEquals(PresenceStatus.BUSY, of("{\"dnd\":true,\"calls\":{\"c1\":{\"onCallWith\":\"104\"}}}"));
        assertEquals(PresenceStatus.DND, of("{\"dnd\":true,\"calls\":{}}"));
        assertEquals(PresenceStatus.AVAILABLE, of("{\"dnd\":false}"));
        assertEquals(PresenceStatus.UNKNOWN, PresenceStatus.get(null));
    }
}
