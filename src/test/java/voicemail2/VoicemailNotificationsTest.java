package voicemail2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.gson.JsonObject;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The new-voicemail notification as the app starts it once the user is signed in and the app is in
 * sight: a caller's new voicemail raises it with the caller, and reading the last unread one takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailNotificationsTest extends JobTestBase
{
    @Test
    public void aNewVoicemailIsNotifiedWithItsCallerAndReadingTheLastUnreadTakesTheNotificationAway() throws Exception
    {
        signIn();
        until("first contacts sync", () -> SyncContactsManager.getInstance().isFirstSyncCompleted());
        otherClient("POST", "/voicemails", "{\"callerid\":\"Front Desk 5551234\",\"mailboxid\":\"101\",\"duration\":12,\"comment\":\"\"}");
        launch(MainNavigationActivity.class, null); // the app comes into sight: it syncs and starts its notifications

        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        until("notification shown", () -> notifications.getNotification("voicemail", 1) != null);
        Notification shown = notifications.getNotification("voicemail", 1);
        assertEquals("1 new voicemail", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("555"));

        JsonObject left = (JsonObject) server.store.list("voicemails").get(server.store.list("voicemails").size() - 1);
        VoicemailManager.getInstance().markVoicemailAsRead(101, left.get("id").getAsInt(), true);
        until("notification gone", () -> notifications.getNotification("voicemail", 1) == null);
    }
}
