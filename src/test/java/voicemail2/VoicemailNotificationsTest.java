package voicemail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.function.BooleanSupplier;

import app.account.InfrastructureManager;
import app.account2.UserAccount;
import app.network.RetrofitFactory;
import stubserver.StubServer;

/**
 * The new-voicemail notification as the app starts it (VoicemailApiProxy): a synced unread
 * voicemail raises it with the caller, and reading the last unread one takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailNotificationsTest
{
    private static StubServer server;

    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startServer()
    {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Before
    public void signedInWithNotificationsStarted()
    {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        app.getSharedPreferences("vbs_account", 0).edit().putString("ACCESS_TOKEN_KEY", "token")
                .putString("EXTENSION_KIT_ID", "100").commit();
        account.AccountManager.getInstance().init(app);
        InfrastructureManager.getInstance().setAccountData(new UserAccount());
        server.store.list("voicemails").clear();
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

        VoicemailApiProxy.getInstance().init(app);
        VoicemailApiProxy.getInstance().startVoicemailNotifications();
    }

    @After
    public void stopNotifications()
    {
        VoicemailApiProxy.getInstance().clean();
    }

    private static void await(String what, BooleanSupplier done)
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertTrue(what + "; server got " + server.requests(), done.getAsBoolean());
    }

    private static void newVoicemail()
    {
        JsonObject v = new JsonObject();
        v.addProperty("callerid", "Front Desk 5551234");
        v.addProperty("id", "1");
        v.addProperty("mailboxid", "100");
        v.addProperty("timestamp", String.valueOf(System.currentTimeMillis() - 60_000L));
        v.addProperty("folder", "INBOX");
        v.addProperty("duration", "12");
        v.addProperty("comment", "");
        server.store.list("voicemails").add(v);
    }

    @Test
    public void aNewVoicemailRaisesTheNotificationWithItsCaller()
    {
        newVoicemail();
        VoicemailManager.getInstance().syncVoicemail();

        await("notification shown", () -> notifications.getNotification("voicemail", 1) != null);
        Notification shown = notifications.getNotification("voicemail", 1);
        assertEquals("1 new voicemail", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("555"));
    }

    @Test
    public void readingTheLastUnreadVoicemailTakesTheNotificationAway()
    {
        newVoicemail();
        VoicemailManager.getInstance().syncVoicemail();
        await("notification shown", () -> notifications.getNotification("voicemail", 1) != null);

        VoicemailManager.getInstance().markVoicemailAsRead(100, 1, true);

        await("notification gone", () -> notifications.getNotification("voicemail", 1) == null);
    }
}
