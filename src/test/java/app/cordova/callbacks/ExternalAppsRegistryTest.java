package app.cordova.callbacks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.solvidor.timetocall.apps_center.mfo.MFOCordovaPlugin;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class ExternalAppsRegistryTest
{
    @Test
    public void anOpenedAppLoadsItsPageAndThePagesMessagesReachTheHost() throws Exception
    {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        List<MFOCordovaPlugin.ExternalAppEvent> events = new ArrayList<>();

        String clientId = ExternalAppsRegistry.Companion.getInstance().openApp(activity.getSupportFragmentManager(),
                container.getId(), "CRM Connect", "crm-connect/index.html", activity, events::add);
        shadowOf(Looper.getMainLooper()).idle();

        ExternalAppFragment fragment = (ExternalAppFragment) activity.getSupportFragmentManager().findFragmentByTag(clientId);
        WebView webView = (WebView) fragment.getView();
        String url = "file:///android_asset/www/apps/crm-connect/index.html";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // What the page does: take the bridge's secret from a "gap_init:" prompt, then exec the plug-in.
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", prompt);
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        bridge.exec(Integer.parseInt(prompt.getStringResult()), "MFOCordovaPlugin", "postMessage", "MFOCordovaPlugin1",
                "[\"{\\\"eventId\\\":\\\"e1\\\",\\\"event\\\":\\\"MFOAppInitialize\\\"}\"]");
        shadowOf(Looper.getMainLooper()).idle();

        MFOCordovaPlugin.ExternalAppEvent last = events.get(events.size() - 1);
        assertEquals("e1", last.getEventId());
        assertEquals(MfoEvent.PausedEvent.INSTANCE, last.getType());

        // The host's answer goes back to the page over a new message channel.
        ExternalAppsRegistry.Companion.getInstance().postMessage(clientId, new MFOCordovaPlugin.PostMessage("e1", new JSONObject()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getCreatedPorts().size());
    }
}
