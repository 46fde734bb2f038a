/*
 * Stand-in for the messaging backend (messages/*, pandora attachments and avatars, the bus
 * registrations, auto-attendants, user properties, settings, the messaging disable config), answering
 * from s.store:
 *   list "messaging.messages"  the messages (one JsonObject each, seen by sender and receivers)
 *   map  "messaging.groups"    groupId -> group JsonObject
 *   map  "messaging.files"     "<path>" -> bytes uploaded to the stand-in storage (/s3/...)
 *   map  "messaging.mutes"     "<userKey>|<conversationId>" -> mute JsonObject
 *   map  "messaging.properties", "messaging.autoAttendants", "messaging.settings": per user key
 *   list "messaging.typing"    typing updates received
 * The user key in the paths is the user's own number, so a message is outgoing for the user key that
 * sent it and incoming for its receiver (a number, or every member of the group it names). Each new
 * message, group change, typing or mute change is published on the realtime bus (BusSocket).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class MessagingHandlers
{
    private static final String USERS = "messages/[^/]+/users/([^/]+)";

    private MessagingHandlers()
    {
    }

    public static void register(StubServer s)
    {

        // realtime bus registrations
        s.on("PUT", "/bus/v3/registrations/([^/]+)/types", r -> {
            s.store.map("bus.types").put(r.group(1), r.body);
            JsonObject ws = new JsonObject();
            ws.addProperty("url", BusSocket.of(s).url(r.group(1)));
            JsonObject out = new JsonObject();
            out.add("ws", ws);
            return Response.json(200, out);
        });
        s.on("POST", "/bus/v3/registrations/([^/]+)", r -> {
            s.store.map("bus.registrations").put(r.group(1), r.body);
            return Response.json(200, "{}");
        });
        s.on("PUT", "/bus/v3/registrations/([^/]+)", r -> {
            s.store.map("bus.registrations").put(r.group(1), r.body);
            return Response.json(200, "{}");
        });
        s.on("DELETE", "/bus/v3/registrations/([^/]+)", r -> {
            s.store.map("bus.registrations").remove(r.group(1));
            return Response.json(200, "{}");
        });

        // messages
        s.on("GET", "/" + USERS + "/messages", r -> Response.json(200, messagesFor(s, r.group(1), r)));
        s.on("POST", "/" + USERS + "/messages/?", r -> {
            String type = r.header("Content-Type");
            JsonObject body;
            byte[] attachment = null;
            String attachmentType = null;
            if (type != null && type.startsWith("multipart/"))
            {
                List<String[]> parts = new ArrayList<>();
                List<byte[]> data = new ArrayList<>();
                multipart(r.bytes, type, parts, data);
                body = new JsonObject();
                for (int i = 0; i < parts.size(); i++)
                {
                    if (parts.get(i)[0].contains("name=\"message\""))
                    {
                        body = JsonParser.parseString(new String(data.get(i), StandardCharsets.UTF_8)).getAsJsonObject();
                    }
                    else
                    {
                        attachment = data.get(i);
                        attachmentType = parts.get(i)[1];
                    }
                }
            }
            else
            {
                body = r.json().getAsJsonObject();
            }
            JsonObject stored = send(s, r.group(1), body, attachment, attachmentType);
            JsonObject out = new JsonObject();
            out.addProperty("messageId", stored.get("messageId").getAsString());
            out.addProperty("creationTime", stored.get("creationTime").getAsLong());
            out.addProperty("trackId", str(stored, "trackId"));
            out.addProperty("processStatus", "DELIVERED");
            return Response.json(200, out);
        });
        s.on("PUT", "/" + USERS + "/messages", r -> {
            String user = r.group(1);
            boolean forAll = "true".equals(r.query("applyStatusForAll"));
            JsonArray rows = r.json().getAsJsonArray();
            for (JsonElement row : rows)
            {
                JsonObject m = find(s, row.getAsJsonObject().get("messageId").getAsString());
                if (m == null) continue;
                String status = row.getAsJsonObject().get("userStatus").getAsString();
                if (forAll && "DELETE".equals(status))
                {
                    for (String member : receivers(s, m)) m.getAsJsonObject("userStatuses").addProperty(member, status);
                    m.getAsJsonObject("userStatuses").addProperty(str(m, "fromDisplayName"), status);
                }
                m.getAsJsonObject("userStatuses").addProperty(user, status);
                m.addProperty("lastModifyTime", String.valueOf(System.currentTimeMillis()));
            }
            BusSocket.of(s).publish("message:update", new JsonObject());
            return Response.json(200, rows);
        });
        s.on("GET", "/" + USERS + "/messages/([^/]+)/attachments/([^/]+)", r -> {
            byte[] data = (byte[]) s.store.map("messaging.files").get("attachments/" + r.group(3));
            return data == null ? Response.text(404, "no attachment") : Response.bytes(200, "application/octet-stream", data);
        });
        s.on("GET", "/" + USERS + "/messages/([^/]+)/([^/]+)/([^/]+)/sharedAttachments", r -> token(s, r.group(2)));
        s.on("GET", "/" + USERS + "/messages/([^/]+)/([^/]+)", r -> token(s, r.group(2)));
        s.on("GET", "/" + USERS + "/settings", r -> Response.json(200,
                s.store.map("messaging.settings").getOrDefault(r.group(1), "{}")));
        s.on("POST", "/messages/1/conversationId/([^/]+)/typing", r -> {
            JsonObject t = r.json().getAsJsonObject();
            s.store.list("messaging.typing").add(t);
            JsonObject data = new JsonObject();
            data.addProperty("conversationId", r.group(1));
            data.addProperty("fromDisplayName", str(t, "fromDisplayName"));
            data.addProperty("trackId", str(t, "trackId"));
            data.addProperty("isGroup", t.has("isGroup") && t.get("isGroup").getAsBoolean());
            BusSocket.of(s).publish(t.has("isTyping") && t.get("isTyping").getAsBoolean() ? "message:typing:start" : "message:typing:end", data);
            return Response.json(200, "{}");
        });

        // groups
        s.on("POST", "/messages/8/users/([^/]+)/groups", r -> {
            JsonObject req = r.json().getAsJsonObject();
            JsonObject group = new JsonObject();
            String groupId = "group" + s.store.nextId();
            group.addProperty("groupId", groupId);
            group.addProperty("name", str(req, "name"));
            group.addProperty("description", str(req, "description"));
            JsonArray members = new JsonArray();
            List<String> creator = aliases(s, r.group(1));
            if (req.has("members"))
            {
                for (JsonElement m : req.getAsJsonArray("members"))
                {
                    members.add(member(str(m.getAsJsonObject(), "displayName"), str(m.getAsJsonObject(), "role")));
                }
            }
            // the creator is a member by the name the client gave (its extension), else by its key
            if (!isMember(members, creator)) members.add(member(r.group(1), "OWNER"));
            group.add("members", members);
            JsonObject userData = new JsonObject();
            userData.addProperty("meetingGroup", false);
            group.add("userData", userData);
            s.store.map("messaging.groups").put(groupId, group);
            groupEvent(s, r.group(1), group, "GRP_CREATE");
            return Response.json(200, group);
        });
        s.on("GET", "/messages/9/users/([^/]+)/groups", r -> {
            JsonArray out = new JsonArray();
            for (Object g : s.store.map("messaging.groups").values())
            {
                if (isMember(((JsonObject) g).getAsJsonArray("members"), aliases(s, r.group(1)))) out.add((JsonObject) g);
            }
            return Response.json(200, out);
        });
        s.on("GET", "/messages/8/users/([^/]+)/groups/([^/]+)", r -> group(s, r.group(2)) == null
                ? Response.text(404, "no group") : Response.json(200, group(s, r.group(2))));
        s.on("PUT", "/messages/8/users/([^/]+)/groups/([^/]+)/members", r -> {
            JsonObject group = group(s, r.group(2));
            if (group == null) return Response.text(404, "no group");
            for (JsonElement m : r.json().getAsJsonArray())
            {
                String name = str(m.getAsJsonObject(), "displayName");
                if (!isMember(group, name)) group.getAsJsonArray("members").add(member(name, str(m.getAsJsonObject(), "role")));
            }
            groupEvent(s, r.group(1), group, "GRP_JOIN");
            return Response.json(200, group);
        });
        s.on("DELETE", "/messages/8/users/([^/]+)/groups/([^/]+)/members/([^/]+)", r -> {
            JsonObject group = group(s, r.group(2));
            if (group == null) return Response.text(404, "no group");
            JsonArray members = group.getAsJsonArray("members");
            for (int i = members.size() - 1; i >= 0; i--)
            {
                if (r.group(3).equals(str(members.get(i).getAsJsonObject(), "displayName"))) members.remove(i);
            }
            groupEvent(s, r.group(1), group, "GRP_LEAVE");
            return Response.json(200, group);
        });
        s.on("PUT", "/messages/8/users/([^/]+)/groups/([^/]+)/members/([^/]+)", r -> {
            JsonObject group = group(s, r.group(2));
            if (group == null) return Response.text(404, "no group");
            for (JsonElement m : group.getAsJsonArray("members"))
            {
                if (r.group(3).equals(str(m.getAsJsonObject(), "displayName")))
                {
                    m.getAsJsonObject().add("role", r.json().getAsJsonObject().get("role"));
                }
            }
            groupEvent(s, r.group(1), group, "GRP_MODIFY");
            return Response.json(200, group);
        });
        s.on("PUT", "/messages/8/users/([^/]+)/groups/([^/]+)", r -> {
            JsonObject group = group(s, r.group(2));
            if (group == null) return Response.text(404, "no group");
            for (Map.Entry<String, JsonElement> e : r.json().getAsJsonObject().entrySet())
            {
                if (!e.getValue().isJsonNull()) group.add(e.getKey(), e.getValue());
            }
            groupEvent(s, r.group(1), group, "GRP_NAME");
            return Response.json(200, group);
        });

        // mute and user properties
        s.on("GET", "/messages/1/users/([^/]+)/properties", r -> Response.json(200,
                s.store.map("messaging.properties").getOrDefault(r.group(1), "{\"notifySharedMessages\":true}")));
        s.on("PUT", "/messages/1/users/([^/]+)/properties", r -> {
            s.store.map("messaging.properties").put(r.group(1), r.body);
            return Response.json(200, r.body);
        });
        s.on("PUT", "/messages/1/conversations/([^/]+)/members/([^/]+)/mute", r -> {
            JsonObject mute = mute(r.group(1), true, str(r.json().getAsJsonObject(), "mute_duration"));
            if (str(mute, "mute_duration") != null)
                mute.addProperty("until", System.currentTimeMillis() + java.time.Duration.parse(str(mute, "mute_duration")).toMillis());
            s.store.map("messaging.mutes").put(r.group(2) + "|" + r.group(1), mute);
            BusSocket.of(s).publish("conversation:mute:update", mute);
            return Response.json(200, "{}");
        });
        s.on("DELETE", "/messages/1/conversations/([^/]+)/members/([^/]+)/mute", r -> {
            JsonObject mute = mute(r.group(1), false, null);
            s.store.map("messaging.mutes").put(r.group(2) + "|" + r.group(1), mute);
            BusSocket.of(s).publish("conversation:mute:update", mute);
            return Response.json(200, "{}");
        });
        s.on("GET", "/messages/2/conversations/members/([^/]+)/search", r -> {
            // every asked conversation: by participants ({"me":..,"other":..}, its id is "other") or by id
            JsonObject conversations = new JsonObject();
            List<String> asked = new ArrayList<>(r.queries("by_conversation_ids"));
            asked.addAll(r.queries("by_participants"));
            for (String key : asked)
            {
                String id = key.startsWith("{") ? str(JsonParser.parseString(key).getAsJsonObject(), "other") : key;
                JsonObject stored = (JsonObject) s.store.map("messaging.mutes").get(r.group(1) + "|" + id);
                JsonObject mute = mute(id, stored != null && stored.get("is_muted").getAsBoolean(), null);
                if (stored != null && stored.has("until"))
                {
                    long left = (stored.get("until").getAsLong() - System.currentTimeMillis()) / 1000;
                    mute.addProperty("is_muted", left > 0);
                    mute.addProperty("mute_duration_seconds", String.valueOf(Math.max(left, 0)));
                }
                conversations.add(key, mute);
            }
            JsonObject out = new JsonObject();
            out.add("conversations", conversations);
            return Response.json(200, out);
        });
        s.on("DELETE", "/messages/1/conversations/([^/]+)/members/([^/]+)", r -> {
            for (Object o : snapshot(s))
            {
                JsonObject m = (JsonObject) o;
                if (r.group(1).equals(conversationOf(s, m, r.group(2)))) m.getAsJsonObject("userStatuses").addProperty(r.group(2), "DELETE");
            }
            return Response.json(200, "{}");
        });
        s.on("GET", "/messages/1/users/([^/]+)/auto-attendants", r -> Response.json(200,
                s.store.map("messaging.autoAttendants").getOrDefault(r.group(1), "[]")));
        // the administrator gives the user business inboxes (auto-attendants with their numbers)
        s.on("PUT", "/messages/1/users/([^/]+)/auto-attendants", r -> {
            s.store.map("messaging.autoAttendants").put(r.group(1), r.body);
            return Response.json(200, r.body);
        });
        s.on("GET", "/app-config/accounts/([^/]+)/messaging/disable-config", r -> Response.json(200,
                s.store.map("messaging.disableConfig").getOrDefault(r.group(1), "{}")));

        // pandora attachments and avatars, and the storage their presigned urls point at
        s.on("POST", "/pandora/v1/attachments", r -> {
            JsonObject req = r.json().getAsJsonObject();
            int amount = req.has("attachment_amount") ? req.get("attachment_amount").getAsInt() : 1;
            JsonArray out = new JsonArray();
            for (int i = 0; i < amount; i++)
            {
                String id = "att" + s.store.nextId();
                out.add(attachmentUrls(s, id, req.has("types") ? req.getAsJsonArray("types") : null));
            }
            return Response.json(200, out);
        });
        s.on("GET", "/pandora/v1/messages/([^/]+)/attachments", r -> {
            JsonObject m = find(s, r.group(1));
            JsonArray out = new JsonArray();
            // the app asks for one attachment's urls of the kinds it names (thumbnail or original)
            for (String asked : r.queries("downloadAttachmentRequests"))
            {
                JsonObject q = JsonParser.parseString(asked).getAsJsonObject();
                JsonArray types = new JsonArray();
                for (JsonElement d : q.getAsJsonArray("attachmentDownloadDetailsRequestList")) types.add(d.getAsJsonObject().get("type"));
                out.add(attachmentUrls(s, str(q, "attachmentId"), types));
            }
            if (out.size() == 0 && m != null && m.has("attachment_details"))
            {
                for (JsonElement d : m.getAsJsonArray("attachment_details"))
                {
                    out.add(attachmentUrls(s, str(d.getAsJsonObject(), "attachment_id"), null));
                }
            }
            return Response.json(200, out);
        });
        s.on("GET", "/pandora/v1/users/([^/]+)/conversations/([^/]+)/media/avatar", r ->
                s.store.map("messaging.files").containsKey("avatars/" + r.group(2))
                        ? Response.json(200, presigned(s, "avatars/" + r.group(2))) : Response.text(404, "no avatar"));
        s.on("PUT", "/pandora/v1/users/([^/]+)/conversations/([^/]+)/media/avatar", r ->
                Response.json(200, presigned(s, "avatars/" + r.group(2))));
        s.on("DELETE", "/pandora/v1/users/([^/]+)/conversations/([^/]+)/media/avatar", r -> {
            s.store.map("messaging.files").remove("avatars/" + r.group(2));
            return Response.json(200, "{}");
        });
        // Any PUT under /s3/ is stored with no check of signature or expiry and answered with an
        // empty 200 carrying no ETag header, whereas Amazon S3 refuses a presigned upload whose
        // signature fails or has expired and returns an ETag for every stored object.
        s.on("PUT", "/s3/(.+)", r -> {
            s.store.map("messaging.files").put(r.group(1), r.bytes);
            s.store.map("messaging.fileTimes").put(r.group(1), ZonedDateTime.now(ZoneOffset.UTC).withNano(0));
            return Response.text(200, "");
        });
        s.on("GET", "/s3/(.+)", r -> {
            // A missing key gets a plain-text 404 here, where S3 answers with an XML NoSuchKey
            // error.
            byte[] data = (byte[]) s.store.map("messaging.files").get(r.group(1));
            if (data == null) return Response.text(404, "no file");
            // a conditional GET of a file not changed since is answered 304 Not Modified, as a storage does
            ZonedDateTime modified = (ZonedDateTime) s.store.map("messaging.fileTimes").get(r.group(1));
            // A file stored without a recorded time is returned with no Last-Modified header,
            // which S3 sends with every object it serves.
            if (modified == null) return Response.bytes(200, "application/octet-stream", data);
            String since = r.header("If-Modified-Since");
            try
            {
                if (since != null && !modified.isAfter(ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME))) return Response.text(304, "");
            }
            catch (DateTimeParseException e)
            {
                // no date: the whole file
            }
            // The body always goes out as application/octet-stream, whereas S3 returns the
            // Content-Type the object was uploaded with.
            return Response.bytes(200, "application/octet-stream", data).header("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
        });
    }

    /** Stores a message sent by the user key (the same path another user's client takes), and tells the bus. */
    public static JsonObject send(StubServer s, String userKey, JsonObject body, byte[] attachment, String attachmentType)
    {
        JsonObject m = body.deepCopy();
        long now = Math.max(System.currentTimeMillis(), lastCreation(s) + 1);
        m.addProperty("messageId", String.valueOf(now) + s.store.nextId());
        if (!m.has("fromDisplayName") || m.get("fromDisplayName").isJsonNull()) m.addProperty("fromDisplayName", userKey);
        // sent from one of the user's own numbers (e.g. a business inbox's): that number is the text's sender
        m.addProperty("from", aliases(s, userKey).contains(str(m, "fromDisplayName")) ? str(m, "fromDisplayName") : userKey);
        m.addProperty("to", str(m, "toDisplayName"));
        m.addProperty("creationTime", String.valueOf(now));
        m.addProperty("sendTime", String.valueOf(now));
        m.addProperty("lastModifyTime", String.valueOf(now));
        m.addProperty("status", "DELIVERED");
        m.addProperty("apiVersion", "1");
        m.remove("countryCode");
        if (m.has("extras") && m.get("extras").isJsonArray() && m.getAsJsonArray("extras").size() == 0) m.remove("extras");
        if (attachment != null)
        {
            String key = m.get("messageId").getAsString();
            s.store.map("messaging.files").put("attachments/" + key, attachment);
            JsonArray list = new JsonArray();
            JsonObject a = new JsonObject();
            a.addProperty("key", key);
            a.addProperty("contentType", attachmentType);
            list.add(a);
            m.add("attachments", list);
        }
        JsonArray attachments = m.has("attachments") && m.get("attachments").isJsonArray() ? m.getAsJsonArray("attachments") : null;
        int count = m.has("attachment_details") ? m.getAsJsonArray("attachment_details").size() : attachments == null ? 0 : attachments.size();
        m.addProperty("attachmentsCount", String.valueOf(count));
        JsonObject statuses = new JsonObject();
        statuses.addProperty(userKey, "READ");
        m.add("userStatuses", statuses);
        s.store.list("messaging.messages").add(m);
        BusSocket.of(s).publish("message:new", new JsonObject());
        return m;
    }

    private static List<JsonObject> messagesFor(StubServer s, String user, Request r)
    {
        String newer = r.query("newerTime");
        String older = r.query("olderTime");
        int pageSize = r.query("pageSize") == null ? 200 : Integer.parseInt(r.query("pageSize"));
        List<JsonObject> out = new ArrayList<>();
        for (Object o : snapshot(s))
        {
            JsonObject m = (JsonObject) o;
            List<String> me = aliases(s, user);
            boolean mine = me.contains(str(m, "from")) || me.contains(str(m, "fromDisplayName"));
            if (!mine && Collections.disjoint(receivers(s, m), me)) continue;
            String status = m.getAsJsonObject("userStatuses").has(user) ? m.getAsJsonObject("userStatuses").get(user).getAsString() : "UNREAD";
            if ("DELETE".equals(status)) continue;
            long created = Long.parseLong(str(m, "creationTime"));
            if (newer != null && created <= Long.parseLong(newer)) continue;
            if (older != null && created >= Long.parseLong(older)) continue;
            JsonObject view = m.deepCopy();
            view.remove("userStatuses");
            view.addProperty("direction", mine ? "OUTBOUND" : "INBOUND");
            view.addProperty("userStatus", status);
            // a text that reaches the user only through a business inbox's number is that inbox's shared text
            if (!mine && Collections.disjoint(receivers(s, m), me.subList(0, Math.min(3, me.size())))
                    && Arrays.asList("SMS", "MMS_V2").contains(str(m, "messageType"))) view.addProperty("messageType", "SHR_" + str(m, "messageType"));
            out.add(view);
        }
        Comparator<JsonObject> byTime = Comparator.comparingLong(m -> Long.parseLong(str(m, "creationTime")));
        out.sort("NEWEST_FIRST".equals(r.query("pageOrder")) ? byTime.reversed() : byTime);
        return out.size() > pageSize ? out.subList(0, pageSize) : out;
    }

    /** The user keys a message goes to: its receiver, or the members of the group it names. */
    /** The keys a user of the server's accounts goes by (account id, extension, number), or the key alone. */
    private static List<String> aliases(StubServer s, String user)
    {
        for (Object o : s.store.map("accounts").values())
        {
            Map<?, ?> a = (Map<?, ?>) o;
            List<String> keys = new ArrayList<>(Arrays.asList(String.valueOf(a.get("accountId")), String.valueOf(a.get("extension")), "+15550100" + a.get("extension")));
            if (!keys.contains(user)) continue;
            keys.addAll(inboxNumbers(s, a.get("userId")));
            return keys;
        }
        return Collections.singletonList(user);
    }

    /** The user id of the server's account that goes by this key, or the key alone. */
    private static String userId(StubServer s, String user)
    {
        for (Object o : s.store.map("accounts").values())
        {
            if (aliases(s, String.valueOf(((Map<?, ?>) o).get("accountId"))).contains(user)) return String.valueOf(((Map<?, ?>) o).get("userId"));
        }
        return user;
    }

    /** The numbers of the business inboxes (auto-attendants) the administrator gave the user (by user id). */
    private static List<String> inboxNumbers(StubServer s, Object userId)
    {
        List<String> out = new ArrayList<>();
        Object inboxes = s.store.map("messaging.autoAttendants").get(String.valueOf(userId));
        for (JsonElement inbox : inboxes == null ? new JsonArray() : JsonParser.parseString(inboxes.toString()).getAsJsonArray())
        {
            for (JsonElement did : inbox.getAsJsonObject().getAsJsonArray("dids")) out.add(did.getAsString());
        }
        return out;
    }

    private static List<String> receivers(StubServer s, JsonObject m)
    {
        JsonObject group = group(s, str(m, "toDisplayName"));
        List<String> out = new ArrayList<>();
        if (group != null)
        {
            for (JsonElement member : group.getAsJsonArray("members"))
            {
                out.add(str(member.getAsJsonObject(), "displayName"));
            }
        }
        else
        {
            out.addAll(Arrays.asList(String.valueOf(str(m, "toDisplayName")).split(",")));
        }
        return out;
    }

    private static String conversationOf(StubServer s, JsonObject m, String user)
    {
        if (group(s, str(m, "toDisplayName")) != null) return str(m, "toDisplayName");
        return user.equals(str(m, "fromDisplayName")) ? str(m, "toDisplayName") : str(m, "fromDisplayName");
    }

    private static void groupEvent(StubServer s, String user, JsonObject group, String type)
    {
        JsonObject m = new JsonObject();
        m.addProperty("toDisplayName", str(group, "groupId"));
        m.addProperty("fromDisplayName", user);
        // a group event's text names the member who made it by user id: the app shows "You" where it is the
        // signed-in user's (its session's user id) and looks anyone else up in its contacts
        m.addProperty("body", userId(s, user));
        m.addProperty("messageType", type);
        m.addProperty("sendType", "ON_NET");
        m.addProperty("data", new Gson().toJson(group));
        send(s, user, m, null, null);
        BusSocket.of(s).publish("group:update", new JsonObject());
    }

    private static JsonObject member(String displayName, String role)
    {
        JsonObject m = new JsonObject();
        m.addProperty("displayName", displayName);
        m.addProperty("userId", displayName);
        m.addProperty("role", role == null ? "MEMBER" : role);
        m.addProperty("muteNotify", "false");
        return m;
    }

    private static boolean isMember(JsonObject group, String user)
    {
        return isMember(group.getAsJsonArray("members"), Collections.singletonList(user));
    }

    private static boolean isMember(JsonArray members, List<String> names)
    {
        for (JsonElement m : members)
        {
            if (names.contains(str(m.getAsJsonObject(), "displayName"))) return true;
        }
        return false;
    }

    private static JsonObject group(StubServer s, String groupId)
    {
        return groupId == null ? null : (JsonObject) s.store.map("messaging.groups").get(groupId);
    }

    private static JsonObject mute(String conversationId, boolean muted, String duration)
    {
        JsonObject m = new JsonObject();
        m.addProperty("conversation_id", conversationId);
        m.addProperty("is_muted", muted);
        m.addProperty("mute_duration", muted ? duration : null);
        return m;
    }

    private static Response token(StubServer s, String messageId)
    {
        JsonObject t = new JsonObject();
        t.addProperty("bucket", "attachments");
        t.addProperty("key", messageId);
        t.addProperty("fileStoreType", "S3");
        t.addProperty("expires", String.valueOf(System.currentTimeMillis() + 3_600_000L));
        return Response.json(200, t);
    }

    private static JsonObject attachmentUrls(StubServer s, String id, JsonArray types)
    {
        JsonObject a = new JsonObject();
        a.addProperty("attachment_id", id);
        JsonArray urls = new JsonArray();
        for (String type : types == null ? List.of("thumbnail", "original") : typeNames(types))
        {
            JsonObject u = new JsonObject();
            u.addProperty("type", type);
            u.add("presigned_url", presigned(s, "attachments/" + id + "/" + type));
            urls.add(u);
        }
        a.add("urls", urls);
        return a;
    }

    private static List<String> typeNames(JsonArray types)
    {
        List<String> out = new ArrayList<>();
        for (JsonElement t : types) out.add(t.getAsString());
        return out;
    }

    private static JsonObject presigned(StubServer s, String path)
    {
        JsonObject p = new JsonObject();
        // The url carries no signature, credential or expiry query parameters, unlike an S3
        // presigned url, so anyone holding it can use it for as long as the stub runs.
        p.addProperty("url", s.baseUrl() + "/s3/" + path);
        p.addProperty("expiration_time", System.currentTimeMillis() + 3_600_000L);
        p.add("headers", new JsonObject());
        return p;
    }

    private static JsonObject find(StubServer s, String messageId)
    {
        for (Object o : snapshot(s))
        {
            String id = str((JsonObject) o, "messageId");
            if (messageId.equals(id) || messageId.startsWith(id + "_")) return (JsonObject) o;
        }
        return null;
    }

    private static long lastCreation(StubServer s)
    {
        long last = 0;
        for (Object o : snapshot(s)) last = Math.max(last, Long.parseLong(str((JsonObject) o, "creationTime")));
        return last;
    }

    private static List<Object> snapshot(StubServer s)
    {
        List<Object> list = s.store.list("messaging.messages");
        synchronized (list)
        {
            return new ArrayList<>(list);
        }
    }

    private static String str(JsonObject o, String name)
    {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** Splits a multipart body into its parts: headers {disposition, content type} and data. */
    private static void multipart(byte[] body, String contentType, List<String[]> headers, List<byte[]> data)
    {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0)
        {
            int start = at + boundary.length();
            if (text.startsWith("--", start)) break;
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf(boundary, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String partHeaders = text.substring(start, headerEnd);
            String partType = null;
            for (String line : partHeaders.split("\r\n"))
            {
                if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
            }
            headers.add(new String[]{partHeaders, partType});
            data.add(Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            at = next;
        }
    }
}
