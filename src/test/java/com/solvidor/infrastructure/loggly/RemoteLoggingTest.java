/*
 * Runs the app's remote logger against the server from JobTestBase. Before any test, the class
 * seeds that server's remote-settings store and points the settings and log-input URLs at it
 * through system properties. Each test starts with the recorded log input emptied. One test sets a
 * level on the device, resets it and checks which messages arrived. The other fetches remote
 * settings, waits until the environment-prefixed level is active, and checks that the single event
 * that arrives has the right message, tag, level and session id.
 */
package com.solvidor.infrastructure.loggly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.timetocall.JobTestBase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import remoteconfig.RemoteConfigManager;

/**
 * The remote log: its minimum level comes from remote settings (keys prefixed with the
 * environment), and only messages at or above it reach the log input.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggingTest extends JobTestBase
{
    @BeforeClass
    public static void seedServer()
    {
        // 6 is android.util.Log.ERROR; the app reads the key with its environment as prefix.
        server.store.map("remoteConfig").put("production_remote_logging_minimum_log_level", "6");
        // The unprefixed key holds a different value, so the later assertion of 6 shows that the
        // app reads the prefixed key.
        server.store.map("remoteConfig").put("remote_logging_minimum_log_level", "2");
        // Both properties are set before any test's logger or settings call, and clearProperties
        // removes them so later test classes in the same JVM do not inherit them.
        System.setProperty("remoteconfig.url", server.baseUrl() + "/remoteconfig");
        System.setProperty("loggly.url", server.baseUrl() + "/inputs/");
    }

    @AfterClass
    public static void clearProperties()
    {
        System.clearProperty("remoteconfig.url");
        System.clearProperty("loggly.url");
    }

    @Before
    public void emptyLogInput()
    {
        // Each test searches or counts the recorded entries, so no entry from the previous test
        // may remain.
        server.store.list("logs").clear();
    }

    @Test
    public void aLevelSetOnTheDeviceWinsOverRemoteSettingsUntilItIsReset() throws Exception
    {
        // What the app config's change-log-level action does (ChangeLogLevelAction).
        LogglyLogger.setLevel("DEBUG");
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "sent at debug level");
        // After the reset the device level no longer applies, so the debug message that follows is
        // expected to be dropped.
        LogglyLogger.reset();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "not sent after the reset");
        // The final error is sent at this level, and since the loop below waits only for it, its
        // arrival gives the earlier messages time to have been posted.
        LogglyLogger.setLevel("ERROR");
        LoggerProvider.getLogger().logError(LogCategory.CALLS, "last");
        List<Object> logs = server.store.list("logs");
        CountDownLatch waiting = new CountDownLatch(1);
        // Polls up to 500 times at 10 ms each, about 5 s, because sending happens off the test
        // thread; the latch is never counted down and serves only as a timed sleep.
        for (int i = 0; i < 500 && !logs.toString().contains("last"); i++)
        {
            waiting.await(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(logs.toString().contains("sent at debug level"));
        assertFalse(logs.toString().contains("not sent after the reset"));
        assertTrue(logs.toString().contains("last"));
    }

    @Test
    public void remoteSettingsFetchedAtStartSetTheLevelThatReachesTheLogInput() throws Exception
    {
        // The application fetches the remote settings when it starts; wait until they are active and
        // their broadcast is delivered.
        CountDownLatch waiting = new CountDownLatch(1);
        RemoteConfigManager settings = RemoteConfigManager.getInstance();
        // Another test class may have made the manager first, without a settings server.
        settings.fetch();
        // Each pass runs the main looper so the settings activation and its broadcast can be
        // delivered, and the loop stops once the key reads 6.
        for (int i = 0; i < 500 && settings.getLong("remote_logging_minimum_log_level", 8L, true) != 6L; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            waiting.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(6L, settings.getLong("remote_logging_minimum_log_level", 8L, true));
        // Two more idle passes let any work posted by the broadcast's handlers run before logging
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        LoggerProvider.getLogger().logWarning(LogCategory.CALLS, "below the level");
        LoggerProvider.getLogger().logError(LogCategory.CALLS, "at the level");
        List<Object> logs = server.store.list("logs");
        for (int i = 0; i < 500 && logs.isEmpty(); i++)
        {
            waiting.await(10, TimeUnit.MILLISECONDS);
        }
        // Exactly one entry arrives, because the warning is below the error minimum and is
        // dropped.
        assertEquals(1, logs.size());
        JsonObject event = JsonParser.parseString((String) logs.get(0)).getAsJsonObject();
        assertEquals("at the level", event.get("message").getAsString());
        assertEquals("CALLS", event.get("logcat_tag").getAsString());
        assertEquals("ERROR", event.get("level").getAsString());
        assertTrue(event.has("sessionId"));
        // The recorded request path shows which input and tag the logger posts to.
        assertTrue(server.requests().toString().contains("/inputs/vbc-mobile-android/tag/VBC-Mobile-Android/"));
    }
}
