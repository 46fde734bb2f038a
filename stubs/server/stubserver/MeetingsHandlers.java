// Stand-in for the meetings room service (meetings/rooms, sessions, participants, tokens, guests, phones) and for
// the video service the OpenTok stand-in (stubs/java/com/opentok/android) talks to under /opentok: rooms, sessions,
// participants, issued tokens, connections, streams and each connection's event queue live in s.store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Serves the meetings room service and, under /opentok, the video service from one shared s.store,
 * where rooms, sessions, participants, token grants, connections, streams and each connection's
 * event queue are kept as JSON objects in named maps; the handlers that change the store lock
 * s.store first. A room is made by a POST or by the first personal-room lookup, sessions open in
 * it as <room>-1, <room>-2 and so on, and each token issued for a participant is recorded as a
 * grant. A video client turns a token into a connection, and another call drains that connection's
 * queued events. Unlike a real service, the bearer token is never validated.
 */
public final class MeetingsHandlers {
    /**
     * The same literal goes out as apiKey in every reply that carries one, whatever the account or
     * session, unlike a real video service, which hands out the key of the caller's own project.
     */
    static final String API_KEY = "stand-in-key";
    private static final String ONLY_OWNER = "Only the owner of this room can open a new session";

    private MeetingsHandlers() {
    }

    static Map<String, Object> rooms(StubServer s) {
        return s.store.map("meetings.rooms");
    }

    static Map<String, Object> sessions(StubServer s) {
        return s.store.map("meetings.sessions");
    }

    static JsonObject obj(Object o) {
        return (JsonObject) o;
    }

    static Response error(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        return Response.json(status, e);
    }

    static boolean authorized(Request r) {
        String a = r.header("Authorization");
        // Only the header's shape is checked: "Bearer " in any letter case followed by at least
        // one character passes, whatever the token is. A real service would validate the token and
        // reject unknown or expired ones.
        return a != null && a.toLowerCase().startsWith("bearer ") && a.length() > 7;
    }

    public static void register(StubServer s) {
        s.store.list("meetings.phones").add(phone("+15550100", "en-US", "United States"));

        s.on("GET", "/meetings/phones", r -> Response.json(200, new ArrayList<>(s.store.list("meetings.phones"))));

        s.on("GET", "/meetings/rooms/([^/]+)", r -> {
            if (!authorized(r)) return Response.json(401, "");
            synchronized (s.store) {
                return Response.json(200, personalRoom(s, r.group(1)));
            }
        });

        s.on("GET", "/meetings/rooms", r -> {
            if (!authorized(r)) return Response.json(401, "");
            String sid = r.query("session_id");
            JsonObject room = null;
            if (sid != null && sessions(s).containsKey(sid)) {
                room = (JsonObject) rooms(s).get(obj(sessions(s).get(sid)).get("room_key").getAsString());
            } else if (r.query("token") != null) {
                room = roomByToken(s, r.query("token"));
            }
            return room == null ? error(404, "Room not found") : Response.json(200, room);
        });

        s.on("GET", "/meetings/guests/([^/]+)/rooms", r -> {
            JsonObject room = roomByToken(s, r.group(1));
            return room == null ? error(404, "Room not found") : Response.json(200, room);
        });

        s.on("POST", "/meetings/rooms", r -> {
            if (!authorized(r)) return Response.json(401, "");
            JsonObject body = r.json().getAsJsonObject();
            String owner = body.get("externalId").getAsString();
            synchronized (s.store) {
                JsonObject room = newRoom(s, owner, body.has("displayName") ? body.get("displayName").getAsString() : "Meeting " + s.store.nextId(),
                        body.has("roomType") ? body.get("roomType").getAsString() : "temporary");
                if (body.has("pin_code")) room.add("pin_code", body.get("pin_code")); // a room whose owner set its PIN
                if (body.has("name")) { // and its name
                    rooms(s).remove(room.get("name").getAsString());
                    room.add("name", body.get("name"));
                    room.add("link_suffix", body.get("name"));
                    rooms(s).put(room.get("name").getAsString(), room);
                }
                return Response.json(200, room);
            }
        });

        // getOrCreateSessionIdForRoom (isActive given) or the meetings log (getMeetings).
        s.on("GET", "/meetings/sessions", r -> {
            if (!authorized(r)) return Response.json(401, "");
            String user = r.query("externalId");
            if (r.query("isActive") != null) {
                synchronized (s.store) {
                    JsonObject room = roomByToken(s, r.query("guestToken"));
                    if (room == null) return error(404, "Room not found");
                    JsonObject session = activeSession(s, room);
                    if (session == null) {
                        if (!room.get("owner").getAsString().equals(user)) return error(403, ONLY_OWNER);
                        session = newSession(s, room);
                    }
                    JsonObject reply = new JsonObject();
                    reply.addProperty("sessionId", session.get("session_id").getAsString());
                    return Response.json(200, reply);
                }
            }
            long from = r.query("dateFrom") == null ? 0 : Long.parseLong(r.query("dateFrom"));
            List<JsonObject> found = new ArrayList<>();
            for (Object o : sessions(s).values()) {
                JsonObject session = obj(o);
                if (user != null && session.get("start_time").getAsLong() >= from && (user.equals(session.get("session_owner").getAsString()) || participant(session, user) != null)) {
                    found.add(publicSession(session));
                }
            }
            found.sort((a, b) -> Long.compare(a.get("start_time").getAsLong(), b.get("start_time").getAsLong()));
            if ("true".equals(r.query("reverse"))) java.util.Collections.reverse(found);
            int limit = r.query("limit") == null ? found.size() : Math.min(found.size(), Integer.parseInt(r.query("limit")));
            return Response.json(200, found.subList(0, limit));
        });

        s.on("GET", "/meetings/sessions/([^/]+)", r -> {
            if (!authorized(r)) return Response.json(401, "");
            Object session = sessions(s).get(r.group(1));
            return session == null ? error(404, "Session not found") : Response.json(200, publicSession(obj(session)));
        });

        // createMeeting: a new session in a new temporary room of the caller, with the caller's token.
        s.on("POST", "/meetings/sessions/?", r -> {
            if (!authorized(r)) return Response.json(401, "");
            String owner = r.json().getAsJsonObject().get("externalId").getAsString();
            synchronized (s.store) {
                JsonObject room = newRoom(s, owner, "Meeting " + s.store.nextId(), "temporary");
                JsonObject session = newSession(s, room);
                JsonObject reply = new JsonObject();
                reply.addProperty("apiKey", API_KEY);
                reply.addProperty("sessionId", session.get("session_id").getAsString());
                reply.addProperty("token", token(s, session, owner, "Application", displayName(s, owner)));
                return Response.json(200, reply);
            }
        });

        s.on("GET", "/meetings/sessions/([^/]+)/token", r -> {
            if (!authorized(r)) return Response.json(401, "");
            synchronized (s.store) {
                Object o = sessions(s).get(r.group(1));
                if (o == null) return error(404, "Session not found");
                JsonObject session = obj(o);
                if (!session.get("is_active").getAsBoolean()) return error(403, "Session is locked");
                String user = r.query("externalId");
                JsonObject p = participant(session, user);
                if (p == null) { // a user joining by the room's PIN or link is listed as he takes his token
                    p = addParticipant(session, user, displayName(s, user), "Application", "Joining");
                }
                String name = p.get("display_name").getAsString();
                JsonObject reply = new JsonObject();
                reply.addProperty("apiKey", API_KEY);
                reply.addProperty("token", token(s, session, user, "Application", name));
                return Response.json(200, reply);
            }
        });

        s.on("POST", "/meetings/sessions/([^/]+)/participants", r -> {
            if (!authorized(r)) return Response.json(401, "");
            synchronized (s.store) {
                Object o = sessions(s).get(r.group(1));
                if (o == null) return error(404, "Session not found");
                for (JsonElement invitee : r.json().getAsJsonObject().getAsJsonArray("invitees")) {
                    String id = invitee.getAsString();
                    if (participant(obj(o), id) == null) {
                        addParticipant(obj(o), id, displayName(s, id), id.startsWith("+") ? "PSTN" : "Application", "Invited");
                    }
                }
                return Response.json(200, "");
            }
        });

        s.on("PUT", "/meetings/sessions/([^/]+)/participants/([^/]+)", r -> {
            if (!authorized(r)) return Response.json(401, "");
            synchronized (s.store) {
                Object o = sessions(s).get(r.group(1));
                JsonObject p = o == null ? null : participant(obj(o), r.group(2));
                if (p == null) return error(404, "Participant not found");
                p.addProperty("state", r.json().getAsJsonObject().get("state").getAsString());
                return Response.json(200, "");
            }
        });

        s.on("POST", "/meetings/sessions/([^/]+)/close", r -> {
            if (!authorized(r)) return Response.json(401, "");
            synchronized (s.store) {
                Object o = sessions(s).get(r.group(1));
                if (o == null) return error(404, "Session not found");
                JsonObject session = obj(o);
                if (!session.get("session_owner").getAsString().equals(r.json().getAsJsonObject().get("externalId").getAsString())) {
                    return error(403, "Only the owner can end the meeting for all");
                }
                for (String cid : new ArrayList<>(connections(s, session).keySet())) {
                    push(s, cid, event("disconnected"));
                    leave(s, session, cid);
                }
                end(session);
                return Response.json(200, "");
            }
        });

        s.on("POST", "/meetings/guests/([^/]+)", r -> {
            synchronized (s.store) {
                JsonObject room = roomByToken(s, r.group(1));
                if (room == null) return error(404, "Room not found");
                JsonObject session = activeSession(s, room);
                if (session == null) return error(403, ONLY_OWNER);
                String guestId = "guest-" + s.store.nextId();
                String name = r.json().getAsJsonObject().get("displayName").getAsString();
                addParticipant(session, guestId, name, "Guest", "Joining");
                JsonObject reply = new JsonObject();
                reply.addProperty("apiKey", API_KEY);
                reply.addProperty("sessionId", session.get("session_id").getAsString());
                reply.addProperty("token", token(s, session, guestId, "Guest", name));
                reply.addProperty("vbcAccessToken", "guest-access-" + guestId);
                reply.addProperty("guestId", guestId);
                reply.addProperty("accountId", room.get("account_id").getAsString());
                return Response.json(200, reply);
            }
        });

        registerVideo(s);
    }

    // ---- the video service behind the OpenTok stand-in ----

    private static void registerVideo(StubServer s) {
        s.on("POST", "/opentok/sessions/([^/]+)/connections", r -> {
            synchronized (s.store) {
                Object t = s.store.map("opentok.tokens").get(r.json().getAsJsonObject().get("token").getAsString());
                Object o = sessions(s).get(r.group(1));
                if (t == null || o == null || !obj(t).get("sessionId").getAsString().equals(r.group(1))) {
                    return error(403, "Invalid token");
                }
                JsonObject session = obj(o);
                String cid = "conn-" + s.store.nextId();
                JsonObject connection = new JsonObject();
                connection.addProperty("connectionId", cid);
                connection.addProperty("data", obj(t).get("data").getAsString());
                connection.addProperty("participantId", obj(t).get("participantId").getAsString());
                connection.add("events", new JsonArray());
                connections(s, session).put(cid, connection);
                for (Object st : streams(s, session).values()) {
                    connection.getAsJsonArray("events").add(streamEvent("streamCreated", obj(st)));
                }
                JsonObject p = participant(session, obj(t).get("participantId").getAsString());
                if (p != null) p.addProperty("state", "Joined");
                return Response.json(200, connection);
            }
        });

        s.on("GET", "/opentok/sessions/([^/]+)/connections/([^/]+)/events", r -> {
            synchronized (s.store) {
                JsonObject c = connection(s, r.group(1), r.group(2));
                if (c == null) return error(404, "No such connection");
                JsonArray events = c.getAsJsonArray("events");
                c.add("events", new JsonArray());
                return Response.json(200, events);
            }
        });

        s.on("DELETE", "/opentok/sessions/([^/]+)/connections/([^/]+)", r -> {
            synchronized (s.store) {
                Object o = sessions(s).get(r.group(1));
                if (o == null || connection(s, r.group(1), r.group(2)) == null) return error(404, "No such connection");
                leave(s, obj(o), r.group(2));
                if (connections(s, obj(o)).isEmpty()) end(obj(o));
                return Response.json(200, "");
            }
        });

        s.on("POST", "/opentok/sessions/([^/]+)/streams", r -> {
            synchronized (s.store) {
                JsonObject body = r.json().getAsJsonObject();
                String cid = body.get("connectionId").getAsString();
                JsonObject c = connection(s, r.group(1), cid);
                if (c == null) return error(404, "No such connection");
                JsonObject session = obj(sessions(s).get(r.group(1)));
                JsonObject stream = new JsonObject();
                stream.addProperty("streamId", "stream-" + s.store.nextId());
                stream.addProperty("connectionId", cid);
                stream.addProperty("data", c.get("data").getAsString());
                stream.addProperty("hasAudio", body.get("hasAudio").getAsBoolean());
                stream.addProperty("hasVideo", body.get("hasVideo").getAsBoolean());
                stream.addProperty("videoType", body.has("videoType") ? body.get("videoType").getAsString() : "camera");
                streams(s, session).put(stream.get("streamId").getAsString(), stream);
                broadcast(s, session, cid, streamEvent("streamCreated", stream));
                return Response.json(200, stream);
            }
        });

        s.on("PUT", "/opentok/sessions/([^/]+)/streams/([^/]+)", r -> {
            synchronized (s.store) {
                Object o = sessions(s).get(r.group(1));
                Object st = o == null ? null : streams(s, obj(o)).get(r.group(2));
                if (st == null) return error(404, "No such stream");
                for (Map.Entry<String, JsonElement> change : r.json().getAsJsonObject().entrySet()) {
                    obj(st).add(change.getKey(), change.getValue());
                    JsonObject e = event("streamPropertyChanged");
                    e.addProperty("streamId", r.group(2));
                    e.addProperty("property", change.getKey());
                    e.add("value", change.getValue());
                    broadcast(s, obj(o), null, e);
                }
                return Response.json(200, st);
            }
        });

        s.on("DELETE", "/opentok/sessions/([^/]+)/streams/([^/]+)", r -> {
            synchronized (s.store) {
                Object o = sessions(s).get(r.group(1));
                Object st = o == null ? null : streams(s, obj(o)).remove(r.group(2));
                if (st == null) return error(404, "No such stream");
                broadcast(s, obj(o), obj(st).get("connectionId").getAsString(), streamEvent("streamDestroyed", obj(st)));
                return Response.json(200, "");
            }
        });

        // A moderator's "mute all": each connection that publishes audio is told its publisher was muted.
        s.on("POST", "/opentok/sessions/([^/]+)/mute", r -> {
            synchronized (s.store) {
                Object o = sessions(s).get(r.group(1));
                if (o == null) return error(404, "Session not found");
                for (Object st : streams(s, obj(o)).values()) {
                    if (obj(st).get("hasAudio").getAsBoolean()) push(s, obj(st).get("connectionId").getAsString(), event("muteForced"));
                }
                return Response.json(200, "");
            }
        });
    }

    // ---- rooms and sessions ----

    private static JsonObject phone(String number, String locale, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("number", number);
        p.addProperty("locale", locale);
        p.addProperty("display_name", name);
        return p;
    }

    static JsonObject personalRoom(StubServer s, String extensionId) {
        for (Object o : rooms(s).values()) {
            if (obj(o).get("owner").getAsString().equals(extensionId) && "personal".equals(obj(o).get("room_type").getAsString())) {
                return obj(o);
            }
        }
        return newRoom(s, extensionId, "Room of " + extensionId, "personal");
    }

    static JsonObject newRoom(StubServer s, String owner, String displayName, String type) {
        long id = s.store.nextId();
        JsonObject room = new JsonObject();
        room.addProperty("display_name", displayName);
        room.addProperty("name", "room" + id);
        room.addProperty("is_active", false);
        room.addProperty("pin_code", String.valueOf(100000 + id * 7919 % 900000));
        room.addProperty("guest_token", "gt" + id + Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 8));
        room.addProperty("link_suffix", "room" + id);
        // Every room gets this one fixed account id, whoever owns it, so guests joining any room
        // are all told the same accountId.
        room.addProperty("account_id", "account-1");
        room.addProperty("owner", owner);
        room.addProperty("room_type", type);
        rooms(s).put(room.get("name").getAsString(), room);
        return room;
    }

    static JsonObject roomByToken(StubServer s, String token) {
        for (Object o : rooms(s).values()) {
            JsonObject room = obj(o);
            if (room.get("pin_code").getAsString().equals(token) || room.get("guest_token").getAsString().equals(token)) {
                return room;
            }
        }
        return null;
    }

    static JsonObject activeSession(StubServer s, JsonObject room) {
        for (Object o : sessions(s).values()) {
            if (obj(o).get("room_key").getAsString().equals(room.get("name").getAsString()) && obj(o).get("is_active").getAsBoolean()) {
                return obj(o);
            }
        }
        return null;
    }

    static JsonObject newSession(StubServer s, JsonObject room) {
        int n = 1; // a room's sessions are named after it: <room>-1, <room>-2 ...
        for (Object o : sessions(s).values()) {
            if (obj(o).get("room_key").getAsString().equals(room.get("name").getAsString())) n++;
        }
        String sid = room.get("name").getAsString() + "-" + n;
        JsonObject session = new JsonObject();
        session.addProperty("session_id", sid);
        session.addProperty("room_key", room.get("name").getAsString());
        session.addProperty("room_name", room.get("name").getAsString());
        session.addProperty("room_display_name", room.get("display_name").getAsString());
        session.addProperty("start_time", System.currentTimeMillis());
        session.addProperty("is_active", true);
        session.addProperty("pin_code", Integer.parseInt(room.get("pin_code").getAsString()));
        session.addProperty("messaging_id", "meeting-" + sid);
        session.addProperty("session_owner", room.get("owner").getAsString());
        session.addProperty("room_type", room.get("room_type").getAsString());
        session.add("participants", new JsonArray());
        addParticipant(session, room.get("owner").getAsString(), displayName(s, room.get("owner").getAsString()), "Application", "Joining");
        room.addProperty("is_active", true);
        sessions(s).put(sid, session);
        return session;
    }

    static void end(JsonObject session) {
        session.addProperty("is_active", false);
        session.addProperty("end_time", System.currentTimeMillis());
        for (JsonElement p : session.getAsJsonArray("participants")) {
            String state = p.getAsJsonObject().get("state").getAsString();
            if ("Joined".equals(state) || "Joining".equals(state)) p.getAsJsonObject().addProperty("state", "Left");
        }
    }

    static JsonObject participant(JsonObject session, String id) {
        for (JsonElement p : session.getAsJsonArray("participants")) {
            if (p.getAsJsonObject().get("participant_id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject addParticipant(JsonObject session, String id, String name, String type, String state) {
        JsonObject p = new JsonObject();
        p.addProperty("participant_id", id);
        p.addProperty("display_name", name);
        p.addProperty("type", type);
        p.addProperty("state", state);
        session.getAsJsonArray("participants").add(p);
        return p;
    }

    /** A participant's name as the account knows it: a user's (by his extension's external id), a directory entry's (by its id), else the id (a number). */
    static String displayName(StubServer s, String id) {
        for (Object a : s.store.map("accounts").values()) {
            if (id.equals(((Map<?, ?>) a).get("externalId"))) return ((Map<?, ?>) a).get("firstName") + " " + ((Map<?, ?>) a).get("lastName");
        }
        Object entry = s.store.map("contacts.directory").get(id);
        return entry == null ? id : obj(entry).get("displayName").getAsString();
    }

    /** The session as the API shows it: without the server's own keys. */
    static JsonObject publicSession(JsonObject session) {
        JsonObject copy = session.deepCopy();
        copy.remove("room_key");
        copy.remove("connections");
        copy.remove("streams");
        return copy;
    }

    /** A token names this server's video service; what it grants is kept here. */
    static String token(StubServer s, JsonObject session, String participantId, String type, String displayName) {
        String nonce = "n" + s.store.nextId();
        String data = "participantId=" + participantId + "&type=" + type + "&displayName=" + displayName;
        // The token is "T1==" plus base64 of this server's /opentok address and a nonce, with no
        // signature and no session or role in it. Unlike a real video token, which carries its own
        // signed data, it only works as a key: the grant stored under the whole token string in
        // opentok.tokens holds the session, the participant and the connection data.
        String raw = "server=" + URLEncoder.encode(s.baseUrl() + "/opentok", StandardCharsets.UTF_8) + "&nonce=" + nonce;
        String token = "T1==" + Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
        JsonObject grant = new JsonObject();
        grant.addProperty("sessionId", session.get("session_id").getAsString());
        grant.addProperty("participantId", participantId);
        grant.addProperty("data", data);
        s.store.map("opentok.tokens").put(token, grant);
        return token;
    }

    // ---- connections, streams and events (kept inside the session object, not shown by the API) ----

    static Map<String, Object> connections(StubServer s, JsonObject session) {
        return s.store.map("opentok.connections." + session.get("session_id").getAsString());
    }

    static Map<String, Object> streams(StubServer s, JsonObject session) {
        return s.store.map("opentok.streams." + session.get("session_id").getAsString());
    }

    static JsonObject connection(StubServer s, String sid, String cid) {
        Object o = sessions(s).get(sid);
        return o == null ? null : (JsonObject) connections(s, obj(o)).get(cid);
    }

    static JsonObject event(String type) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        return e;
    }

    static JsonObject streamEvent(String type, JsonObject stream) {
        JsonObject e = event(type);
        e.addProperty("streamId", stream.get("streamId").getAsString());
        e.add("stream", stream);
        return e;
    }

    static void push(StubServer s, String cid, JsonObject e) {
        for (Object o : sessions(s).values()) {
            Object c = connections(s, obj(o)).get(cid);
            if (c != null) obj(c).getAsJsonArray("events").add(e);
        }
    }

    /** Queues an event for every connection of the session but the one named (null: all). */
    static void broadcast(StubServer s, JsonObject session, String exceptCid, JsonObject e) {
        for (Map.Entry<String, Object> c : connections(s, session).entrySet()) {
            if (!c.getKey().equals(exceptCid)) obj(c.getValue()).getAsJsonArray("events").add(e);
        }
    }

    /** A connection leaves: its streams end for the others and its participant has left. */
    static void leave(StubServer s, JsonObject session, String cid) {
        JsonObject c = (JsonObject) connections(s, session).remove(cid);
        for (Object st : new ArrayList<>(streams(s, session).values())) {
            if (obj(st).get("connectionId").getAsString().equals(cid)) {
                streams(s, session).remove(obj(st).get("streamId").getAsString());
                broadcast(s, session, cid, streamEvent("streamDestroyed", obj(st)));
            }
        }
        JsonObject p = c == null ? null : participant(session, c.get("participantId").getAsString());
        if (p != null) p.addProperty("state", "Left");
    }
}
