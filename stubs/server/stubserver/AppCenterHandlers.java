/*
 * Stand-in backend (see StubServer): the App Center calls. The catalog (store list "appcenter.catalog",
 * CatalogData JSON objects, each with an optional "locales" array), the app config of each extension
 * (store map "appcenter.appConfig": extension -> {appId: AOSApp JSON}) and the "request this app" requests
 * (list "appcenter.requests") are kept in s.store; the ML reports are computed from the catalog and the
 * recorded requests. The call notes (apps/notes) are CallsHandlers'. The catalog starts with the paid apps
 * that the app bundles (seed).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppCenterHandlers
{
    public static final String CATALOG = "appcenter.catalog";
    public static final String APP_CONFIG = "appcenter.appConfig";
    public static final String REQUESTS = "appcenter.requests";

    private AppCenterHandlers()
    {
    }

    public static void register(StubServer s)
    {
        seed(s);
        s.on("GET", "(?:/.*)?/app-center/catalog", r -> Response.json(200, catalog(s, r.query("locale"))));
        s.on("GET", "(?:/.*)?/app-center/extensions/([^/]+)/app-config", r -> {
            Object apps = s.store.map(APP_CONFIG).get(r.group(1));
            return Response.json(200, apps != null ? apps : new JsonObject());
        });
        // The account's admin sets an extension's app config (another client): {"<appId>": AOSApp JSON, ...}.
        s.on("PUT", "/admin/app-center/extensions/([^/]+)/app-config", r -> {
            s.store.map(APP_CONFIG).put(r.group(1), r.json());
            return Response.json(200, r.json());
        });
        s.on("GET", "(?:/.*)?/accounts/([^/]+)/requestThisApp", r -> {
            if (r.query("app") == null)
            {
                return Response.text(400, "app missing");
            }
            Map<String, String> request = new LinkedHashMap<>();
            request.put("account", r.group(1));
            request.put("app", r.query("app"));
            request.put("message", r.query("message"));
            s.store.list(REQUESTS).add(request);
            return Response.text(200, "");
        });
        s.on("GET", "(?:/.*)?/ml/presell-report-populars", r -> Response.json(200, names(popular(s))));
        s.on("GET", "(?:/.*)?/ml/postsell-report", r -> {
            String account = r.query("account");
            Set<String> own = requestedBy(s, account);
            List<String> recommended = new ArrayList<>();
            for (String app : byPopularity(s))
            {
                if (!own.contains(app))
                {
                    recommended.add(app);
                }
            }
            JsonObject body = new JsonObject();
            body.add("recommendations", names(recommended));
            return Response.json(200, body);
        });
        s.on("GET", "(?:/.*)?/ml/postsell-report-related", r -> Response.json(200, names(related(s, r.query("product")))));
    }

    /** The backend's catalog: the paid apps the app bundles, with their prices and locales. */
    private static void seed(StubServer s)
    {
        String[][] apps = {
                {"On-Demand Call Recording", "4.99 USD", "en_US en_GB", "Record the calls you choose."},
                {"Business Number Inbox", "9.99 USD", "en_GB", "Share a business number's messages."},
                {"Voicemail Transcription", "2.99 USD", "en_US en_GB", "Read your voicemails as text."},
                {"O365", "0.00 USD", "en_US en_GB", "Your Office 365 contacts and calendar."},
                {"CRM Connect", "14.99 USD", "en_US", "See the caller's CRM record during calls."}};
        for (String[] app : apps)
        {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", app[0]);
            entry.addProperty("price", app[1]);
            JsonArray locales = new JsonArray();
            for (String locale : app[2].split(" "))
            {
                locales.add(locale);
            }
            entry.add("locales", locales);
            JsonObject ui = new JsonObject();
            ui.addProperty("modalDescription", app[3]);
            ui.addProperty("modalFeatures", app[3]);
            ui.addProperty("modalOverview", app[3]);
            entry.add("uiFeatures", ui);
            s.store.list(CATALOG).add(entry);
        }
        // The apps the known account's admin has granted it (ShellHandlers' account, registered first): Call Notes and
        // CRM Connect; the other catalog apps are for requesting.
        @SuppressWarnings("unchecked")
        Map<String, Object> account = (Map<String, Object>) s.store.map("accounts").get(ShellHandlers.LOGIN);
        if (account != null)
        {
            @SuppressWarnings("unchecked")
            Map<String, Boolean> permissions = (Map<String, Boolean>) account.get("appPermissions");
            permissions.put("NOTES", true);
            permissions.put("CRM Connect", true);
        }
        // The app config of the known account's extension (ShellHandlers' externalId 9101): the App Center
        // itself, whose after-login action turns the "app-center" feature on, and CRM Connect's web app.
        s.store.map(APP_CONFIG).put("9101", JsonParser.parseString("{"
                + "\"app-center\":{\"appId\":\"app-center\",\"name\":\"App Center\",\"actions\":[{\"id\":\"app-center-on\","
                + "\"type\":\"toggle-feature\",\"parameters\":{\"featureId\":\"app-center\",\"flag\":true},"
                + "\"triggers\":[{\"id\":\"after-login\"}]}]},"
                + "\"CRM Connect\":{\"appId\":\"CRM Connect\",\"name\":\"CRM Connect\",\"plugins\":{\"appsView\":"
                + "{\"mobileUiSettings\":{\"relativePath\":\"crm-connect/index.html\"}}}}}"));
    }

    private static JsonArray catalog(StubServer s, String locale)
    {
        JsonArray answer = new JsonArray();
        synchronized (s.store.list(CATALOG))
        {
            for (Object o : s.store.list(CATALOG))
            {
                JsonObject entry = (JsonObject) o;
                JsonArray locales = entry.has("locales") ? entry.getAsJsonArray("locales") : null;
                if (locales == null || locale == null || locales.contains(new com.google.gson.JsonPrimitive(locale)))
                {
                    answer.add(entry);
                }
            }
        }
        return answer;
    }

    private static List<Map<String, String>> requests(StubServer s)
    {
        List<Map<String, String>> all = new ArrayList<>();
        synchronized (s.store.list(REQUESTS))
        {
            for (Object o : s.store.list(REQUESTS))
            {
                @SuppressWarnings("unchecked")
                Map<String, String> request = (Map<String, String>) o;
                all.add(request);
            }
        }
        return all;
    }

    private static Set<String> requestedBy(StubServer s, String account)
    {
        Set<String> apps = new HashSet<>();
        for (Map<String, String> request : requests(s))
        {
            if (request.get("account").equals(account))
            {
                apps.add(request.get("app"));
            }
        }
        return apps;
    }

    /** The catalog's app names, most requested first (catalog order among equals). */
    private static List<String> byPopularity(StubServer s)
    {
        Map<String, Integer> counts = new HashMap<>();
        for (Map<String, String> request : requests(s))
        {
            counts.merge(request.get("app"), 1, Integer::sum);
        }
        List<String> apps = new ArrayList<>();
        for (JsonElement entry : catalog(s, null))
        {
            apps.add(entry.getAsJsonObject().get("name").getAsString());
        }
        apps.sort(Comparator.comparing((String app) -> counts.getOrDefault(app, 0)).reversed());
        return apps;
    }

    /** The apps requested at least once, most requested first. */
    private static List<String> popular(StubServer s)
    {
        Set<String> requested = new HashSet<>();
        for (Map<String, String> request : requests(s))
        {
            requested.add(request.get("app"));
        }
        List<String> popular = byPopularity(s);
        popular.retainAll(requested);
        return popular;
    }

    /** The other apps requested by the accounts that requested the product, most such accounts first. */
    private static List<String> related(StubServer s, String product)
    {
        Map<String, Integer> counts = new HashMap<>();
        Set<String> accounts = new HashSet<>();
        for (Map<String, String> request : requests(s))
        {
            if (request.get("app").equals(product))
            {
                accounts.add(request.get("account"));
            }
        }
        for (String account : accounts)
        {
            for (String app : requestedBy(s, account))
            {
                if (!app.equals(product))
                {
                    counts.merge(app, 1, Integer::sum);
                }
            }
        }
        List<String> related = new ArrayList<>(counts.keySet());
        related.sort(Comparator.comparing((String app) -> counts.get(app)).reversed().thenComparing(app -> app));
        return related;
    }

    private static JsonArray names(List<String> apps)
    {
        JsonArray answer = new JsonArray();
        for (String app : apps)
        {
            JsonObject o = new JsonObject();
            o.addProperty("name", app);
            answer.add(o);
        }
        return answer;
    }
}
