/*
 * Stand-in backend for the voicemail and settings part: voicemails and their audio (read, delete),
 * extension settings and voicemail greetings, never-miss-a-call settings, phone book and account
 * phone numbers, security settings and password, two-factor authentication (report issue is in
 * ShellHandlers). It keeps what it is sent in s.store and answers from it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class VoicemailSettingsHandlers
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private VoicemailSettingsHandlers()
    {
    }

    public static void register(StubServer s)
    {
        registerVoicemails(s);
        registerExtensionSettings(s);
        registerNmac(s);
        registerSecurity(s);
    }

    // ---- voicemails: JSON objects {callerid, id, mailboxid, timestamp, folder, duration, comment} in list "voicemails",
    // their audio in map "voicemailAudio" under "mailboxid/id".

    private static void registerVoicemails(StubServer s)
    {
        List<Object> voicemails = s.store.list("voicemails");
        // Not the app's: a caller leaves a voicemail ({callerid, mailboxid, duration in s, comment}); the server files it in
        // the INBOX, now, with a recording of that many seconds (a 440 Hz tone, 8 kHz 8-bit mono WAV).
        s.on("POST", "/voicemails", r -> {
            JsonObject v = r.json().getAsJsonObject();
            v.addProperty("id", String.valueOf(s.store.nextId()));
            v.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            v.addProperty("folder", "INBOX");
            int seconds = v.has("duration") ? v.get("duration").getAsInt() : 5;
            v.addProperty("duration", String.valueOf(seconds * 1000L)); // the app reads milliseconds
            s.store.map("voicemailAudio").put(v.get("mailboxid").getAsString() + "/" + v.get("id").getAsString(), tone(seconds));
            voicemails.add(v);
            return Response.json(200, v);
        });
        // the mailbox of the extension kit "kit-<extension>" (ShellHandlers) is that extension's number
        s.on("GET", ".*/extension/([^/]+)/voicemails", r -> Response.json(200, voicemailsOf(voicemails,
                Arrays.asList(r.group(1), r.group(1).replaceFirst("^kit-", "")), r)));
        s.on("GET", ".*/user/voicemails", r -> Response.json(200, voicemailsOf(voicemails,
                r.query("extensions") == null ? null : Arrays.asList(r.query("extensions").split(",")), r)));
        s.on("GET", ".*/user/voicemail/audio", r -> {
            byte[] audio = (byte[]) s.store.map("voicemailAudio").get(r.query("mailboxid") + "/" + r.query("id"));
            return audio == null ? Response.text(404, "no audio") : Response.bytes(200, "audio/wav", audio);
        });
        s.on("DELETE", ".*/user/voicemail", r -> {
            JsonObject voicemail = findVoicemail(voicemails, r.query("mailboxid"), r.query("id"));
            if (voicemail == null)
            {
                return Response.text(404, "no voicemail");
            }
            voicemails.remove(voicemail);
            s.store.map("voicemailAudio").remove(r.query("mailboxid") + "/" + r.query("id"));
            return Response.json(200, "{}");
        });
        s.on("PUT", ".*/user/voicemail/read", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject voicemail = findVoicemail(voicemails, body.get("mailboxid").getAsString(), body.get("id").getAsString());
            if (voicemail == null)
            {
                return Response.text(404, "no voicemail");
            }
            synchronized (voicemails)
            {
                voicemail.addProperty("folder", body.get("read").getAsBoolean() ? "SAVED" : "INBOX");
            }
            return Response.json(200, "{}");
        });
    }

    /** The voicemails of the mailboxes (all when null) whose timestamp (ms) is within startDate..endDate when given. */
    private static List<JsonObject> voicemailsOf(List<Object> voicemails, List<String> mailboxes, Request r)
            throws java.text.ParseException
    {
        java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        long start = r.query("startDate") == null ? Long.MIN_VALUE : format.parse(r.query("startDate")).getTime();
        long end = r.query("endDate") == null ? Long.MAX_VALUE : format.parse(r.query("endDate")).getTime() + 999;
        List<JsonObject> found = new ArrayList<>();
        synchronized (voicemails)
        {
            for (Object o : voicemails)
            {
                JsonObject v = (JsonObject) o;
                long time = v.get("timestamp").getAsLong();
                if ((mailboxes == null || mailboxes.contains(v.get("mailboxid").getAsString())) && time >= start && time <= end)
                {
                    found.add(v.deepCopy());
                }
            }
        }
        return found;
    }

    private static JsonObject findVoicemail(List<Object> voicemails, String mailboxId, String id)
    {
        synchronized (voicemails)
        {
            for (Object o : voicemails)
            {
                JsonObject v = (JsonObject) o;
                if (v.get("mailboxid").getAsString().equals(mailboxId) && v.get("id").getAsString().equals(id))
                {
                    return v;
                }
            }
        }
        return null;
    }

    // ---- extension settings (map "extensions" by kit id), voicemail on/off (map "voicemailDisabled" by
    // "account/extension"), greetings (map "greetings" by "kit/greetingType", the uploaded file's bytes).

    private static void registerExtensionSettings(StubServer s)
    {
        Map<String, Object> extensions = s.store.map("extensions");
        // an extension never changed has the provisioned settings: do not disturb off, no greeting, no e-mail, no notification
        s.on("GET", ".*/ucaas-api/api/ucaas/extension/([^/]+)", r -> Response.json(200, extensions.computeIfAbsent(r.group(1),
                k -> JsonParser.parseString("{\"dNDEnabled\":false,\"greetingSettings\":{\"isEnabled\":false,\"greetingText\":\"\"},"
                        + "\"notificationSettings\":{\"email\":\"\",\"isNotifyEnabled\":false,\"greetingType\":0}}"))));
        s.on("PUT", ".*/ucaas-api/api/ucaas/extension/v1/([^/]+)", r -> Response.json(200, merge(extensions, r.group(1), r.json())));
        Map<String, Object> disabled = s.store.map("voicemailDisabled");
        s.on("GET", ".*/h2o/v2/prov/accounts/([^/]+)/extensions/([^/]+)", r ->
                Response.json(200, disabled.computeIfAbsent(r.group(1) + "/" + r.group(2), k -> JsonParser.parseString("{\"isDisabled\":false}"))));
        s.on("PUT", ".*/h2o/v2/prov/accounts/([^/]+)/extensions/([^/]+)", r ->
                Response.json(200, merge(disabled, r.group(1) + "/" + r.group(2), r.json())));
        Map<String, Object> greetings = s.store.map("greetings");
        s.on("POST", ".*/extension/([^/]+)/voicemailGreeting/([^/]+)", r -> {
            byte[] file = multipartPart(r, "uploadFile");
            if (file == null)
            {
                return Response.text(400, "no file part");
            }
            greetings.put(r.group(1) + "/" + r.group(2), file);
            return Response.json(200, "{}");
        });
        s.on("GET", ".*/extension/([^/]+)/voicemailGreeting/([^/]+)", r -> {
            byte[] file = (byte[]) greetings.get(r.group(1) + "/" + r.group(2));
            return file == null ? Response.text(404, "no greeting") : Response.bytes(200, "audio/wav", file);
        });
    }

    // ---- never miss a call (map "nmac" by "user/extension"), account phone numbers (list "phoneNumbers"),
    // phone book (list "phonebook").

    private static void registerNmac(StubServer s)
    {
        Map<String, Object> nmac = s.store.map("nmac");
        s.on("GET", ".*/user/([^/]+)/settings/extensions/([^/]+)/nmac", r -> {
            Object settings = nmac.get(r.group(1) + "/" + r.group(2));
            // an extension that never chose sends its calls to voicemail
            return Response.json(200, settings != null ? settings : "{\"choice\":\"sendToVoiceMail\"}");
        });
        s.on("PUT", ".*/user/([^/]+)/settings/extensions/([^/]+)/nmac", r -> {
            JsonElement settings = r.json();
            nmac.put(r.group(1) + "/" + r.group(2), settings);
            return Response.json(200, settings);
        });
        // the account's numbers: each of its users' extension numbers (ShellHandlers' DIDs), then any added to the list
        s.on("GET", ".*/account/([^/]+)/phoneNumbers", r -> {
            List<Object> numbers = new ArrayList<>();
            for (Object a : s.store.map("accounts").values())
            {
                Map<?, ?> account = (Map<?, ?>) a;
                if (r.group(1).equals(String.valueOf(account.get("accountId"))))
                {
                    numbers.add(Map.of("id", numbers.size() + 1, "phoneNumber", "+15550100" + account.get("extension")));
                }
            }
            numbers.addAll(s.store.list("phoneNumbers"));
            return Response.json(200, numbers);
        });
        List<Object> phonebook = s.store.list("phonebook");
        s.on("GET", ".*/user/([^/]+)/phonebook", r -> Response.json(200, phonebook));
        s.on("POST", ".*/user/([^/]+)/phonebookRecord", r -> {
            JsonObject entry = r.json().getAsJsonObject();
            entry.addProperty("id", s.store.nextId());
            phonebook.add(entry);
            return Response.json(200, entry);
        });
    }

    // ---- security settings (map "security" by user), the password (map "passwords" by user).

    @SuppressWarnings("unchecked")
    private static void registerSecurity(StubServer s)
    {
        Map<String, Object> security = s.store.map("security");
        s.on("GET", ".*/user/([^/]+)/security/settings", r -> {
            Object settings = security.get(r.group(1));
            return Response.json(200, settings != null ? settings
                    : JsonParser.parseString("{\"securityQuestions\":{\"choiceIndex\":-1}}"));
        });
        s.on("PUT", ".*/user/([^/]+)/security/settings", r -> {
            JsonObject body = r.json().getAsJsonObject();
            if (body.has("password"))
            {
                s.store.map("passwords").put(r.group(1), body.get("password").getAsString());
                // the sign-in account of that user takes the new password (ShellHandlers' "accounts")
                for (Object a : s.store.map("accounts").values())
                {
                    Map<String, Object> account = (Map<String, Object>) a;
                    if (r.group(1).equals(account.get("accountId")) || r.group(1).equals(account.get("userId")))
                        account.put("password", body.get("password").getAsString());
                }
                return Response.json(200, body);
            }
            return Response.json(200, merge(security, r.group(1), body));
        });
        registerMfa(s);
    }

    // ---- two-factor authentication: the signed-in user's SMS factor (map "mfaFactors" by user: mfaId,
    // phoneNumber, isEnabled), the code last texted for a factor (map "mfaCodes" by mfaId) and the texts
    // each phone received (map "texts" by number; a stand-in for the SMS gateway: GET /sms/<number>
    // answers the phone's latest text, as its owner reads it; the server's log shows it too).

    @SuppressWarnings("unchecked")
    private static void registerMfa(StubServer s)
    {
        Map<String, Object> factors = s.store.map("mfaFactors");
        s.on("GET", ".*/auth/mfa/methods/self", r -> withUser(s, r, user -> {
            Object factor = factors.get(user);
            return Response.json(200, Map.of("authFactors", factor == null ? List.of() : List.of(factor)));
        }));
        s.on("POST", ".*/auth/mfa/methods/self", r -> withUser(s, r, user -> {
            JsonObject body = r.json().getAsJsonObject();
            String number = body.has("phoneNumber") ? body.get("phoneNumber").getAsString() : "";
            if (!number.matches("\\+[1-9]\\d{7,14}"))
            {
                return Response.json(400, "{\"error\":\"invalid phone number\"}");
            }
            Map<String, Object> factor = new java.util.LinkedHashMap<>();
            factor.put("mfaId", "mfa-" + s.store.nextId());
            factor.put("type", body.has("type") ? body.get("type").getAsString() : "SMS");
            factor.put("phoneNumber", number);
            factor.put("isEnabled", false);
            factor.put("user", user);
            factors.put(user, factor); // one factor a user: a new number replaces the last
            return Response.json(200, Map.of("mfaId", factor.get("mfaId")));
        }));
        s.on("POST", ".*/auth/mfa/request", r -> withUser(s, r, user -> {
            Map<String, Object> factor = factorOf(factors, user, r);
            if (factor == null)
            {
                return Response.json(404, "{\"error\":\"no such factor\"}");
            }
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            s.store.map("mfaCodes").put((String) factor.get("mfaId"), code);
            String text = "Your verification code is " + code;
            s.store.map("texts").put((String) factor.get("phoneNumber"), text);
            System.out.println("stub SMS to " + factor.get("phoneNumber") + ": " + text);
            return Response.json(200, "{}");
        }));
        s.on("POST", ".*/auth/mfa/request/verification", r -> withUser(s, r, user -> {
            Map<String, Object> factor = factorOf(factors, user, r);
            if (factor == null)
            {
                return Response.json(404, "{\"error\":\"no such factor\"}");
            }
            JsonElement code = r.json().getAsJsonObject().get("code");
            Object sent = s.store.map("mfaCodes").get((String) factor.get("mfaId"));
            if (sent == null || code == null || !sent.equals(code.getAsString()))
            {
                return Response.json(400, "{\"error\":\"invalid code\"}");
            }
            s.store.map("mfaCodes").remove((String) factor.get("mfaId"));
            factor.put("isEnabled", true);
            return Response.json(200, "{}");
        }));
        s.on("GET", "/sms/(.+)", r -> {
            Object text = s.store.map("texts").get(r.group(1));
            return text == null ? Response.text(404, "") : Response.text(200, (String) text);
        });
    }

    private interface UserHandler
    {
        Response handle(String user) throws Exception;
    }

    /** The signed-in user of the request's bearer token (ShellHandlers' accounts), else 401. */
    private static Response withUser(StubServer s, Request r, UserHandler handler) throws Exception
    {
        Map<String, Object> account = ShellHandlers.account(s, r);
        return account == null ? Response.json(401, "{\"error\":\"invalid_token\"}") : handler.handle(String.valueOf(account.get("userId")));
    }

    /** The user's factor that the request's mfaId names. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> factorOf(Map<String, Object> factors, String user, Request r)
    {
        JsonElement mfaId = r.json().getAsJsonObject().get("mfaId");
        Map<String, Object> factor = (Map<String, Object>) factors.get(user);
        return factor != null && mfaId != null && !mfaId.isJsonNull() && factor.get("mfaId").equals(mfaId.getAsString()) ? factor : null;
    }

    // ---- helpers

    /** A WAV file (8 kHz, 8-bit, mono) of a 440 Hz tone lasting the given seconds. */
    static byte[] tone(int seconds)
    {
        int n = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++)
        {
            b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return b.array();
    }

    /** Sets the fields of body on the object stored under key and returns it. */
    private static JsonObject merge(Map<String, Object> map, String key, JsonElement body)
    {
        synchronized (map)
        {
            JsonObject current = map.get(key) instanceof JsonObject ? (JsonObject) map.get(key) : new JsonObject();
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet())
            {
                current.add(e.getKey(), e.getValue());
            }
            map.put(key, current);
            return current;
        }
    }

    /** The bytes of the multipart/form-data part of the given name, or null. */
    static byte[] multipartPart(Request r, String name)
    {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0)
        {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(r.bytes, StandardCharsets.ISO_8859_1);
        String b = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(b)))
        {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"" + name + "\""))
            {
                continue;
            }
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n"))
            {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
