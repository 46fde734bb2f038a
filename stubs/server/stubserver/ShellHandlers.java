/*
 * Stand-in backend (see StubServer): the shell's calls. Sign-in (oauth/token password and refresh
 * grants, the OAuth2 code exchange at "token"), the user's settings (user/newSettings), the extension
 * list, the device (hoteling) registration that hands out SIP credentials, app permissions, security
 * questions and password reset, the service locator and push-token registration.
 *
 * The SSO lookup answers the account's "sso" flag; the settings list the user's business inboxes and blocked numbers.
 * Store: map "accounts" (login name -> account), map "tokens" (access or refresh token -> login name),
 * map "oauth2Codes" (code -> login name and PKCE challenge), map "devices" (device id -> device), map "pushTokens"
 * (device id -> registration), list "passwordResets" (login names), list "securityQuestions", list "issueTypes",
 * list "issueReports" (the reports sent), map "uploads" (key -> bytes of an uploaded attachment).
 * Other parts find the signed-in account with ShellHandlers.account(server, request).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ShellHandlers
{
    /** The account the stand-in knows from the start: sign in with this login name and password. */
    public static final String LOGIN = "user@example.com";
    public static final String PASSWORD = "Secret123!";

    private ShellHandlers()
    {
    }

    public static void register(StubServer s)
    {
        seed(s);
        s.on("POST", "(?:/.*)?/oauth/token", r -> oauthToken(s, r));
        s.on("DELETE", "(?:/.*)?/oauth/sessions", r -> endSessions(s, r.query("login")));
        // The account's admin gives a login its roles (another client): ["ACCOUNT_ADMINISTRATOR", ...].
        s.on("PUT", "/admin/accounts/([^/]+)/roles", r -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> account = (Map<String, Object>) s.store.map("accounts").get(r.group(1));
            if (account == null)
            {
                return Response.json(404, "{}");
            }
            account.put("roles", new Gson().fromJson(r.json(), String[].class));
            return Response.json(200, account.get("roles"));
        });
        s.on("GET", "(?:/.*)?/authorize", r -> Response.bytes(200, "text/html; charset=utf-8", loginPage(r).getBytes(StandardCharsets.UTF_8)));
        s.on("POST", "(?:/.*)?/authorize", r -> authorize(s, r));
        s.on("POST", "(?:/.*)?/token", r -> oauth2Token(s, r));
        s.on("GET", "(?:/.*)?/user/newSettings", r -> withAccount(s, r, a -> Response.json(200, settings(s, a))));
        s.on("GET", "(?:/.*)?/ucaas-api/api/ucaas/account/(\\d+)/extensionList", r -> withAccount(s, r, a -> Response.json(200, extensionList(a))));
        s.on("PUT", "(?:/.*)?/hoteling/accounts/([^/]+)/extensions/([^/]+)/devices/([^/]+)", r -> withAccount(s, r, a -> device(s, r)));
        s.on("GET", "(?:/.*)?/apps/permissions", r -> withAccount(s, r, a -> Response.json(200, a.get("appPermissions"))));
        s.on("GET", "(?:/.*)?/ucaas-api/api/ucaas/general/security/securityQuestions", r -> withAccount(s, r, a -> Response.json(200, s.store.list("securityQuestions"))));
        s.on("GET", "(?:/.*)?/ucaas-api/api/ucaas/user/([^/]+)/security/settings", r -> withAccount(s, r, a -> securitySettings(a)));
        s.on("PUT", "(?:/.*)?/ucaas-api/api/ucaas/user/([^/]+)/security/settings", r -> withAccount(s, r, a -> updateSecurity(a, r)));
        s.on("GET", "(?:/.*)?/ucaas-api/api/ucaas/security/passwordreset/validateLoginName", r -> passwordReset(s, r));
        s.on("GET", "(?:/.*)?/auth/v1/sso/users/([^/]+)", r -> withAccount(s, r, a -> Response.json(200, sso(s, r.group(1), null))));
        // not the app's: an administrator turns single sign-on on or off for an account's users (body true or false)
        s.on("PUT", "/admin/sso/users/([^/]+)", r -> Response.json(200, sso(s, r.group(1), r.json().getAsBoolean())));
        s.on("GET", "(?:/.*)?/vbc-service-locator/api/v1/accounts/([^/]+)/routes", r -> withAccount(s, r, a -> routes(r)));
        s.on("PUT", "(?:/.*)?/push/1/pushtokens/([^/]+)", r -> withAccount(s, r, a -> {
            s.store.map("pushTokens").put(r.group(1), r.json());
            return Response.json(200, "{}");
        }));
        s.on("DELETE", "(?:/.*)?/push/1/pushtokens/([^/]+)", r -> withAccount(s, r, a -> {
            return Response.json(s.store.map("pushTokens").remove(r.group(1)) == null ? 404 : 200, "{}");
        }));
        // report an issue: the issue types, pre-signed upload URLs (files kept in map "uploads"), the reports
        s.on("GET", "(?:/.*)?/vbc-api/issueTypes", r -> Response.json(200, s.store.list("issueTypes")));
        s.on("GET", "(?:/.*)?/vbc-api/reportIssue/uploadUrl/([^/]+)", r -> withAccount(s, r, a -> uploadUrls(s, r)));
        s.on("PUT", "/uploads/([^/]+)", r -> {
            s.store.map("uploads").put(r.group(1), r.bytes);
            return Response.text(200, "");
        });
        s.on("GET", "/uploads/([^/]+)", r -> {
            byte[] file = (byte[]) s.store.map("uploads").get(r.group(1));
            return file == null ? Response.text(404, "") : Response.bytes(200, "application/octet-stream", file);
        });
        s.on("POST", "(?:/.*)?/vbc-api/reportIssue", r -> withAccount(s, r, a -> {
            s.store.list("issueReports").add(r.json());
            return Response.json(200, "{}");
        }));
    }

    private interface AccountHandler
    {
        Response handle(Map<String, Object> account) throws Exception;
    }

    /** The account whose access token the request carries ("bearer <token>"), or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> account(StubServer s, Request r)
    {
        String auth = r.header("Authorization");
        if (auth == null || !auth.toLowerCase().startsWith("bearer "))
        {
            return null;
        }
        Object login = s.store.map("tokens").get("access:" + auth.substring(7).trim());
        return login == null ? null : (Map<String, Object>) s.store.map("accounts").get(login);
    }

    /** An administrator ends every session of a login: its access and refresh tokens stop working. */
    private static Response endSessions(StubServer s, String login)
    {
        int ended = 0;
        for (Map.Entry<String, Object> e : s.store.map("tokens").entrySet())
        {
            if (e.getValue().equals(login) && s.store.map("tokens").remove(e.getKey()) != null)
            {
                ended++;
            }
        }
        return Response.json(200, Map.of("ended", ended));
    }

    private static Response withAccount(StubServer s, Request r, AccountHandler handler) throws Exception
    {
        Map<String, Object> account = account(s, r);
        return account == null ? Response.json(401, "{\"error\":\"invalid_token\"}") : handler.handle(account);
    }

    private static void seed(StubServer s)
    {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("login", LOGIN);
        account.put("password", PASSWORD);
        account.put("accountId", "2001");
        account.put("userId", "3001");
        account.put("firstName", "Dana");
        account.put("lastName", "Reyes");
        account.put("email", LOGIN);
        account.put("extension", "101");
        account.put("externalId", "9101");
        account.put("securityChoice", -1);
        account.put("roles", new String[] {"END_USER"});
        account.put("sso", false);
        Map<String, Boolean> permissions = new LinkedHashMap<>();
        permissions.put("messaging", true);
        permissions.put("meetings", true);
        permissions.put("neverMissACall", true);
        account.put("appPermissions", permissions);
        s.store.map("accounts").put(LOGIN, account);
        for (String q : new String[] {"What was the name of your first pet?", "In which city were you born?",
                "What was your first car?"})
        {
            Map<String, Object> question = new LinkedHashMap<>();
            question.put("id", s.store.list("securityQuestions").size() + 1);
            question.put("securityQuestion", q);
            s.store.list("securityQuestions").add(question);
        }
        for (String[] type : new String[][] {{"calls", "Calls"}, {"messages", "Messages"}, {"meetings", "Meetings"}, {"other", "Other"}})
        {
            Map<String, Object> issueType = new LinkedHashMap<>();
            issueType.put("id", type[0]);
            issueType.put("name", type[1]);
            s.store.list("issueTypes").add(issueType);
        }
    }

    /** count upload/download URL pairs of this server, one per file to upload. */
    private static Response uploadUrls(StubServer s, Request r)
    {
        List<Map<String, Object>> urls = new ArrayList<>();
        int count = Integer.parseInt(r.query("count"));
        for (int i = 0; i < count; i++)
        {
            String key = "issue-" + s.store.nextId();
            Map<String, Object> url = new LinkedHashMap<>();
            url.put("uploadUrl", s.baseUrl() + "/uploads/" + key);
            url.put("downloadUrl", s.baseUrl() + "/uploads/" + key);
            url.put("key", key);
            urls.add(url);
        }
        return Response.json(200, urls);
    }

    @SuppressWarnings("unchecked")
    private static Response oauthToken(StubServer s, Request r)
    {
        String login;
        if ("refresh_token".equals(r.form("grant_type")))
        {
            login = (String) s.store.map("tokens").get("refresh:" + r.form("refresh_token"));
        }
        else
        {
            String name = r.form("username") == null ? "" : r.form("username").trim();
            Map<String, Object> account = (Map<String, Object>) s.store.map("accounts").get(name);
            login = account != null && account.get("password").equals(r.form("password")) ? name : null;
        }
        if (login == null)
        {
            return Response.json(401, "{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}");
        }
        return Response.json(200, issueTokens(s, login));
    }

    private static Map<String, Object> issueTokens(StubServer s, String login)
    {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        s.store.map("tokens").put("access:" + access, login);
        s.store.map("tokens").put("refresh:" + refresh, login);
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("access_token", access);
        tokens.put("refresh_token", refresh);
        tokens.put("token_type", "bearer");
        tokens.put("expires_in", 3600);
        return tokens;
    }

    /** The sign-in page of the OAuth2 login: a plain form that posts back with the request's parameters. */
    private static String loginPage(Request r)
    {
        StringBuilder hidden = new StringBuilder();
        for (String name : new String[] {"client_id", "redirect_uri", "state", "code_challenge", "code_challenge_method"})
        {
            String value = r.query(name) == null ? "" : r.query(name).replace("&", "&amp;").replace("\"", "&quot;");
            hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(value).append("\">");
        }
        return "<html><body><form method=\"post\">" + hidden
                + "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>";
    }

    /** Checks the password and sends the browser back to the app with a one-time code. */
    @SuppressWarnings("unchecked")
    private static Response authorize(StubServer s, Request r)
    {
        String name = r.form("username") == null ? "" : r.form("username").trim();
        Map<String, Object> account = (Map<String, Object>) s.store.map("accounts").get(name);
        if (account == null || !account.get("password").equals(r.form("password")))
        {
            return Response.bytes(401, "text/html; charset=utf-8", "<html><body>Wrong login name or password</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String code = UUID.randomUUID().toString();
        Map<String, Object> grant = new LinkedHashMap<>();
        grant.put("login", name);
        grant.put("challenge", r.form("code_challenge"));
        s.store.map("oauth2Codes").put(code, grant);
        String location = r.form("redirect_uri") + "?code=" + code + "&state=" + java.net.URLEncoder.encode(String.valueOf(r.form("state")), StandardCharsets.UTF_8);
        return Response.text(302, "").header("Location", location);
    }

    /** The code exchange: the id token carries the legacy tokens for the client that asked. */
    @SuppressWarnings("unchecked")
    private static Response oauth2Token(StubServer s, Request r) throws Exception
    {
        Map<String, Object> grant = r.form("code") == null ? null : (Map<String, Object>) s.store.map("oauth2Codes").remove(r.form("code"));
        if (grant == null || !"authorization_code".equals(r.form("grant_type")) || !challengeOf(r.form("code_verifier")).equals(grant.get("challenge")))
        {
            return Response.json(400, "{\"error\":\"invalid_grant\"}");
        }
        Object login = grant.get("login");
        Map<String, Object> account = (Map<String, Object>) s.store.map("accounts").get(login);
        Map<String, Object> legacy = issueTokens(s, (String) login);
        JsonObject claims = new JsonObject();
        claims.addProperty("account_id", (String) account.get("accountId"));
        claims.addProperty("sub", (String) account.get("userId"));
        claims.addProperty("aud", r.form("client_id"));
        claims.addProperty("azp", r.form("client_id"));
        claims.addProperty("legacy_access_token", (String) legacy.get("access_token"));
        claims.addProperty("legacy_refresh_token", (String) legacy.get("refresh_token"));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        Map<String, Object> tokens = issueTokens(s, (String) login);
        tokens.put("id_token", idToken);
        tokens.put("scope", "openid");
        tokens.put("expires_in", "3600");
        return Response.json(200, tokens);
    }

    private static String challengeOf(String verifier) throws java.security.NoSuchAlgorithmException
    {
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    private static Map<String, Object> extension(StubServer s, Map<String, Object> a)
    {
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("externalId", a.get("externalId"));
        ext.put("extension", a.get("extension"));
        ext.put("isVirtual", "false");
        ext.put("kitId", "kit-" + a.get("extension"));
        ext.put("didList", new String[] {"+15550100" + a.get("extension")});
        ext.put("locale", "en-US");
        ext.put("dnd", false);
        ext.put("isDefault", true);
        ext.put("locationId", 1);
        ext.put("accountServiceId", "svc-" + a.get("extension"));
        // the numbers the extension blocked (kept by CallsHandlers under "blocked:<externalId>")
        ext.put("callBlocking", s.store.list("blocked:" + a.get("externalId")).toArray());
        ext.put("devices", new Object[0]);
        return ext;
    }

    private static Map<String, Object> settings(StubServer s, Map<String, Object> a)
    {
        Map<String, Object> basic = new LinkedHashMap<>();
        basic.put("accountId", a.get("accountId"));
        basic.put("userId", a.get("userId"));
        basic.put("userName", a.get("login"));
        basic.put("firstName", a.get("firstName"));
        basic.put("lastName", a.get("lastName"));
        basic.put("roles", a.get("roles"));
        basic.put("allowCallBlockingFromExts", true);
        basic.put("mobileTLSEnabled", false);
        basic.put("userMobileEncryptionEnabled", false);
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("email", a.get("email"));
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("basicInfo", basic);
        settings.put("contactInfo", contact);
        settings.put("extensions", new Object[] {extension(s, a)});
        settings.put("virtualReceptionists", receptionists(s, a));
        // the numbers the user's extension blocked (kept by CallsHandlers)
        settings.put("callBlocking", s.store.list("blocked:" + a.get("externalId")).toArray());
        settings.put("accountMobileEncryptionEnabled", false);
        settings.put("activeDirectorySyncEnabled", false);
        settings.put("locale", "en-US");
        return settings;
    }

    /** The business inboxes (auto-attendants, kept by MessagingHandlers) the administrator gave the user: texts to their numbers. */
    private static List<Object> receptionists(StubServer s, Map<String, Object> a)
    {
        List<Object> out = new ArrayList<>();
        Object inboxes = s.store.map("messaging.autoAttendants").get(a.get("userId"));
        for (JsonElement inbox : inboxes == null ? new JsonArray() : JsonParser.parseString(inboxes.toString()).getAsJsonArray())
        {
            JsonObject receptionist = new JsonObject();
            receptionist.add("name", inbox.getAsJsonObject().get("auto_attendant_name"));
            receptionist.add("phoneNumbers", inbox.getAsJsonObject().get("dids"));
            receptionist.addProperty("txtMsgEnabled", true);
            out.add(receptionist);
        }
        return out;
    }

    /** Whether the users of the account (by account or user id) sign in through single sign-on; set sets it first. */
    @SuppressWarnings("unchecked")
    private static boolean sso(StubServer s, String id, Boolean set)
    {
        boolean sso = false;
        for (Object o : s.store.map("accounts").values())
        {
            Map<String, Object> a = (Map<String, Object>) o;
            if (id.equals(a.get("accountId")) || id.equals(a.get("userId")))
            {
                if (set != null)
                {
                    a.put("sso", set);
                }
                sso |= Boolean.TRUE.equals(a.get("sso"));
            }
        }
        return sso;
    }

    private static List<Object> extensionList(Map<String, Object> a)
    {
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("extension", a.get("extension"));
        ext.put("deviceKitTypeName", "Mobile");
        ext.put("accountServiceId", "svc-" + a.get("extension"));
        List<Object> list = new ArrayList<>();
        list.add(ext);
        return list;
    }

    /** Registers the device once and hands it the same SIP credentials on each later call. */
    @SuppressWarnings("unchecked")
    private static Response device(StubServer s, Request r)
    {
        String deviceId = r.group(3);
        Map<String, Object> device = (Map<String, Object>) s.store.map("devices").computeIfAbsent(deviceId, id -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("sipId", "sip" + s.store.nextId());
            d.put("sipPassword", UUID.randomUUID().toString().substring(0, 12));
            d.put("sipProxy", "127.0.0.1");
            return d;
        });
        device.put("request", r.body);
        Map<String, Object> answer = new LinkedHashMap<>(device);
        answer.remove("request");
        return Response.json(200, answer);
    }

    private static Response securitySettings(Map<String, Object> a)
    {
        JsonObject questions = new JsonObject();
        questions.addProperty("choiceIndex", ((Number) a.get("securityChoice")).intValue());
        JsonObject answer = new JsonObject();
        answer.add("securityQuestions", questions);
        return Response.json(200, answer.toString());
    }

    /** Either a chosen security question with its answer, or a new password. */
    private static Response updateSecurity(Map<String, Object> a, Request r)
    {
        JsonObject body = r.json().getAsJsonObject();
        if (body.has("securityQuestions"))
        {
            JsonObject chosen = body.getAsJsonObject("securityQuestions");
            a.put("securityChoice", chosen.get("choiceIndex").getAsInt());
            a.put("securityAnswer", chosen.get("answer").getAsString());
            return securitySettings(a);
        }
        if (body.has("password"))
        {
            a.put("password", body.get("password").getAsString());
            return Response.json(200, new Gson().toJson(Map.of("password", "")));
        }
        return Response.json(400, "{\"error\":\"nothing to update\"}");
    }

    private static Response passwordReset(StubServer s, Request r)
    {
        String name = r.query("loginName");
        if (name == null || !s.store.map("accounts").containsKey(name.trim()))
        {
            return Response.json(404, "{\"message\":\"login name not found\"}");
        }
        s.store.list("passwordResets").add(name.trim());
        return Response.json(200, "{\"message\":\"done\"}");
    }

    /** Every routed service lives on this same server. */
    private static Response routes(Request r)
    {
        String base = "http://" + r.header("Host") + "/";
        JsonObject services = new JsonObject();
        for (String name : new String[] {"crec", "contacts", "calllogs"})
        {
            JsonObject uri = new JsonObject();
            uri.addProperty("uri", base);
            services.add(name, uri);
        }
        JsonObject answer = new JsonObject();
        answer.add("services", services);
        answer.addProperty("geo", "local");
        return Response.json(200, answer.toString());
    }
}
