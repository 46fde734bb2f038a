package voicemail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.gson.JsonObject;
import com.solvidor.timetocall.JobTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The new-voicemail notification as the app starts it (VoicemailApiProxy): a synced unread
 * voicemail raises it with the caller, and reading the last unread one takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailNotificationsTest extends JobTestBase
{
    private ShadowNotificationManager notifications;

    @Before
    public void signedInWithNotificationsStarted()
    {
        Application app = RuntimeEnvironment.getApplication();
        storedSession();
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

        until("notification shown", () -> notifications.getNotification("voicemail", 1) != null);
        Notification shown = notifications.getNotification("voicemail", 1);
        assertEquals("1 new voicemail", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("555"));
    }

    @Test
    public void readingTheLastUnreadVoicemailTakesTheNotificationAway()
    {
        newVoicemail();
        VoicemailManager.getInstance().syncVoicemail();
        until("notification shown", () -> notifications.getNotification("voicemail", 1) != null);

        VoicemailManager.getInstance().markVoicemailAsRead(100, 1, true);

        until("notification gone", () -> notifications.getNotification("voicemail", 1) == null);
    }
}
