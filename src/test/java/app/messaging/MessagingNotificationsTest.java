/*
 * Checks which incoming texts produce an Android notification once the app has synced them, using
 * a test server that a second client posts to. Each test signs in and builds a
 * MessagingNotifications over the application and the messaging manager, then destroys it
 * afterwards. received posts a text as another user. notified scans every notification held by
 * Robolectric's shadow NotificationManager for a matching text. Arrival is asynchronous, so the
 * tests wait with until before asserting.
 */
package app.messaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.launch.MessageLauncher;

/**
 * The message notifications after each synced bulk: none for a text that arrives in the thread on screen (it is read,
 * on the server too), none for a business inbox's text while messaging settings turn those notifications off, and a
 * received picture's notification names its file.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingNotificationsTest extends JobTestBase {
    /**
     * The Robolectric application, used both for the notification service lookup and for the
     * thread's intent.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private MessagingNotifications notifications;

    @Before
    public void signedIn() {
        signInToMessaging();
        // Built only after sign-in, so it starts with a signed-in messaging manager; the teardown
        // destroys it after every test.
        notifications = new MessagingNotifications(application, MessagingManager.getInstance());
    }

    @After
    public void destroyNotifications() {
        notifications.destroy();
    }

    /** Another user's client sends that text; the server's bus event reaches the app, which syncs. */
    private static void received(String from, String json) throws Exception {
        // The URL carries the sender and the JSON body names the recipient in toDisplayName; the
        // conversation segment of the path is the same for every call.
        otherClient("POST", "/messages/9/users/" + from + "/messages", json);
    }

    private boolean notified(String text) {
        // Compares the EXTRA_TEXT of every posted notification; String.valueOf turns a missing
        // text into the string null, so a notification without text never matches a real body.
        return Shadows.shadowOf(application.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void aTextArrivingInTheOpenThreadIsNotNotifiedAndIsReadOnTheServer() throws Exception {
        String me = MessagingManager.getInstance().getAccountNumber();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The launcher resolves the number against a plain FragmentActivity host, and the thread
        // is opened with that destination, so the open thread is the one this sender's texts land
        // in.
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination("+15550100654"), host);
        ActivityController<InConversationActivity> thread = Robolectric.buildActivity(InConversationActivity.class,
                new Intent(application, InConversationActivity.class).putExtra("EXTRA_CONVERSATION_DESTINATION", destination)).setup();

        received("+15550100654", "{\"toDisplayName\":\"" + me + "\",\"body\":\"Are you there?\",\"messageType\":\"SMS\",\"sendType\":\"OFF_NET\"}");
        // Waits for the stored message to carry READ under this account's number, which shows the
        // open thread marked it read on the server and not only locally.
        until("read on the server", () -> server.store.list("messaging.messages").stream()
                .anyMatch(m -> m.toString().contains("Are you there?") && m.toString().contains("\"" + me + "\":\"READ\"")));
        assertTrue(MessagingManager.getInstance().getUnreadMessageIds("+15550100654").isEmpty());
        // Checked only once the read state is on the server, so the sync that could have notified
        // has already handled this text.
        assertFalse(notified("Are you there?"));

        // the thread left, the next text is notified
        thread.pause().stop().destroy();
        received("+15550100654", "{\"toDisplayName\":\"" + me + "\",\"body\":\"Call me\",\"messageType\":\"SMS\",\"sendType\":\"OFF_NET\"}");
        // With the activity destroyed, the same sender's next text is notified, so the suppression
        // above depends on the thread being open.
        until("notified", () -> notified("Call me"));
    }

    @Test
    public void aBusinessInboxsTextIsNotNotifiedWhileTheSettingIsOffAndAPicturesNotificationNamesItsFile() throws Exception {
        String me = MessagingManager.getInstance().getAccountNumber();
        until(() -> !MessagingManager.getInstance().getAccountData().getAccountServiceId().isEmpty()); // the account's details are in
        // Registers one business inbox whose number is the recipient of the first text below; the
        // last line removes it so later tests see no inbox.
        server.store.map("messaging.autoAttendants").put("3001",
                "[{\"auto_attendant_id\":\"aa9\",\"auto_attendant_name\":\"Support\",\"dids\":[\"+15550100300\"]}]");
        assertTrue(MessagingManager.getInstance().setMessagingEnabled(true)); // Messaging settings: Notifications off

        // the sender's client put the picture's thumbnail in the attachments storage
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 ARGB bitmap compressed to PNG gives real image bytes; the quality 90 has no
        // effect because PNG is lossless.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 90, png);
        // Stored under the attachment id that the picture message names, so the app finds this
        // thumbnail when it handles that message.
        server.store.map("messaging.files").put("attachments/pic7/thumbnail", png.toByteArray());
        received("+15550100654", "{\"toDisplayName\":\"+15550100300\",\"body\":\"Printer is down\",\"messageType\":\"SMS\",\"sendType\":\"OFF_NET\"}");
        // The picture message has an empty body, so a notification matching beach.png can only
        // take that text from the attachment details.
        received("+15550100654", "{\"toDisplayName\":\"" + me + "\",\"body\":\"\",\"messageType\":\"MMS_V2\",\"sendType\":\"OFF_NET\","
                + "\"attachment_details\":[{\"attachment_id\":\"pic7\",\"attachment_name\":\"beach.png\",\"mime_type\":\"image/png\",\"content_size\":300}]}");
        // The picture is sent after the inbox text, so waiting for its notification also gives the
        // inbox text time to be synced before the checks below.
        until("the picture notified", () -> notified("beach.png"));
        try (com.solvidor.messaging.MessagesApi.MessageDetailsCursor stored = MessagingManager.getInstance().searchMessages("Printer is down")) {
            // Proves the inbox text was received and stored, so the missing notification asserted
            // next is not explained by a lost message.
            assertTrue("the inbox's text is stored", stored.moveToFirst());
        }
        assertFalse(notified("Printer is down"));
        server.store.map("messaging.autoAttendants").remove("3001");
    }
}
