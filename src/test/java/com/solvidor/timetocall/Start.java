package com.solvidor.timetocall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import app.network.RetrofitFactory;
import stubserver.StubServer;

/**
 * The start command (README "Start"): runs the app under Robolectric, its host here. It starts the
 * stand-in server, points the app at it through the app's own server setting (the endpoints that
 * ServerSelectionActivity stores through RetrofitFactory), launches the manifest's launcher, follows
 * the activities the app starts and saves a PNG and the visible texts of each screen under
 * target/start/. Steps (-Dsteps, separated by ';'): type:idName=text (text $server: the stand-in server's address), tap:idName or text, back,
 * web:name=value&name=value (fills and submits the form of the page a shown WebView loaded),
 * cordova:Service.action=argument (the shown Cordova page calls a plug-in through Cordova's bridge),
 * push:{json data}, newtoken (Play services renew the device's push token), intent:action[ uri], ring:number[ name], sipdrop (the SIP server drops the registration unseen), notification:title-or-action, calllog:direction,disposition,number[,name], background, wait:ms (the clock moves on), allow or deny (answers the system's last permission request),
 * http:METHOD /path [json] (another client's request to the stand-in server), offline/online (the server refuses the app's calls / serves them again), hold:idName or text (long press), contact:Name=number (the phone's address book), pick (the gallery answers with a picture), touch:idName@x,y (a finger at that point of the view, in fractions of its size), drag:idName@x1,y1>x2,y2 (a finger moved from one point of the view to another). Not a test of its own: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {app.cordova.callbacks.ShadowServiceWorkerController.class, app.cordova.callbacks.ShadowPageWebView.class, device.ShadowImagesMedia.class})
public class Start
{
    private final File out = new File("target/start");
    private final Deque<Screen> stack = new ArrayDeque<>();
    private int shot = 0;
    private static StubServer server;

    private static final class Screen
    {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean paused;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode)
        {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity()
        {
            return controller.get();
        }

        /** Covered by another screen (paused), once. */
        void pause()
        {
            if (!paused)
            {
                controller.pause();
                paused = true;
            }
        }

        /** Out of sight (paused and stopped), once. */
        void stop()
        {
            pause();
            if (!stopped)
            {
                controller.stop();
                stopped = true;
            }
        }

        /** Back in sight. */
        void show()
        {
            if (stopped)
            {
                controller.restart().resume();
            }
            else if (paused)
            {
                controller.resume();
            }
            paused = false;
            stopped = false;
        }
    }

    /**
     * The server starts before the Application, so the remote settings fetch and the remote log input
     * that the app sets up at its start reach it; -Dremoteconfig=key=value,... seeds its remote settings.
     */
    @BeforeClass
    public static void startServer()
    {
        server = StubServer.start();
        for (String pair : System.getProperty("remoteconfig", "").split(","))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                server.store.map("remoteConfig").put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        System.setProperty("remoteconfig.url", server.baseUrl() + "/remoteconfig");
        System.setProperty("loggly.url", server.baseUrl() + "/inputs/");
        // the device's network takes the speed-test server NQT names (NqtSession) to this machine
        System.setProperty("torsarix.hosts", "sip-proxy.example:5060=127.0.0.1:" + server.port());
        // the app's network probe (NetworkStateManager) reaches the stand-in server
        System.setProperty("network.probe", "127.0.0.1:" + server.port());
    }

    @Test
    public void start() throws Exception
    {
        out.mkdirs();
        for (File f : out.listFiles())
        {
            f.delete();
        }
        // the device's media player plays any sound the app hands it (Robolectric's needs each one's length)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // a device has been up for a while when the app starts (the app measures its debounce windows from boot), and
        // its clock reads the time of day that the app's own code and the server read (Robolectric's starts at 1970,
        // so the framework's DateUtils.isToday put today's items under "Yesterday")
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(System.currentTimeMillis()));
        try
        {
            pointAppAt(server.baseUrl());
            deviceStorageAndMediaPlayer();
            Application app = RuntimeEnvironment.getApplication();
            // The device's part: a phone's package manager names the app's process after its package (WorkManager runs
            // work only in that process).
            app.getApplicationInfo().processName = app.getPackageName();
            // It is a phone (telephony), and its alarms go off when they are due.
            shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
            org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            log("launch " + launch.getComponent().getClassName() + " against " + server.baseUrl());
            open(launch, -1);
            settle();
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";"))
            {
                if (!step.trim().isEmpty())
                {
                    step(step.trim());
                    settle();
                }
            }
            File requests = new File(out, "requests.txt");
            StringBuilder sb = new StringBuilder();
            for (Object r : server.requests())
            {
                sb.append(r).append('\n');
            }
            Files.write(requests.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            log("server requests in " + requests);
        }
        finally
        {
            server.stop();
        }
    }

    /** What ServerSelectionActivity's "Type Manually" sets (through NetworkUtils): one URL for every service. */
    private static void pointAppAt(String baseUrl)
    {
        // -Ddashboard=<url>: the dashboard (VBS) environment; no REST client of the app uses it, NQT picks its test number by it
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.VBS, System.getProperty("dashboard", baseUrl + "/"));
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, baseUrl + "/");
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.GUEST, baseUrl + "/");
    }

    /**
     * The device's external storage is mounted (Robolectric's is "removed"), and Robolectric's MediaPlayer plays
     * what it is told about: a WAV file lasts its data size over its byte rate, other sounds a second.
     */
    private static void deviceStorageAndMediaPlayer()
    {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the file types a device knows by their extension
        for (String[] type : new String[][] {{"png", "image/png"}, {"jpg", "image/jpeg"}, {"gif", "image/gif"}, {"pdf", "application/pdf"}, {"txt", "text/plain"}})
        {
            shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
        }
        // a phone has a default ringtone (one of its built-in sounds)
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.RINGTONE, "content://media/internal/audio/media/12");
        // its microphone hears a steady tone (Robolectric's hears silence, which the greeting recorder skips)
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource()
        {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking)
            {
                java.util.Arrays.fill(data, offset, offset + size, (short) 3000);
                java.util.concurrent.locks.LockSupport.parkNanos(size * 125_000L); // 8000 samples a second
                return size;
            }
        });
        // the app's own directory on it too (Environment.getExternalStorageState(dir) answers per directory)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(
                RuntimeEnvironment.getApplication().getExternalFilesDir(null), android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try
            {
                java.lang.reflect.Field path = source.getClass().getDeclaredField("dataSource");
                path.setAccessible(true);
                java.nio.ByteBuffer wav = java.nio.ByteBuffer.wrap(Files.readAllBytes(new File((String) path.get(source)).toPath()))
                        .order(java.nio.ByteOrder.LITTLE_ENDIAN);
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) ((wav.limit() - 44) * 1000L / wav.getInt(28)), 0);
            }
            catch (Exception e)
            {
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(); // a sound it can't read (a tone): 1 s
            }
        });
    }

    private void step(String step) throws Exception
    {
        log("step " + step);
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (kind)
        {
            case "type":
            {
                int eq = arg.indexOf('=');
                View v = find(arg.substring(0, eq));
                if (!(v instanceof TextView))
                {
                    throw new IllegalStateException("no text view " + arg.substring(0, eq));
                }
                v.requestFocus();
                String text = arg.substring(eq + 1);
                ((TextView) v).setText(text.equals("$http") ? lastHttpBody : text.equals("$server") ? server.baseUrl() + "/" : text);
                break;
            }
            case "tap":
            {
                View v = find(arg);
                if (v == null)
                {
                    throw new IllegalStateException("nothing to tap: " + arg);
                }
                tap(v);
                break;
            }
            case "back":
                back();
                break;
            case "hold":
                hold(arg);
                break;
            case "seek":
                seek(arg);
                break;
            case "push":
                push(arg);
                break;
            case "newtoken":
                newToken();
                break;
            case "intent":
                intent(arg);
                break;
            case "web":
                web(arg);
                break;
            case "cordova":
                cordova(arg);
                break;
            case "notification":
                notification(arg);
                break;
            case "calllog":
                callLog(arg);
                break;
            case "background":
                background();
                break;
            case "ring":
                ring(arg);
                break;
            case "sipdrop":
                torsarix.TorsaRixEngine.dropRegistration();
                log("the SIP server dropped this device's registration");
                break;
            case "offline":
                offline();
                break;
            case "online":
                pointAppAt(server.baseUrl());
                log("the app reaches the server again");
                break;
            case "allow":
            case "deny":
                answerPermissions(kind.equals("allow"));
                break;
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            case "http":
                http(arg);
                break;
            case "menu":
                menu(arg);
                break;
            case "contact":
                phoneContact(arg);
                break;
            case "pick":
                pick(arg == null || arg.isEmpty() ? "picture.png" : arg);
                break;
            case "spin":
                spin(arg);
                break;
            case "touch":
                touch(arg);
                break;
            case "drag":
                drag(arg);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Until "online" the app's server setting points at a path the stand-in server serves nothing under: every call is refused (404). */
    private void offline()
    {
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/offline/");
        log("the server refuses the app's calls");
    }

    private int phoneContacts = 0;

    /**
     * The phone's address book gets a contact (Name=number): a row of the device's contacts provider (the
     * stand-in device.DeviceContactsProvider, installed at the first such step), which tells the app's
     * contacts observer, as on a phone.
     */
    private void phoneContact(String arg)
    {
        if (phoneContacts++ == 0)
        {
            device.DeviceContactsProvider.install();
        }
        int eq = arg.indexOf('=');
        device.DeviceContactsProvider.addContact(RuntimeEnvironment.getApplication(), "lookup" + phoneContacts, arg.substring(0, eq), arg.substring(eq + 1));
    }

    /**
     * The user picks a file of the device (in its Download folder) in the picker another app showed for
     * the app's last request outside it (e.g. the system's document picker): the file's uri goes back as
     * the result. An image name (.png, .jpg) gets a small picture, any other a line of text.
     */
    private void pick(String name) throws Exception
    {
        if (outside == null)
        {
            throw new IllegalStateException("no picker open");
        }
        File file = downloadsFile(name);
        log("picked " + file + " (" + file.length() + " bytes) for " + outside);
        shadowOf(outsideStarter).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        outside = null;
    }

    /** A file of that name in the device's Download folder: a small picture for .png/.jpg, a line of text otherwise. */
    private static File downloadsFile(String name) throws Exception
    {
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, name);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(file))
        {
            if (name.endsWith(".png") || name.endsWith(".jpg"))
            {
                Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.rgb(30, 136, 229));
                picture.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, o);
            }
            else
            {
                o.write(("The file " + name + ", picked on the device.\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /**
     * The user opens the shown screen's options (overflow) menu, as the activity, its fragments and menu
     * providers fill and prepare it, and picks the shown item with that id name or title.
     */
    private void menu(String arg)
    {
        Activity top = stack.peek().activity();
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(top);
        top.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        top.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
        {
            android.view.MenuItem item = menu.getItem(i);
            String id = item.getItemId() > 0 ? top.getResources().getResourceEntryName(item.getItemId()) : "";
            if (item.isVisible() && (arg.equals(id) || arg.equalsIgnoreCase(String.valueOf(item.getTitle()))))
            {
                log("menu " + item.getTitle());
                top.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
            shown.append(item.isVisible() ? " [" + item.getTitle() + "]" : "");
        }
        throw new IllegalStateException("no menu item " + arg + "; the menu shows" + shown);
    }

    /**
     * Another client's request to the stand-in server, e.g. another user sending a message:
     * METHOD /path [JSON body]. The app learns of it as it would of the real backend's.
     */
    private void http(String arg) throws Exception
    {
        String[] parts = arg.split(" ", 3);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + parts[1]).openConnection();
        c.setRequestMethod(parts[0]);
        c.setRequestProperty("Authorization", "Bearer another-client"); // that client's own sign-in
        if (parts.length > 2)
        {
            c.setDoOutput(true);
            // @<file name>: that client sends a file of its own (a picture for .png/.jpg) as the body
            boolean file = parts[2].startsWith("@");
            c.setRequestProperty("Content-Type", file ? "application/octet-stream" : "application/json");
            c.getOutputStream().write(file ? java.nio.file.Files.readAllBytes(downloadsFile(parts[2].substring(1)).toPath())
                    : parts[2].getBytes(StandardCharsets.UTF_8));
        }
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        lastHttpBody = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        log("http " + parts[0] + " " + parts[1] + ": " + c.getResponseCode() + " " + lastHttpBody.substring(0, Math.min(200, lastHttpBody.length())));
    }

    /** The body of the last http: step's answer; type:<idName>=$http types it (e.g. a text the phone received). */
    private String lastHttpBody = "";

    /**
     * The WebView's part (it renders no pages here): fills the form of the page the shown WebView
     * loaded with name=value pairs (joined by '&'), posts it with the page's other fields, and
     * hands a redirect to the WebView's client as the WebView does when the page navigates.
     */
    private void web(String arg) throws Exception
    {
        android.webkit.WebView webView = findWebView(roots(stack.peek().activity()), true);
        if (webView == null)
        {
            throw new IllegalStateException("no web view shown");
        }
        String page = shadowOf(webView).getLastLoadedUrl();
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(page).openConnection();
        String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new java.util.LinkedHashMap<>();
        java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input([^>]*)>").matcher(html);
        while (input.find())
        {
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
            java.util.regex.Matcher value = java.util.regex.Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
            if (name.find())
            {
                fields.put(name.group(1), value.find() ? value.group(1) : "");
            }
        }
        for (String pair : arg.split("&"))
        {
            int eq = pair.indexOf('=');
            fields.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        java.util.regex.Matcher action = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
        String target = action.find() ? new java.net.URL(new java.net.URL(page), action.group(1)).toString() : page.split("\\?")[0];
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet())
        {
            form.append(form.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(f.getKey(), "UTF-8"))
                    .append('=').append(java.net.URLEncoder.encode(f.getValue(), "UTF-8"));
        }
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(target).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        String location = post.getHeaderField("Location");
        log("web form posted to " + target + ": " + post.getResponseCode() + (location == null ? "" : " -> " + location));
        if (location != null && !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location))
        {
            webView.loadUrl(location);
        }
    }

    private int cordovaCalls = 0;

    /**
     * The shown Cordova page's part (its scripts don't run here): as cordova.js does, it takes the bridge's
     * secret from a "gap_init:" prompt, then calls Service.action with one string argument through the bridge
     * (_cordovaNative.exec); what the app posts back to the page (postWebMessage) is logged.
     */
    private void cordova(String arg) throws Exception
    {
        android.webkit.WebView webView = findWebView(roots(stack.peek().activity()), false); // a page runs while the app hides it
        if (webView == null)
        {
            throw new IllegalStateException("no web view on the screen");
        }
        int eq = arg.indexOf('=');
        String[] call = arg.substring(0, eq).split("\\.");
        android.webkit.JsPromptResult secret = new android.webkit.JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, shadowOf(webView).getLastLoadedUrl(), "", "gap_init:0", secret);
        List<String> posted = ((app.cordova.callbacks.ShadowPageWebView) org.robolectric.shadow.api.Shadow.extract(webView)).getPostedMessages();
        int before = posted.size();
        ((org.apache.cordova.ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative")).exec(Integer.parseInt(secret.getStringResult()),
                call[0], call[1], call[0] + (++cordovaCalls), new org.json.JSONArray().put(arg.substring(eq + 1)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        log("page called " + call[0] + "." + call[1] + "; it got " + (posted.size() == before ? "nothing" : String.join(", ", posted.subList(before, posted.size()))));
    }

    /**
     * The user taps a shown notification: the action with that title, else the notification with that
     * title or text (its content intent, or its full-screen intent when it has none, as the system does).
     */
    private void notification(String text) throws Exception
    {
        android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
        for (int i = all.size() - 1; i >= 0; i--)
        {
            android.app.Notification n = all.get(i);
            for (android.app.Notification.Action action : n.actions == null ? new android.app.Notification.Action[0] : n.actions)
            {
                if (text.equalsIgnoreCase(String.valueOf(action.title)))
                {
                    log("notification action " + action.title);
                    action.actionIntent.send();
                    return;
                }
            }
            android.os.Bundle extras = n.extras;
            if (text.equalsIgnoreCase(String.valueOf(extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))
                    || text.equalsIgnoreCase(String.valueOf(extras.getCharSequence(android.app.Notification.EXTRA_TEXT))))
            {
                log("notification " + text);
                (n.contentIntent != null ? n.contentIntent : n.fullScreenIntent).send();
                return;
            }
        }
        throw new IllegalStateException("no notification " + text);
    }

    /**
     * The phone system logs a call of the signed-in user on the server (made or missed on another
     * device): direction,disposition,number[,name] (e.g. inbound,missed,2025550122,Grace Hopper).
     */
    private void callLog(String arg)
    {
        String[] f = arg.split(",", 4);
        for (String extension : server.store.map("calllog-extensions").keySet())
        {
            stubserver.CallsHandlers.logCall(server, extension, f[0], f[1], f[2], f.length > 3 ? f[3] : null, System.currentTimeMillis(), 0);
        }
    }

    /** The user leaves the app (home) and comes back to the same screen. */
    private void background()
    {
        Screen top = stack.peek();
        top.stop();
        shadowOf(Looper.getMainLooper()).idle();
        top.show();
    }

    /** A call arrives at the VoIP engine stand-in from a number (and a caller name after a space), as the SIP server sends one. */
    private void ring(String arg)
    {
        String[] parts = arg.split(" ", 2);
        String id = torsarix.TorsaRixEngine.incomingCall(parts[0], parts.length > 1 ? parts[1] : "");
        log(id == null ? "the engine is not registered: no call arrives" : "incoming call " + id + " from " + parts[0]);
    }

    /** The system's permission dialog: grants or denies what the shown activity last asked for and hands it the result. */
    private void answerPermissions(boolean allow)
    {
        Activity top = stack.peek().activity();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null)
        {
            throw new IllegalStateException("no permission request from " + top.getClass().getSimpleName());
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow)
        {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        log((allow ? "allowed " : "denied ") + String.join(", ", permissions));
        outside = null; // the system's dialog was that request outside the app
        top.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    private static android.webkit.WebView findWebView(List<View> roots, boolean shown)
    {
        Deque<View> views = new ArrayDeque<>(roots);
        while (!views.isEmpty())
        {
            View v = views.pop();
            if (v instanceof android.webkit.WebView && (v.isShown() || !shown))
            {
                return (android.webkit.WebView) v;
            }
            if (v instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                {
                    views.push(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    private static void tap(View v)
    {
        View target = v;
        while (target != null && !target.isClickable() && !(target.getParent() instanceof AdapterView))
        {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null)
        {
            v.performClick();
        }
        else if (!target.isClickable() && target.getParent() instanceof AdapterView)
        {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        }
        else
        {
            target.performClick();
        }
    }

    /** A long press on the view (by id name or text), or on its long-clickable parent. */
    private void hold(String key)
    {
        View v = find(key);
        while (v != null && !v.isLongClickable())
        {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null)
        {
            throw new IllegalStateException("nothing to hold: " + key);
        }
        v.performLongClick();
    }

    /**
     * spin:idName=position-or-text picks an entry of a spinner's dropdown, as a user's tap on it does: the
     * entry at that position (from 0), else the one whose dropdown row shows that text.
     */
    private void spin(String arg)
    {
        int eq = arg.indexOf('=');
        View v = find(arg.substring(0, eq));
        if (!(v instanceof android.widget.Spinner))
        {
            throw new IllegalStateException("no spinner " + arg.substring(0, eq));
        }
        android.widget.Spinner spinner = (android.widget.Spinner) v;
        String want = arg.substring(eq + 1);
        int position = want.matches("\\d+") ? Integer.parseInt(want) : -1;
        StringBuilder shown = new StringBuilder();
        for (int i = 0; position < 0 && i < spinner.getAdapter().getCount(); i++)
        {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            if (rowShows(row, want))
            {
                position = i;
            }
            shown.append(" [").append(spinner.getAdapter().getItem(i)).append("]");
        }
        if (position < 0 || position >= spinner.getAdapter().getCount())
        {
            throw new IllegalStateException("no entry " + want + "; the spinner holds" + shown);
        }
        log("spin " + spinner.getAdapter().getItem(position));
        spinner.setSelection(position);
    }

    /**
     * touch:idName@x,y presses and releases a finger at that point of the view (x and y as fractions of its
     * width and height, from 0 to 1), through its window as the screen delivers touches (e.g. a letter of the
     * contacts' index bar: `touch:index_recycler_view@0.97,0.5`).
     */
    private void touch(String arg)
    {
        int at = arg.lastIndexOf('@');
        View v = find(arg.substring(0, at));
        if (v == null)
        {
            throw new IllegalStateException("nothing to touch: " + arg.substring(0, at));
        }
        String[] xy = arg.substring(at + 1).split(",");
        int[] in = new int[2];
        v.getLocationInWindow(in);
        float x = in[0] + Float.parseFloat(xy[0]) * v.getWidth();
        float y = in[1] + Float.parseFloat(xy[1]) * v.getHeight();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
        {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * drag:idName@x1,y1>x2,y2 puts a finger down at the first point of the view, moves it to the second a frame at a
     * time and lifts it there (x and y as fractions of its width and height, from 0 to 1), through its window as the
     * screen delivers touches (e.g. the incoming call's pad, from its handle up to its message target:
     * `drag:incomingCallWidget@0.5,0.5>0.5,0.12`).
     */
    private void drag(String arg)
    {
        int at = arg.lastIndexOf('@');
        View v = find(arg.substring(0, at));
        if (v == null)
        {
            throw new IllegalStateException("nothing to drag on: " + arg.substring(0, at));
        }
        String[] from = arg.substring(at + 1).split(">")[0].split(",");
        String[] to = arg.substring(at + 1).split(">")[1].split(",");
        int[] in = new int[2];
        v.getLocationInWindow(in);
        long down = android.os.SystemClock.uptimeMillis();
        int moves = 10;
        for (int i = 0; i <= moves + 1; i++)
        {
            float f = Math.min(i, moves) / (float) moves;
            float x = in[0] + ((1 - f) * Float.parseFloat(from[0]) + f * Float.parseFloat(to[0])) * v.getWidth();
            float y = in[1] + ((1 - f) * Float.parseFloat(from[1]) + f * Float.parseFloat(to[1])) * v.getHeight();
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i > moves ? android.view.MotionEvent.ACTION_UP
                    : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** A dropdown row (not in a window) shows the text in one of its text views. */
    private static boolean rowShows(View view, String text)
    {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).trim().equalsIgnoreCase(text))
        {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            if (rowShows(((ViewGroup) view).getChildAt(i), text))
            {
                return true;
            }
        }
        return false;
    }

    /** seek:idName=n drags the seek bar to progress n, as a user's drag reports it (fromUser). */
    private void seek(String arg)
    {
        int eq = arg.indexOf('=');
        View v = find(arg.substring(0, eq));
        if (!(v instanceof android.widget.SeekBar))
        {
            throw new IllegalStateException("no seek bar " + arg.substring(0, eq));
        }
        android.widget.SeekBar bar = (android.widget.SeekBar) v;
        bar.setProgress(Integer.parseInt(arg.substring(eq + 1)));
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getProgress(), true);
    }

    private void back()
    {
        Activity top = stack.peek().activity();
        if (top instanceof ComponentActivity)
        {
            ((ComponentActivity) top).getOnBackPressedDispatcher().onBackPressed();
        }
        else
        {
            top.onBackPressed();
        }
    }

    private void push(String json) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty())
        {
            throw new IllegalStateException("the manifest declares no MESSAGING_EVENT service");
        }
        Map<String, String> data = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        RemoteMessage message = new RemoteMessage.Builder("start@fcm.googleapis.com").setData(data).build();
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        Service service = Robolectric.buildService(type).create().get();
        type.getMethod("onMessageReceived", RemoteMessage.class).invoke(service, message);
    }

    /** The device's Play services renew its push token and Firebase hands the new one to the app's messaging service. */
    private void newToken() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        String token = device.ShadowCloudMessagingRpc.newToken();
        log("Play services issued the device a new token " + token);
        type.getMethod("onNewToken", String.class).invoke(Robolectric.buildService(type).create().get(), token);
    }

    private void intent(String arg)
    {
        Application app = RuntimeEnvironment.getApplication();
        String[] parts = arg.split(" ", 2);
        Intent intent = new Intent(parts[0]).setPackage(app.getPackageName());
        if (parts.length > 1)
        {
            intent.setData(Uri.parse(parts[1]));
        }
        List<ResolveInfo> activities = app.getPackageManager().queryIntentActivities(intent, 0);
        if (!activities.isEmpty())
        {
            intent.setClassName(app, activities.get(0).activityInfo.name);
            open(intent, -1);
            return;
        }
        if (!app.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
        {
            app.sendBroadcast(intent);
            return;
        }
        throw new IllegalStateException("the manifest declares nothing for " + arg);
    }

    /** Creates and shows the activity an intent names, as the system would. */
    private void open(Intent intent, int requestCode)
    {
        if (!stack.isEmpty() && !stack.peek().activity().isFinishing() && intent.getComponent() != null
                && stack.peek().activity().getClass().getName().equals(intent.getComponent().getClassName())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
        {
            log("new intent to " + stack.peek().activity().getClass().getSimpleName());
            stack.peek().controller.newIntent(intent);
            return;
        }
        // as on a device, the screen below is paused, the new one starts, and only then is the one below stopped (the
        // app never counts itself out of sight in between)
        Screen below = stack.peek();
        if (below != null)
        {
            below.pause();
        }
        try
        {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            log("open " + type.getSimpleName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (requestCode >= 0 && !stack.isEmpty())
            {
                // started for a result: the started screen knows its caller (getCallingActivity)
                shadowOf(controller.get()).setCallingActivity(stack.peek().activity().getComponentName());
            }
            anyActivity = controller.get();
            stack.push(new Screen(controller, requestCode));
            controller.setup();
            if (below != null)
            {
                below.stop();
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the app's background work until nothing more happens, following started activities. */
    /**
     * The user waits: the app's clock moves on by that many milliseconds, a frame at a time, and
     * each frame draws the shown windows as the device's display does (views that animate by
     * scrolling, such as the drawer, move on as they are drawn); delayed tasks run.
     */
    private void waitFor(long millis)
    {
        for (long t = 0; t < millis; t += 16)
        {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (!stack.isEmpty())
            {
                for (View root : roots(stack.peek().activity()))
                {
                    if (root.getWidth() > 0 && root.getHeight() > 0)
                    {
                        android.graphics.Picture frame = new android.graphics.Picture();
                        root.draw(frame.beginRecording(root.getWidth(), root.getHeight()));
                        frame.endRecording();
                    }
                }
            }
        }
    }

    private void settle() throws Exception
    {
        Activity shown = null;
        int quiet = 0;
        for (int round = 0; round < 400 && quiet < 75; round++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            reportNetwork();
            boolean changed = follow();
            if (changed)
            {
                quiet = 0;
                continue;
            }
            quiet++;
            Thread.sleep(40);
        }
        if (!stack.isEmpty())
        {
            shown = stack.peek().activity();
            save(shown);
        }
        else
        {
            log("no activity left");
        }
    }

    private int networkCallbacks = 0;

    /**
     * The device's part: its network is up. Each network callback the app registers (WorkManager's
     * network constraint among them) hears the connected network, as on a phone.
     */
    private void reportNetwork()
    {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        int registered = shadowOf(cm).getNetworkCallbacks().size();
        if (registered != networkCallbacks && cm.getActiveNetwork() != null)
        {
            networkCallbacks = registered;
            android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
    }

    private final Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> services = new java.util.HashMap<>();

    /** Runs the services the app started (one instance per class, as the system keeps), and ends those that stopped themselves. */
    private boolean runServices() throws Exception
    {
        boolean changed = false;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            changed = true;
            if (started.getComponent() == null)
            {
                // an implicit intent: the system resolves it to the app's service that declares it
                List<ResolveInfo> declared = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(started, 0);
                if (declared.isEmpty())
                {
                    log("no service of the app for " + started);
                    continue;
                }
                started.setClassName(RuntimeEnvironment.getApplication(), declared.get(0).serviceInfo.name);
            }
            String name = started.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends Service> service = services.get(name);
            if (service == null)
            {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                log("service " + type.getSimpleName());
                service = Robolectric.buildService(type, started).create();
                services.put(name, service);
            }
            service.withIntent(started).startCommand(0, services.size());
        }
        for (String name : new ArrayList<>(services.keySet()))
        {
            if (shadowOf(services.get(name).get()).isStoppedBySelf())
            {
                services.remove(name).destroy();
                log("service stopped " + name.substring(name.lastIndexOf('.') + 1));
            }
        }
        return changed;
    }

    private boolean follow() throws Exception
    {
        boolean changed = runServices();
        Intent next;
        while ((next = nextStarted()) != null)
        {
            changed = true;
            if (next.getComponent() == null)
            {
                log("started outside the app: " + next);
                outside = next;
                outsideStarter = stack.peek().activity();
                continue;
            }
            open(next, lastRequestCode);
        }
        while (!stack.isEmpty() && stack.peek().activity().isFinishing())
        {
            changed = true;
            Screen done = stack.pop();
            ShadowActivity shadow = shadowOf(done.activity());
            // as on a device: the finished screen pauses, the one under it gets the result and shows, then the
            // finished one stops and is destroyed
            done.pause();
            if (!stack.isEmpty())
            {
                Screen under = stack.peek();
                if (done.requestCode >= 0)
                {
                    shadowOf(under.activity()).receiveResult(done.controller.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                if (!under.activity().isFinishing())
                {
                    under.show();
                }
            }
            done.stop();
            done.controller.destroy();
            log("finished " + done.activity().getClass().getSimpleName());
            Intent started;
            while ((started = nextStarted()) != null)
            {
                if (started.getComponent() != null)
                {
                    open(started, lastRequestCode);
                }
                else
                {
                    log("started outside the app: " + started);
                    outside = started;
                    outsideStarter = stack.peek().activity();
                }
            }
        }
        // finished activities under the top one are gone too (no result: their starter is below them)
        for (Screen below : new ArrayList<>(stack))
        {
            if (below != stack.peek() && below.activity().isFinishing())
            {
                stack.remove(below);
                below.stop();
                below.controller.destroy();
                log("finished " + below.activity().getClass().getSimpleName());
                changed = true;
            }
        }
        return changed;
    }

    private int lastRequestCode = -1;
    private Intent outside;
    private Activity outsideStarter;
    private Activity anyActivity;

    /** The next activity start the app asked for (Robolectric's instrumentation keeps one queue). */
    private Intent nextStarted()
    {
        ShadowActivity.IntentForResult next = anyActivity == null ? null : shadowOf(anyActivity).getNextStartedActivityForResult();
        lastRequestCode = next == null ? -1 : next.requestCode;
        return next == null ? null : next.intent;
    }

    private void save(Activity activity) throws Exception
    {
        shot++;
        String name = String.format("%02d-%s", shot, activity.getClass().getSimpleName());
        List<View> roots = roots(activity);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        StringBuilder texts = new StringBuilder();
        for (View root : roots)
        {
            if (root.getWidth() == 0 || root.getHeight() == 0)
            {
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            canvas.save();
            if (root != activity.getWindow().getDecorView())
            {
                canvas.drawColor(0x66000000);
                canvas.translate((720 - root.getWidth()) / 2f, (1280 - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
            texts(root, texts);
        }
        android.app.NotificationManager nm = activity.getSystemService(android.app.NotificationManager.class);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications())
        {
            texts.append("(notification) ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append(": ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            for (android.app.Notification.Action action : n.actions == null ? new android.app.Notification.Action[0] : n.actions)
            {
                texts.append(" [").append(action.title).append(']');
            }
            texts.append('\n');
        }
        try (OutputStream os = new FileOutputStream(new File(out, name + ".png")))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Files.write(new File(out, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        log("screen " + name + "\n" + texts);
    }

    /** The activity's window, then the dialogs and pop-ups shown over it. */
    private static List<View> roots(Activity activity)
    {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        try
        {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object v : new ArrayList<>((List<?>) views.get(instance)))
            {
                View view = (View) v;
                if (!roots.contains(view) && view.isShown() && view.getContext() != null && owner(view) == activity)
                {
                    roots.add(view);
                }
            }
        }
        catch (ReflectiveOperationException ignored)
        {
            // only the activity's own window is drawn
        }
        return roots;
    }

    private static Activity owner(View view)
    {
        android.content.Context c = view.getContext();
        while (c instanceof android.content.ContextWrapper)
        {
            if (c instanceof Activity)
            {
                return (Activity) c;
            }
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static void texts(View view, StringBuilder sb)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0)
            {
                String id = view.getId() > 0 ? "[" + idName(view) + "] " : "";
                sb.append(id).append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof android.webkit.WebView)
        {
            sb.append("[").append(idName(view)).append("] page ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    private static String idName(View view)
    {
        try
        {
            return view.getResources().getResourceEntryName(view.getId());
        }
        catch (RuntimeException e)
        {
            return String.valueOf(view.getId());
        }
    }

    /** A view by id name, else the shown text view whose text (or hint) is the given text, topmost window first. */
    private View find(String key)
    {
        Activity activity = stack.peek().activity();
        List<View> roots = roots(activity);
        if (key.matches(".+#\\d+"))
        {
            return nth(roots, activity.getResources().getIdentifier(key.substring(0, key.lastIndexOf('#')), "id",
                    activity.getPackageName()), Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)));
        }
        for (int i = roots.size() - 1; i >= 0; i--)
        {
            View root = roots.get(i);
            for (String pkg : new String[] {activity.getPackageName(), "android"})
            {
                int id = activity.getResources().getIdentifier(key, "id", pkg);
                View v = id == 0 ? null : root.findViewById(id);
                if (v != null && v.isShown())
                {
                    return v;
                }
            }
            View byText = byText(root, key);
            if (byText != null)
            {
                return byText;
            }
        }
        // a row of a list below its shown part: the user scrolls the list to it
        for (View root : roots)
        {
            AdapterView<?> list = listWithItem(root, key);
            if (list != null)
            {
                for (int i = 0; i < list.getCount(); i++)
                {
                    if (String.valueOf(list.getItemAtPosition(i)).equals(key))
                    {
                        list.setSelection(i);
                    }
                }
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
                return byText(root, key);
            }
        }
        return null;
    }

    private static AdapterView<?> listWithItem(View view, String item)
    {
        if (view instanceof AdapterView && view.isShown())
        {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++)
            {
                if (String.valueOf(list.getItemAtPosition(i)).equals(item))
                {
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                AdapterView<?> found = listWithItem(((ViewGroup) view).getChildAt(i), item);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** tap:idName#n: the n-th shown view (from 1, in layout order) with that id, e.g. the second tile of a grid. */
    private static View nth(List<View> roots, int id, int n)
    {
        List<View> found = new ArrayList<>();
        for (View root : roots)
        {
            collect(root, id, found);
        }
        return found.size() >= n ? found.get(n - 1) : null;
    }

    private static void collect(View view, int id, List<View> found)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view.getId() == id)
        {
            found.add(view);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static View byText(View view, String text)
    {
        if (!view.isShown())
        {
            return null;
        }
        if (view instanceof TextView)
        {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().equalsIgnoreCase(text))
            {
                return view;
            }
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View found = byText(group.getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static void log(String s)
    {
        System.out.println("[start] " + s);
    }
}
