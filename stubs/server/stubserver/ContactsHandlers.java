// Stand-in backend handlers for the contacts part: address books (company directory + the user's own
// contacts), favorites labels, profile picture upload and update, presence, and the account
// extension list. Data lives in s.store:
//   map "contacts.directory"      cuid -> JsonObject  company colleagues (label "cab"), account-wide
//   map "contacts.book.<userKey>" cuid -> JsonObject  the user's own address book
//   map "contacts.fav.<userKey>"  cuid -> Boolean     favorites label per user
//   list "contacts.changes"       JsonObject {seq, ts, book, cuid}  change log for incremental sync
//   map "presence"                extension -> JsonObject {dnd, calls} (an account user's: her extension settings and device)
//   map "profile.pictures"        picture id -> byte[] (PNG),  map "profile.urls"  userId -> url
//   map "profile.avatars"         picture id -> byte[] (the small PNG, served at the picture's url + "-sm")
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import torsarix.TorsaRixEngine;

public final class ContactsHandlers {

    private static final String DIRECTORY = "contacts.directory";
    private static final String CHANGES = "contacts.changes";

    private ContactsHandlers() {
    }

    public static void register(StubServer s) {
        // The company directory of the account ShellHandlers seeds: colleagues the start command finds.
        addColleague(s, "Avery", "Stone", "102", "3002");
        addColleague(s, "Blake", "Moreno", "103", "3003");
        addColleague(s, "Casey", "Nguyen", "104", "3004");
        // The signed-in user of that account is one of its users too (ShellHandlers' account: Dana Reyes, 101).
        JsonObject dana = addColleague(s, "Dana", "Reyes", "101", "3001");
        // with her direct number (the account's DID, which ShellHandlers gives as "+15550100" + extension)
        JsonObject did = new JsonObject();
        did.addProperty("type", "TEL");
        did.addProperty("value", "+15550100101");
        did.addProperty("desc", "work");
        dana.getAsJsonArray("addresses").add(did);
        // Their presence as the call dashboard reports it: Blake is on a call, Casey has do-not-disturb on.
        s.store.map("presence").put("103", com.google.gson.JsonParser.parseString("{\"dnd\":false,\"calls\":{\"c1\":{\"onCallWith\":\"+12025550100\"}}}"));
        s.store.map("presence").put("104", com.google.gson.JsonParser.parseString("{\"dnd\":true,\"calls\":{}}"));
        s.on("GET", "/+contacts/([^/]+)/addressbooks/([^/]+)", r -> Response.json(200, directory(s, r.group(2),
                r.query("order"), r.query("cursor"), r.query("since"), r.query("pageSize"))));
        s.on("PUT", "/+contacts/([^/]+)/addressbooks/labels/([^/]+)", r -> {
            updateLabels(s, r.group(2), r.json().getAsJsonObject());
            return Response.json(200, new JsonObject());
        });
        s.on("PUT", "/+contacts/([^/]+)/addressbooks/([^/]+)", r -> Response.json(200, updateBook(s, r.group(2), r.json().getAsJsonObject())));
        s.on("PUT", "/+contacts/1/userprofile/([^/]+)", r -> {
            JsonObject profile = r.json().getAsJsonObject().getAsJsonObject("profile");
            String url = profile == null || profile.get("profilePicture") == null ? "" : profile.get("profilePicture").getAsString();
            s.store.map("profile.urls").put(r.group(1), url);
            // The user's own directory entry shows the picture to every client (the next directory sync).
            Object me = s.store.map(DIRECTORY).get("cab-" + r.group(1));
            if (me != null) {
                JsonObject picture = new JsonObject();
                picture.addProperty("profilePicture", url);
                ((JsonObject) me).add("profile", picture);
                logChange(s, "*", "cab-" + r.group(1));
            }
            JsonObject body = new JsonObject();
            body.addProperty("url", url);
            body.addProperty("key", r.group(1));
            return Response.json(200, body);
        });
        s.on("POST", "/+vbc-api/profile/picture/([^/]+)", r -> {
            // "profile" carries the large PNG (base64), "avatar" the small one.
            String large = r.json().getAsJsonObject().get("profile").getAsString().replaceAll("\\s", "");
            String id = r.group(1) + "-" + s.store.nextId();
            s.store.map("profile.pictures").put(id, Base64.getDecoder().decode(large));
            s.store.map("profile.avatars").put(id, Base64.getDecoder().decode(r.json().getAsJsonObject().get("avatar").getAsString().replaceAll("\\s", "")));
            JsonObject body = new JsonObject();
            body.addProperty("url", s.baseUrl() + "/profile-pictures/" + id);
            body.addProperty("key", r.group(1));
            return Response.json(200, body);
        });
        s.on("GET", "/profile-pictures/([^/]+?)(-sm)?", r -> {
            Object png = s.store.map(r.group(2) == null ? "profile.pictures" : "profile.avatars").get(r.group(1));
            return png == null ? Response.text(404, "no picture") : Response.bytes(200, "image/png", (byte[]) png);
        });
        s.on("GET", "/+calldashboard/api/presence/([^/]+)", r -> Response.json(200, presence(s)));
        s.on("GET", "/+ucaas-api/api/ucaas/account/([^/]+)/extensionList", r -> {
            JsonArray list = new JsonArray();
            for (String ext : directoryExtensions(s)) {
                JsonObject e = new JsonObject();
                e.addProperty("extension", ext);
                e.addProperty("deviceKitTypeName", "softphone");
                e.addProperty("accountServiceId", r.group(1));
                list.add(e);
            }
            return Response.json(200, list);
        });
    }

    /** Adds a colleague to the company directory (tests and the start command use it); the user id names the entry. */
    public static JsonObject addColleague(StubServer s, String firstName, String lastName, String extension, String userId) {
        JsonObject c = new JsonObject();
        String cuid = "cab-" + userId;
        c.addProperty("cuid", cuid);
        c.addProperty("firstName", firstName);
        c.addProperty("lastName", lastName);
        c.addProperty("displayName", firstName + " " + lastName);
        JsonArray addresses = new JsonArray();
        JsonObject ext = new JsonObject();
        ext.addProperty("type", "EXT");
        ext.addProperty("value", extension);
        ext.addProperty("desc", "extension"); // the label the app reads an extension by
        // The key messaging and the app's lookups know the colleague by (a chat's address, a caller id): the extension.
        ext.addProperty("userKey", extension);
        addresses.add(ext);
        c.add("addresses", addresses);
        JsonArray labels = new JsonArray();
        labels.add("cab");
        c.add("labels", labels);
        s.store.map(DIRECTORY).put(cuid, c);
        logChange(s, "*", cuid);
        return c;
    }

    private static Map<String, Object> book(StubServer s, String userKey) {
        return s.store.map("contacts.book." + userKey);
    }

    private static void logChange(StubServer s, String book, String cuid) {
        JsonObject change = new JsonObject();
        change.addProperty("seq", s.store.nextId());
        change.addProperty("ts", System.currentTimeMillis());
        change.addProperty("book", book);
        change.addProperty("cuid", cuid);
        s.store.list(CHANGES).add(change);
    }

    /** The contact as this user sees it (with its favorites label), or null when it is gone. */
    private static JsonObject current(StubServer s, String userKey, String cuid) {
        Object stored = book(s, userKey).get(cuid);
        if (stored == null) stored = s.store.map(DIRECTORY).get(cuid);
        if (stored == null) return null;
        JsonObject c = ((JsonObject) stored).deepCopy();
        JsonArray labels = new JsonArray();
        if (c.has("labels") && c.get("labels").isJsonArray()) {
            for (JsonElement l : c.getAsJsonArray("labels")) {
                if (!"favorites".equalsIgnoreCase(l.getAsString())) labels.add(l);
            }
        }
        if (Boolean.TRUE.equals(s.store.map("contacts.fav." + userKey).get(cuid))) labels.add("favorites");
        c.add("labels", labels);
        return c;
    }

    /**
     * NEWEST_FIRST (the first, full sync) pages through every live contact by offset, with a null
     * cursor on the last page. Any other order returns what changed after the cursor (or after the
     * "since" time on the first call), with a cursor that always points at the newest change seen.
     */
    static JsonObject directory(StubServer s, String userKey, String order, String cursor, String since, String pageSizeArg) {
        int pageSize = pageSizeArg == null ? 200 : Integer.parseInt(pageSizeArg);
        JsonObject resp = new JsonObject();
        JsonArray contacts = new JsonArray();
        JsonArray deletions = new JsonArray();
        if ("NEWEST_FIRST".equals(order)) {
            TreeMap<String, JsonObject> all = new TreeMap<>();
            for (String cuid : s.store.map(DIRECTORY).keySet()) all.put(cuid, current(s, userKey, cuid));
            for (String cuid : book(s, userKey).keySet()) all.put(cuid, current(s, userKey, cuid));
            List<JsonObject> list = new ArrayList<>(all.values());
            int offset = cursor == null ? 0 : Integer.parseInt(cursor.substring(2));
            int end = Math.min(list.size(), offset + pageSize);
            for (int i = offset; i < end; i++) contacts.add(list.get(i));
            if (end < list.size()) resp.addProperty("cursor", "o:" + end);
        } else {
            long after = -1;
            List<Object> changes;
            synchronized (s.store.list(CHANGES)) {
                changes = new ArrayList<>(s.store.list(CHANGES));
            }
            if (cursor != null) {
                after = Long.parseLong(cursor.substring(2));
            } else if (since != null) {
                long sinceTs = Long.parseLong(since);
                for (Object o : changes) {
                    JsonObject ch = (JsonObject) o;
                    if (ch.get("ts").getAsLong() <= sinceTs) after = Math.max(after, ch.get("seq").getAsLong());
                }
            }
            long newest = after;
            Map<String, Boolean> seen = new TreeMap<>();
            for (Object o : changes) {
                JsonObject ch = (JsonObject) o;
                String bookName = ch.get("book").getAsString();
                long seq = ch.get("seq").getAsLong();
                if (seq <= after || !(bookName.equals("*") || bookName.equals(userKey))) continue;
                if (seen.size() >= pageSize) break;
                seen.put(ch.get("cuid").getAsString(), true);
                newest = Math.max(newest, seq);
            }
            for (String cuid : seen.keySet()) {
                JsonObject c = current(s, userKey, cuid);
                if (c != null) contacts.add(c); else deletions.add(cuid);
            }
            resp.addProperty("cursor", "n:" + newest);
        }
        resp.add("contacts", contacts);
        resp.add("deletions", deletions);
        return resp;
    }

    private static JsonObject updateBook(StubServer s, String userKey, JsonObject payload) {
        JsonArray onnet = new JsonArray();
        for (String key : new String[]{"add_contacts", "update_contacts"}) {
            if (!payload.has(key) || !payload.get(key).isJsonArray()) continue;
            for (JsonElement e : payload.getAsJsonArray(key)) {
                JsonObject c = e.getAsJsonObject();
                if (!c.has("cuid") || c.get("cuid").isJsonNull() || c.get("cuid").getAsString().isEmpty()) c.addProperty("cuid", "c" + s.store.nextId());
                String cuid = c.get("cuid").getAsString();
                if (s.store.map(DIRECTORY).containsKey(cuid)) continue; // the directory is read-only
                book(s, userKey).put(cuid, c);
                logChange(s, userKey, cuid);
                onnet.addAll(onnetMatches(s, c));
            }
        }
        if (payload.has("delete_contacts") && payload.get("delete_contacts").isJsonArray()) {
            for (JsonElement e : payload.getAsJsonArray("delete_contacts")) {
                String cuid = e.getAsJsonObject().get("cuid").getAsString();
                if (book(s, userKey).remove(cuid) != null) logChange(s, userKey, cuid);
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("lastModified", String.valueOf(System.currentTimeMillis()));
        resp.add("onnet", onnet);
        return resp;
    }

    /** Numbers of a personal contact that belong to a colleague in the directory. */
    private static JsonArray onnetMatches(StubServer s, JsonObject contact) {
        JsonArray out = new JsonArray();
        if (!contact.has("addresses") || !contact.get("addresses").isJsonArray()) return out;
        for (JsonElement a : contact.getAsJsonArray("addresses")) {
            String value = a.getAsJsonObject().has("value") ? a.getAsJsonObject().get("value").getAsString() : null;
            for (Object d : s.store.map(DIRECTORY).values()) {
                for (JsonElement da : ((JsonObject) d).getAsJsonArray("addresses")) {
                    JsonObject dao = da.getAsJsonObject();
                    if (value != null && value.equals(dao.get("value").getAsString())) {
                        JsonObject o = new JsonObject();
                        o.addProperty("cuid", contact.get("cuid").getAsString());
                        o.addProperty("userKey", dao.has("userKey") ? dao.get("userKey").getAsString() : null);
                        o.addProperty("value", value);
                        out.add(o);
                    }
                }
            }
        }
        return out;
    }

    private static void updateLabels(StubServer s, String userKey, JsonObject payload) {
        Map<String, Object> fav = s.store.map("contacts.fav." + userKey);
        for (String side : new String[]{"adds", "deletes"}) {
            JsonObject labels = payload.getAsJsonObject(side);
            if (labels == null || !labels.has("favorites")) continue;
            for (JsonElement h : labels.getAsJsonArray("favorites")) {
                if (side.equals("adds")) fav.put(h.getAsString(), Boolean.TRUE); else fav.remove(h.getAsString());
                logChange(s, userKey, h.getAsString());
            }
        }
    }

    private static JsonObject userPresence(StubServer s, Map<String, Object> a, JsonObject st) {
        JsonObject out = st.deepCopy();
        Object settings = s.store.map("extensions").get(a.get("userId"));
        JsonObject kit = settings == null ? new JsonObject() : JsonParser.parseString(settings.toString()).getAsJsonObject();
        if (kit.has("dNDEnabled")) {
            out.addProperty("dnd", kit.get("dNDEnabled").getAsBoolean());
        }
        boolean registered = false;
        for (Object device : s.store.map("devices").values()) {
            Object request = ((Map<String, Object>) device).get("request");
            JsonObject body = request == null ? new JsonObject() : JsonParser.parseString(request.toString()).getAsJsonObject();
            registered |= body.has("extensionNumber") && body.get("extensionNumber").getAsString().equals(a.get("extension"));
        }
        JsonObject calls = new JsonObject();
        for (TorsaRixEngine.Call c : registered && TorsaRixEngine.isRegistered() ? TorsaRixEngine.calls() : new ArrayList<TorsaRixEngine.Call>()) {
            if (c.connected) {
                JsonObject call = new JsonObject();
                call.addProperty("onCallWith", c.number);
                calls.add(c.id, call);
            }
        }
        out.add("calls", calls);
        return out;
    }

    private static List<String> directoryExtensions(StubServer s) {
        List<String> out = new ArrayList<>();
        for (Object d : new TreeMap<>(s.store.map(DIRECTORY)).values()) {
            for (JsonElement a : ((JsonObject) d).getAsJsonArray("addresses")) {
                if ("EXT".equalsIgnoreCase(a.getAsJsonObject().get("type").getAsString())) {
                    out.add(a.getAsJsonObject().get("value").getAsString());
                }
            }
        }
        return out;
    }

    /**
     * Each directory extension with its stored state; one not set is available (no dnd, no calls). A user of the
     * account (ShellHandlers' accounts) shows what the server keeps of her: the do-not-disturb of her extension
     * settings (the drawer's Mute all devices, kept by user id) and the connected calls of the VoIP engine her device
     * registered with.
     */
    @SuppressWarnings("unchecked")
    private static JsonObject presence(StubServer s) {
        JsonObject extensions = new JsonObject();
        for (String ext : directoryExtensions(s)) {
            Object state = s.store.map("presence").get(ext);
            JsonObject st;
            if (state instanceof JsonObject) {
                st = (JsonObject) state;
            } else {
                st = new JsonObject();
                st.addProperty("dnd", false);
                st.add("calls", new JsonObject());
            }
            for (Object account : s.store.map("accounts").values()) {
                Map<String, Object> a = (Map<String, Object>) account;
                if (ext.equals(a.get("extension"))) {
                    st = userPresence(s, a, st);
                }
            }
            extensions.add(ext, st);
        }
        JsonObject resp = new JsonObject();
        resp.add("extensions", extensions);
        return resp;
    }
}
