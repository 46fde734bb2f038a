package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvazo.sdk.smartlook.Smartlook;
import com.solvidor.infrastructure.loggly.LogglyLogger;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.model.FlowControlProvider;
import com.solvidor.timetocall.signout.SignOutActivity;
import com.solvidor.timetocall.signout.SignOutService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.actions2.ToggleFeatureManager;
import app.chat.SessionRecordingManager;
import stubserver.AppCenterHandlers;

/**
 * The administrator puts an action in the extension's app config; the app's fetch of it runs the action on its
 * trigger: after-login at sign-in, action-added at the next fetch (when the app becomes visible again).
 */
@RunWith(RobolectricTestRunner.class)
public class AppActionsJobsTest extends JobTestBase
{
    /** The extension's app config as the server starts: the App Center with its after-login action. */
    private static Object seed;

    @BeforeClass
    public static void logInputAtServer()
    {
        System.setProperty("loggly.url", server.baseUrl() + "/inputs/");
        seed = server.store.map(AppCenterHandlers.APP_CONFIG).get("9101");
    }

    @AfterClass
    public static void logInputDefault()
    {
        System.clearProperty("loggly.url");
    }

    /** The server as it starts: no log events, the App Center with its after-login action in the app config. */
    @Before
    public void serverAsItStarts()
    {
        server.store.list("logs").clear();
        server.store.map(AppCenterHandlers.APP_CONFIG).put("9101", seed);
    }

    /** The admin's app config holds one app with that action. */
    private static void adminSets(String type, String parameters, String trigger) throws Exception
    {
        otherClient("PUT", "/admin/app-center/extensions/9101/app-config", "{\"support\":{\"appId\":\"support\",\"actions\":[{\"id\":\"a-1\","
                + "\"type\":\"" + type + "\",\"parameters\":" + parameters + ",\"triggers\":[{\"id\":\"" + trigger + "\"}]}]}}");
    }

    /** Signed in (the app's first fetch of the app config turned the App Center on), the admin adds the action, the app comes back into sight. */
    private static void adminAddsAndAppReturns(String type, String parameters) throws Exception
    {
        signIn();
        until("the after-login action", () -> ToggleFeatureManager.INSTANCE.isFeatureEnabled("app-center", false));
        adminSets(type, parameters, "action-added");
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void aBlockedLogoutSignsOut() throws Exception
    {
        adminAddsAndAppReturns("logout", "{\"reason\":\"blocked\"}");
        until("sign-out", () -> FlowControlProvider.getInstance().getCurrentStatus() == FlowControlProvider.LoginStatus.IN_SIGN_OUT_PROCESS);
        Intent signOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignOutActivity.class.getName(), signOut.getComponent().getClassName());
        assertEquals(SignOutService.SignOutReason.Blocked, signOut.getSerializableExtra(SignOutService.EXTRA_SIGN_OUT_TYPE));
    }

    /** At sign-in (the app's log goes out until it is first seen). */
    @Test
    public void aLogLevelLetsDebugEventsReachTheLogInput() throws Exception
    {
        adminSets("change-log-level", "{\"level\":\"DEBUG\"}", "after-login");
        try
        {
            signIn();
            until("debug events at the log input", () -> server.store.list("logs").stream().anyMatch(e -> String.valueOf(e).contains("\"level\":\"DEBUG\"")));
        }
        finally
        {
            // the level stays with the process's log (its remote settings reload it): back to the remote settings' level
            LogglyLogger.reset();
        }
    }

    @Test
    public void recordSessionRecordsInItsMode() throws Exception
    {
        adminAddsAndAppReturns("record-session", "{\"mode\":\"full\"}");
        until("the mode stored", () -> "full".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("session_recording_shared_pref", Context.MODE_PRIVATE).getString("session_recording_mode", null)));
        assertTrue(Smartlook.isRecording());
        assertTrue(SessionRecordingManager.INSTANCE.getSessionUrl().startsWith("smartlook://sessions/"));
    }

    /** An action that fails (record-session without its mode) and is triggered again fails alike, with no error left undelivered. */
    @Test
    public void aFailedActionRunsAgain()
    {
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try
        {
            RecordSessionAction action = new RecordSessionAction("r-1", Collections.emptyMap(), Collections.singletonList("after-login"));
            action.publish();
            action.publish();
        }
        finally
        {
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), undelivered);
    }
}
