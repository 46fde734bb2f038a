/*
 * Stand-in backend (see StubServer), calls part: call logs, call recordings, dial-through (placeCall),
 * call queues, call blocking, call notes, network health prediction, telemetry upload and the
 * presence "device ready" event. Everything is kept in s.store and answered from it. Paths may sit
 * under any base path (routed services), hence the leading ".*".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own: each handler reads and writes collections kept under string keys of
 * s.store, so handlers share data only through a common key. For example, "notes" serves note add,
 * list, update and delete, and the "calllogs:<extension>" lists are written by logCall (and so by
 * placeCall) and read by the call-log routes.
 */
public final class CallsHandlers
{
    private CallsHandlers()
    {
    }

    /** The call log of one extension (store list "calllogs:<extension>", CallLogEvent fields). */
    public static List<Object> callLogs(StubServer s, String extension)
    {
        // Marking the extension in "calllog-extensions" is what lets findCallLog search its log
        // later. An extension whose log was never reached through this method is invisible to the
        // status update by call id.
        s.store.map("calllog-extensions").put(extension, Boolean.TRUE);
        return s.store.list("calllogs:" + extension);
    }

    /** Adds a call to the call log of extension, as the PBX does when a call ends. */
    public static JsonObject logCall(StubServer s, String extension, String direction, String disposition,
                                     String otherNumber, String otherName, long start, int durationSeconds)
    {
        JsonObject e = new JsonObject();
        boolean out = "outbound".equals(direction);
        // The callId is what the PUT status update matches against in findCallLog.
        e.addProperty("callId", "cl-" + s.store.nextId());
        e.addProperty("direction", direction);
        e.addProperty("disposition", disposition);
        e.addProperty("otherNumber", otherNumber);
        // Which side gets the other party depends on direction: exactly "outbound" puts
        // otherNumber in callTo/toName and the extension in callFrom; any other direction does the
        // reverse. Example: "inbound", otherNumber "+15550100", extension "200" gives callFrom
        // "+15550100", toName unset, fromName otherName, callTo "200".
        e.addProperty(out ? "callTo" : "callFrom", otherNumber);
        e.addProperty(out ? "toName" : "fromName", otherName);
        e.addProperty(out ? "callFrom" : "callTo", extension);
        e.addProperty("duration", String.valueOf(durationSeconds));
        e.addProperty("dateStart", String.valueOf(start));
        // dateModified is what the GET filter compares with startTimeEpoch, so a freshly logged
        // call appears for any earlier start time.
        e.addProperty("dateModified", String.valueOf(System.currentTimeMillis()));
        // Only a missed call in a direction other than "outbound" starts UNREAD. For example,
        // "inbound"/"missed" gives UNREAD, while "outbound"/"missed" and "inbound"/"answered" both
        // give READ.
        e.addProperty("status", out || !"missed".equals(disposition) ? "READ" : "UNREAD");
        callLogs(s, extension).add(e);
        return e;
    }

    public static void register(StubServer s)
    {
        // Call log: entries changed after startTimeEpoch with one of the asked statuses.
        s.on("GET", ".*/calllogs/hdap/3/calllogs/([^/]+)/([^/]+)", r -> {
            // parseLong gives 0 for a missing or non-numeric startTimeEpoch, so every entry with a
            // positive dateModified passes.
            long after = parseLong(r.query("startTimeEpoch"));
            // A missing callLogStatus would give the list ["null"] here, so the test below checks
            // the raw query for null and then accepts any status. "READ,UNREAD" skips DELETED
            // entries.
            List<String> statuses = Arrays.asList(String.valueOf(r.query("callLogStatus")).split(","));
            JsonArray list = new JsonArray();
            // The second path group is the extension. Iterating a snapshot means a call logged by
            // another request during the loop does not disturb it.
            for (Object o : snapshot(callLogs(s, r.group(2))))
            {
                JsonObject e = (JsonObject) o;
                // The comparison is strict: an entry modified exactly at startTimeEpoch is left
                // out.
                if (parseLong(str(e, "dateModified")) > after && (r.query("callLogStatus") == null || statuses.contains(str(e, "status"))))
                {
                    list.add(e);
                }
            }
            JsonObject body = new JsonObject();
            // Without a clear-all for this extension, the delete-all time is "0".
            body.addProperty("latestDeleteAllTime", String.valueOf(s.store.map("calllogs-deleteall").getOrDefault(r.group(2), "0")));
            body.add("callLogsList", list);
            return Response.json(200, body);
        });
        // Clear all: every entry becomes DELETED and the delete-all time is kept.
        s.on("DELETE", ".*/calllogs/hdap/3/calllogs/([^/]+)/([^/]+)", r -> {
            // Clear-all keeps the entries but marks them DELETED with a new dateModified. A later
            // GET with an earlier startTimeEpoch therefore returns them as DELETED, and the same
            // time is reported as latestDeleteAllTime.
            String now = String.valueOf(System.currentTimeMillis());
            for (Object o : snapshot(callLogs(s, r.group(2))))
            {
                ((JsonObject) o).addProperty("status", "DELETED");
                ((JsonObject) o).addProperty("dateModified", now);
            }
            s.store.map("calllogs-deleteall").put(r.group(2), now);
            return Response.json(200, "{}");
        });
        // Status updates (read, deleted) by call id.
        s.on("PUT", ".*/calllogs/hdap/2/calllogs/([^/]+)", r -> {
            JsonArray updated = new JsonArray();
            JsonArray failed = new JsonArray();
            for (JsonElement u : r.json().getAsJsonObject().getAsJsonArray("updates"))
            {
                JsonObject update = u.getAsJsonObject();
                // findCallLog searches every known extension's log, so the extension in the path
                // does not narrow the update.
                JsonObject entry = findCallLog(s, str(update, "callId"));
                if (entry == null)
                {
                    // The failed list echoes the caller's own update object with an error field
                    // added.
                    update.addProperty("error", "call log not found");
                    failed.add(update);
                }
                else
                {
                    entry.addProperty("status", str(update, "status"));
                    entry.addProperty("dateModified", String.valueOf(System.currentTimeMillis()));
                    updated.add(update);
                }
            }
            JsonObject body = new JsonObject();
            body.add("updated", updated);
            body.add("failed", failed);
            return Response.json(200, body);
        });

        // Dial-through: the server takes the call to "to" and gives the number the phone dials to
        // reach it; the call goes into the extension's call log.
        s.on("GET", ".*/extension/([^/]+)/placeCall/to/([^/]+)", r -> {
            String to = r.group(2);
            JsonObject info = new JsonObject();
            // Fewer than three digits after stripping everything else is refused. For example,
            // "12" or "*1" gives 400, while "555-0100" has seven digits and goes through.
            if (to.replaceAll("[^0-9]", "").length() < 3)
            {
                info.addProperty("statusCode", "400");
                info.addProperty("errorCategory", "INVALID_DESTINATION");
                info.addProperty("uiMessage", "The number " + to + " can't be called");
                info.addProperty("clientShouldDial", "");
                return Response.json(400, info);
            }
            // The access number is "+1555" plus the next id zero-padded to seven digits, e.g. id
            // 42 gives "+15550000042".
            String access = String.format("+1555%07d", s.store.nextId());
            JsonObject bridge = new JsonObject();
            bridge.addProperty("extension", r.group(1));
            bridge.addProperty("to", to);
            // The bridge is recorded under the access number, so the number the phone dials maps
            // back to its extension and destination.
            s.store.map("dialthrough").put(access, bridge);
            // The bridged call is logged at once as outbound and answered, with no name and
            // duration 0.
            logCall(s, r.group(1), "outbound", "answered", to, null, System.currentTimeMillis(), 0);
            info.addProperty("statusCode", "200");
            info.addProperty("clientShouldDial", access);
            return Response.json(200, info);
        });

        // Call recordings (store list "recordings", fields as the list response names them;
        // store map "recording-audio" holds each recording's bytes by RecordingId).
        s.on("GET", ".*/api/search/recordings", r -> {
            String account = r.query("accountServiceId");
            String filter = r.query("RecordingStartedInGMT");
            // Order is newest first unless _orderBy ends with ":ASC", which is case-sensitive.
            boolean ascending = String.valueOf(r.query("_orderBy")).endsWith(":ASC");
            List<JsonObject> found = new ArrayList<>();
            for (Object o : snapshot(s.store.list("recordings")))
            {
                JsonObject rec = (JsonObject) o;
                // A recording with no AccountServiceId matches every account; with no
                // accountServiceId query, every recording matches.
                if ((account == null || !rec.has("AccountServiceId") || account.equals(str(rec, "AccountServiceId")))
                        && matchesTime(str(rec, "RecordingStartedInGMT"), filter))
                {
                    found.add(rec);
                }
            }
            // Starts are compared as text. Same-format ISO times sort chronologically that way,
            // and a missing start ("") sorts first in ascending order.
            Comparator<JsonObject> byStart = Comparator.comparing(o -> str(o, "RecordingStartedInGMT"));
            found.sort(ascending ? byStart : byStart.reversed());
            // A missing, zero or negative _pageSize returns every match.
            int size = (int) parseLong(r.query("_pageSize"));
            JsonArray list = new JsonArray();
            found.stream().limit(size > 0 ? size : found.size()).forEach(list::add);
            JsonObject body = new JsonObject();
            body.add("RecordingsExtList", list);
            return Response.json(200, body);
        });
        // The account's admin grants (true) or withdraws (false) apps: {"<permission id>": true, ...}.
        s.on("PUT", "/admin/apps/permissions", r -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> account = (Map<String, Object>) s.store.map("accounts").get(ShellHandlers.LOGIN);
            @SuppressWarnings("unchecked")
            Map<String, Boolean> permissions = (Map<String, Boolean>) account.get("appPermissions");
            // The body is merged into the known account's appPermissions: keys not sent keep their
            // value, and false withdraws an app without removing its key.
            r.json().getAsJsonObject().entrySet().forEach(e -> permissions.put(e.getKey(), e.getValue().getAsBoolean()));
            return Response.json(200, permissions);
        });
        // A call recorded by the recording service (another client): the fields of the list response;
        // the id, the start (now, GMT) and the audio (a tone of Duration seconds) are the server's.
        s.on("POST", "/recordings", r -> {
            JsonObject rec = r.json().getAsJsonObject();
            // Any RecordingId or start time sent in the body is overwritten by the server's.
            String id = String.valueOf(s.store.nextId());
            rec.addProperty("RecordingId", id);
            // A new SimpleDateFormat per request, because the class is not thread-safe and
            // handlers may run concurrently.
            java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            rec.addProperty("RecordingStartedInGMT", gmt.format(new java.util.Date()));
            // The tone lasts Duration seconds; a missing or non-numeric Duration gives 0 seconds
            // through parseLong.
            s.store.map("recording-audio").put(id, VoicemailSettingsHandlers.tone((int) parseLong(str(rec, "Duration"))));
            s.store.list("recordings").add(rec);
            return Response.json(200, rec);
        });
        s.on("GET", ".*/api/audio/recording/(\\d+)", r -> {
            Object audio = s.store.map("recording-audio").get(r.group(1));
            return audio == null ? Response.text(404, "no recording " + r.group(1)) : Response.bytes(200, "audio/wav", (byte[]) audio);
        });
        s.on("DELETE", ".*/api/recordings/deleteRecording", r -> {
            String id = r.query("recordingId");
            // The null check means a request without recordingId removes nothing and gets 404.
            boolean removed = s.store.list("recordings").removeIf(o -> id != null && id.equals(str((JsonObject) o, "RecordingId")));
            s.store.map("recording-audio").remove(String.valueOf(id));
            return removed ? Response.json(200, "{}") : Response.text(404, "no recording " + id);
        });
        s.on("GET", ".*/ucaas-api/api/ucaas/account/([^/]+)/icrextensionassociation", r -> {
            JsonObject body = new JsonObject();
            JsonArray mapping = new JsonArray();
            // Each stored element is added as a JsonElement; with no mapping for the account, the
            // answer holds an empty array.
            snapshot(s.store.list("icrMapping:" + r.group(1))).forEach(o -> mapping.add((JsonElement) o));
            body.add("icrMapping", mapping);
            return Response.json(200, body);
        });

        // Call queues of an extension (store list "callqueues:<extension>"); a queue's status
        // (store map "queue:<accountId>/<queueId>") with its agents, where PUT sets one agent.
        // The account's admin sets up a queue (another client): {"accountId", "queueId", "name", "agents": [kit ids]};
        // each agent's extension is the kit id's number, logged out.
        s.on("POST", "/admin/callqueues", r -> {
            JsonObject q = r.json().getAsJsonObject();
            String account = str(q, "accountId"), queueId = str(q, "queueId");
            JsonObject entry = new JsonObject();
            entry.addProperty("queueId", queueId);
            entry.addProperty("name", str(q, "name"));
            // Each kit id, e.g. "kit-201", gets the queue in "callqueues:kit-201" and an agent
            // with extension "201", logged out. The same entry object is shared by all these
            // lists.
            for (JsonElement kit : q.getAsJsonArray("agents"))
            {
                s.store.list("callqueues:" + kit.getAsString()).add(entry);
                JsonObject agent = new JsonObject();
                agent.addProperty("extension", kit.getAsString().replace("kit-", ""));
                agent.addProperty("loggedIn", false);
                // Agents are keyed by extension in a map that outlives this call, so posting the
                // same queue again adds agents and keeps the earlier ones.
                s.store.map("queue-agents:" + account + "/" + queueId).put(agent.get("extension").getAsString(), agent);
            }
            Map<String, Object> queue = s.store.map("queue:" + account + "/" + queueId);
            queue.put("queueId", queueId);
            queue.put("name", str(q, "name"));
            // "agents" is a copy of the agent map's values at this moment; the agent PUT rebuilds
            // it the same way.
            queue.put("agents", new ArrayList<>(s.store.map("queue-agents:" + account + "/" + queueId).values()));
            return Response.json(200, queue);
        });
        s.on("GET", ".*/hdap/appserver/rest/extensions/([^/]+)/call-queues", r ->
                Response.json(200, snapshot(s.store.list("callqueues:" + r.group(1)))));
        s.on("GET", ".*/h2o/v4/cq/accounts/([^/]+)/queues/([^/]+)", r -> {
            Map<String, Object> queue = s.store.map("queue:" + r.group(1) + "/" + r.group(2));
            // A queue exists only once its map has entries, which the admin POST above puts there.
            return queue.isEmpty() ? Response.text(404, "no queue " + r.group(2)) : Response.json(200, queue);
        });
        s.on("PUT", ".*/h2o/v4/cq/accounts/([^/]+)/queues/([^/]+)/agents/([^/]+)", r -> {
            Map<String, Object> queue = s.store.map("queue:" + r.group(1) + "/" + r.group(2));
            if (queue.isEmpty())
            {
                return Response.text(404, "no queue " + r.group(2));
            }
            // The body replaces the agent whole, e.g. {"loggedIn":true}, with the extension forced
            // to the path's. An agent not yet in the queue is added.
            JsonObject agent = r.json().getAsJsonObject();
            agent.addProperty("extension", r.group(3));
            s.store.map("queue-agents:" + r.group(1) + "/" + r.group(2)).put(r.group(3), agent);
            queue.put("agents", new ArrayList<>(s.store.map("queue-agents:" + r.group(1) + "/" + r.group(2)).values()));
            return Response.json(200, agent);
        });

        // Call blocking rules of an extension (store list "blocked:<extension>").
        s.on("POST", ".*/callblocking/saveRule", r -> {
            // The extension comes from the path segment after "extension"; without one, rules go
            // under "blocked:".
            String extension = extensionOf(r.path);
            JsonObject rule = r.json().getAsJsonObject();
            // Saving a rule for a number replaces any earlier rule for the same number.
            s.store.list("blocked:" + extension).removeIf(o -> str((JsonObject) o, "number").equals(str(rule, "number")));
            s.store.list("blocked:" + extension).add(rule);
            JsonObject added = new JsonObject();
            JsonArray eu = new JsonArray();
            eu.add(rule);
            added.add("eu", eu);
            JsonObject body = new JsonObject();
            body.add("addedRules", added);
            return Response.json(200, body);
        });
        s.on("POST", ".*/callblocking/deleteRules", r -> {
            String extension = extensionOf(r.path);
            List<String> numbers = new ArrayList<>();
            // The body is an array of objects, each with a number; every rule matching any of them
            // is removed.
            r.json().getAsJsonArray().forEach(e -> numbers.add(str(e.getAsJsonObject(), "number")));
            boolean removed = s.store.list("blocked:" + extension).removeIf(o -> numbers.contains(str((JsonObject) o, "number")));
            return removed ? Response.text(200, "success") : Response.text(404, "no rule for " + numbers);
        });

        // Call notes (store list "notes"): added, listed by update time, updated, deleted.
        s.on("POST", ".*/apps/notes", r -> {
            JsonObject note = r.json().getAsJsonObject();
            // The server sets noteId and dtUpdated (ms), overwriting any the body carries.
            note.addProperty("noteId", String.valueOf(s.store.nextId()));
            note.addProperty("dtUpdated", System.currentTimeMillis());
            s.store.list("notes").add(note);
            return Response.json(200, note);
        });
        s.on("GET", ".*/apps/notes", r -> {
            // Without includeDeleted, notes carrying dtDeleted are hidden.
            boolean deleted = Boolean.parseBoolean(r.query("includeDeleted"));
            // The app's cursor is a note's dtUpdated (ms) cut to the second: {lte} takes that whole second and {gt}
            // counts from its start, so that second's notes come again (stored over themselves by id), none is lost.
            String filter = String.valueOf(r.query("dtUpdated")).replace("{gt}", "{gte}");
            java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            List<JsonObject> found = new ArrayList<>();
            for (Object o : snapshot(s.store.list("notes")))
            {
                JsonObject note = (JsonObject) o;
                // dtUpdated is formatted to the GMT second and compared as text. A note updated at
                // 12:00:05.700 becomes "...T12:00:05", so "{gte}...T12:00:05" matches it.
                if ((deleted || !note.has("dtDeleted")) && matchesTime(gmt.format(note.get("dtUpdated").getAsLong()), filter))
                {
                    found.add(note);
                }
            }
            Comparator<JsonObject> byUpdate = Comparator.comparingLong(o -> o.get("dtUpdated").getAsLong());
            // Oldest first unless orderBy ends with ":desc"; a missing orderBy gives ascending
            // order.
            found.sort(String.valueOf(r.query("orderBy")).endsWith(":desc") ? byUpdate.reversed() : byUpdate);
            // pageSize works as _pageSize does for recordings: zero, negative or missing returns
            // all.
            int size = (int) parseLong(r.query("pageSize"));
            JsonArray notes = new JsonArray();
            found.stream().limit(size > 0 ? size : found.size()).forEach(notes::add);
            JsonObject body = new JsonObject();
            body.add("notes", notes);
            return Response.json(200, body);
        });
        s.on("POST", ".*/apps/notes/([^/]+)", r -> {
            JsonObject note = findNote(s, r.group(1));
            if (note == null)
            {
                return Response.text(404, "no note " + r.group(1));
            }
            // Fields sent overwrite the note's, and fields not sent stay. The id is then restored
            // from the path so the body cannot change it, and dtUpdated moves forward so an
            // incremental listing returns the note.
            r.json().getAsJsonObject().entrySet().forEach(e -> note.add(e.getKey(), e.getValue()));
            note.addProperty("noteId", r.group(1));
            note.addProperty("dtUpdated", System.currentTimeMillis());
            return Response.json(200, note);
        });
        s.on("DELETE", ".*/apps/notes/([^/]+)", r -> {
            JsonObject note = findNote(s, r.group(1));
            if (note == null)
            {
                return Response.text(404, "no note " + r.group(1));
            }
            // Deletion is soft: the note stays in "notes" with dtDeleted, and its new dtUpdated
            // lets an includeDeleted listing past the client's cursor report it. A repeated DELETE
            // just moves both times.
            note.addProperty("dtDeleted", System.currentTimeMillis());
            note.addProperty("dtUpdated", System.currentTimeMillis());
            return Response.json(200, note);
        });

        // Network health: predicts low quality from the mean MOS of the call history it is sent.
        s.on("POST", ".*/wifai/nethealth", r -> {
            JsonObject history = r.json().getAsJsonObject().getAsJsonObject("history");
            double sum = 0;
            int n = 0;
            // An absent history is read as empty. Each entry's value must be an object with a
            // numeric "mos".
            for (Map.Entry<String, JsonElement> e : history == null ? new JsonObject().entrySet() : history.entrySet())
            {
                sum += e.getValue().getAsJsonObject().get("mos").getAsDouble();
                n++;
            }
            s.store.list("nethealth").add(r.body);
            JsonObject result = new JsonObject();
            // Example: mos 3.0 and 4.0 average 3.5, which is not below 3.5, so lowQuality is
            // false. With no entries, mos is JSON null and lowQuality false.
            result.addProperty("mos", n == 0 ? null : sum / n);
            result.addProperty("lowQuality", n > 0 && sum / n < 3.5);
            return Response.json(200, result);
        });

        // Telemetry: where to upload, then the upload itself (store list "telemetry").
        s.on("GET", ".*/torsarix/vbc-telemerty-request", r -> {
            JsonObject attributes = new JsonObject();
            // The putUrl points back at this server's own upload route below.
            attributes.addProperty("putUrl", s.baseUrl() + "/telemetry/upload/" + s.store.nextId());
            attributes.addProperty("expire", 3600);
            attributes.addProperty("sourceIp", "127.0.0.1");
            return Response.json(200, attributes);
        });
        s.on("PUT", "/telemetry/upload/(\\d+)", r -> {
            s.store.list("telemetry").add(r.body);
            return Response.text(200, "");
        });

        // Presence: the device tells that it is ready to take the pushed call.
        s.on("GET", ".*/presence/phoneEvent/([^/]+)/hdap\\.device\\.ready", r -> {
            // Device ids are appended in arrival order, one per ready event.
            s.store.list("device-ready").add(r.group(1));
            return Response.json(200, "{}");
        });
    }

    private static JsonObject findCallLog(StubServer s, String callId)
    {
        for (String extension : s.store.map("calllog-extensions").keySet())
        {
            // Logs are searched extension by extension and the first entry with the id wins. A
            // null callId never matches.
            for (Object o : snapshot(callLogs(s, extension)))
            {
                if (callId != null && callId.equals(str((JsonObject) o, "callId")))
                {
                    return (JsonObject) o;
                }
            }
        }
        return null;
    }

    private static JsonObject findNote(StubServer s, String noteId)
    {
        for (Object o : snapshot(s.store.list("notes")))
        {
            // The first note with the id is returned; findNote's callers pass the path group,
            // which is never null.
            if (noteId.equals(str((JsonObject) o, "noteId")))
            {
                return (JsonObject) o;
            }
        }
        return null;
    }

    /** A filter is "{gt}" or "{lte}" (or {lt}/{gte}) and an ISO time; ISO times compare as text. */
    private static boolean matchesTime(String time, String filter)
    {
        // No filter, a filter not starting with "{", or a null time all count as a match. Note
        // that str gives "" rather than null, so a missing time compares below any filter time.
        if (filter == null || !filter.startsWith("{") || time == null)
        {
            return true;
        }
        // The operator is the text between "{" and the first "}", and the rest is the time to
        // compare against; a filter starting with "{" must contain "}". For example, "{gt}X" keeps
        // times after X, and an unknown operator matches everything.
        String op = filter.substring(1, filter.indexOf('}'));
        int c = time.compareTo(filter.substring(filter.indexOf('}') + 1));
        switch (op)
        {
            case "gt": return c > 0;
            case "gte": return c >= 0;
            case "lt": return c < 0;
            case "lte": return c <= 0;
            default: return true;
        }
    }

    private static String extensionOf(String path)
    {
        // The first "extension" segment that has a segment after it wins.
        // "/a/extension/200/callblocking/saveRule" gives "200", and a path without one gives "".
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length - 1; i++)
        {
            if (parts[i].equals("extension"))
            {
                return parts[i + 1];
            }
        }
        return "";
    }

    private static List<Object> snapshot(List<Object> list)
    {
        // The copy is taken while holding the list's own monitor, so callers iterate it without
        // the lock. The elements themselves are shared, so edits to them, such as status updates,
        // still land in the store.
        synchronized (list)
        {
            return new ArrayList<>(list);
        }
    }

    private static String str(JsonObject o, String name)
    {
        // A missing or JSON-null field reads as "", which keeps the comparisons and equals calls
        // in this class from ever meeting null.
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static long parseLong(String s)
    {
        try
        {
            // Long.parseLong throws NumberFormatException for null or non-numeric text, which the
            // catch turns into 0.
            return Long.parseLong(s);
        }
        catch (RuntimeException e)
        {
            return 0;
        }
    }
}
