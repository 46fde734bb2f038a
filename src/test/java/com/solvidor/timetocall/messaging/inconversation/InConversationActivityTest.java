/*
 * Tests the conversation screen end to end against the stub server. Each test resolves a
 * ConversationDestination with MessageLauncher from a bare host activity and starts
 * InConversationActivity with it. It then waits on server requests, the server store or the
 * laid-out thread list. Received texts and attachments are injected through the app's network
 * service or otherClient, and the tests wait for the unread count before opening the thread.
 * rowOf, shownPicture and sheetOf measure and lay out the list at 1080×1920 before reading its
 * children; rowOf is public and reused by the group tests.
 */
package com.solvidor.timetocall.messaging.inconversation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.timetocall.JobTestBase;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.launch.MessageLauncher;
import app.messaging.ConversationDestination;

/**
 * A text typed in an open conversation and sent: the server stores it and the thread shows it; a thread opened
 * on a received text marks it read, on the server too, and shows the next text received while it is open; a colleague
 * typing in the open thread shows under its title; a received picture is fetched and a tap shows it full screen; a received
 * file fetched from its long-press sheet opens from that sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class InConversationActivityTest extends JobTestBase {
    /**
     * Recipient number for the sent-text, failed-send and attachment tests.
     */
    private static final String OTHER = "+15550100777";

    /**
     * Looks only at the RecyclerView's current child views and does no layout itself. Callers
     * measure and lay the list out first; on a list never laid out it finds no children and
     * returns false.
     */
    private static boolean threadShows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.in_conversation_message_text);
            // contentEquals compares the shown CharSequence by content, so styled text still
            // matches. Rows with no message text view are skipped by the null check.
            if (row != null && text.contentEquals(row.getText())) {
                return true;
            }
        }
        return false;
    }

    @org.junit.Before
    public void signedIn() {
        signInToMessaging();
    }

    @Test
    public void anOpenedThreadMarksTheTextReceivedInItReadOnTheServer() throws Exception {
        // The account number is the recipient of the injected text, so the text lands in this
        // user's conversations.
        String me = MessagingManager.getInstance().getAccountNumber();
        // Sent with the app's own network service but with another number as sender, so the server
        // records an incoming off-net SMS for this account. execute() runs the Retrofit call
        // synchronously.
        com.solvidor.messaging.netwotk.MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", "+15550100888",
                new com.solvidor.messaging.netwotk.MessageBody("+15550100888", me, "are you there?", "SMS", com.solvidor.messaging.NetworkType2.Offnet.getType(), null, "t-read",
                        null, null, new com.solvidor.messaging.netwotk.extras.ExtrasData[0]), "1").execute();
        // The thread is opened only after the text is stored locally as unread, so the later empty
        // check shows the thread marked it read, not that it never arrived.
        until(() -> MessagingManager.getInstance().getUnreadMessageIds("+15550100888").size() == 1);

        // resolveCallerNumber needs a FragmentActivity; a bare one built with setup() serves, as
        // nothing else of it is used.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination("+15550100888"), host);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InConversationActivity.class)
                .putExtra("EXTRA_CONVERSATION_DESTINATION", destination);
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class, intent).setup();

        // Local read state is checked first, then the server: a PUT carrying READ must have been
        // sent.
        until(() -> MessagingManager.getInstance().getUnreadMessageIds("+15550100888").isEmpty());
        // Requests are matched on their string form, so any PUT whose text contains the quoted
        // READ satisfies this.
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT") && r.toString().contains("\"READ\"")));

        // the next text arrives while the thread is open: the thread shows it
        com.solvidor.messaging.netwotk.MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", "+15550100888",
                new com.solvidor.messaging.netwotk.MessageBody("+15550100888", me, "still there?", "SMS", com.solvidor.messaging.NetworkType2.Offnet.getType(), null, "t-read2",
                        null, null, new com.solvidor.messaging.netwotk.extras.ExtrasData[0]), "1").execute();
        RecyclerView list = controller.get().findViewById(R.id.thread_list);
        until(() -> {
            // The list is measured and laid out on every poll so rows added since the last poll
            // become child views before threadShows reads them.
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return threadShows(list, "still there?");
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void aTextSentFromTheThreadIsStoredByTheServerAndShownInTheThread() {

        // The sending number is chosen as the new-message screen chooses it, by the message launcher.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination(OTHER), host);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InConversationActivity.class)
                .putExtra("EXTRA_CONVERSATION_DESTINATION", destination);
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class, intent).setup();
        InConversationActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.compose_text)).setText("see you at noon");
        // performClick sends whatever is in the compose field at that moment.
        activity.findViewById(R.id.compose_send_button).performClick();

        // Server receipt is checked before display, so a message shown locally but never sent
        // fails here.
        until(() -> server.requests().stream().anyMatch(r -> r.toString().contains("POST") && r.toString().contains("see you at noon")));
        RecyclerView list = activity.findViewById(R.id.thread_list);
        until(() -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return threadShows(list, "see you at noon");
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void aTextThatCouldNotBeSentIsShownFailedAndATapSendsItAgainOnce() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination(OTHER), host);
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InConversationActivity.class).putExtra("EXTRA_CONVERSATION_DESTINATION", destination)).setup();
        InConversationActivity activity = controller.get();
        // the app's server setting points where the server serves nothing: it refuses the send
        app.network.RetrofitFactory.setEnvironment(app.network.RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/offline/");

        ((EditText) activity.findViewById(R.id.compose_text)).setText("are we still on?");
        activity.findViewById(R.id.compose_send_button).performClick();
        RecyclerView list = activity.findViewById(R.id.thread_list);
        android.view.View[] row = new android.view.View[1];
        // Waits for the row to exist and to show its failed marker; the array keeps that row for
        // the tap below.
        until("shown failed", () -> (row[0] = rowOf(list, "are we still on?")) != null
                && row[0].findViewById(R.id.in_conversation_message_failed).getVisibility() == android.view.View.VISIBLE);

        // The real server address is restored before the retry so the retry can succeed.
        pointAppAtServer();
        // A tap on the cell body opens the choice sheet found below under the message_dialog tag.
        row[0].findViewById(R.id.in_conversation_cell_container).performClick();
        // Lets the sheet's fragment commit before it is looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment choice = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("message_dialog");
        choice.getDialog().findViewById(R.id.retry_cell).performClick();
        // The row is looked up again on each poll because the list may rebind or replace the view
        // when the message's state changes.
        until("sent again", () -> (row[0] = rowOf(list, "are we still on?")) != null
                && row[0].findViewById(R.id.in_conversation_message_failed).getVisibility() != android.view.View.VISIBLE
                && server.store.list("messaging.messages").toString().contains("\"are we still on?\""));
        // Exactly one stored copy and exactly one POST with the text: the failed attempt went to
        // the offline path, so a count of 2 would mean the retry sent twice.
        assertEquals(1, server.store.list("messaging.messages").stream().filter(m -> m.toString().contains("\"are we still on?\"")).count());
        assertEquals(1, server.requests().stream().filter(r -> r.toString().startsWith("POST /messages/") && r.toString().contains("are we still on?")).count());
        controller.pause().stop().destroy();
    }

    /** The shown row of the thread with that text (the list laid out as on the screen), or null. */
    public static android.view.View rowOf(RecyclerView list, String text) {
        // Laid out at 1080×1920 on each call, so only rows that fit that height are children. A
        // text further up a long thread returns null.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.in_conversation_message_text);
            if (shown != null && text.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aFilePickedInTheThreadIsUploadedAndSentAsAnAttachment() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination(OTHER), host);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InConversationActivity.class)
                .putExtra("EXTRA_CONVERSATION_DESTINATION", destination);
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class, intent).setup();
        InConversationActivity activity = controller.get();

        // The attach button must start a document picker for a result; the test takes that request
        // and answers it itself.
        activity.findViewById(R.id.compose_attach_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The picker is identified by its action alone.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Robolectric's MimeTypeMap starts with no mappings, so txt is mapped to text/plain for
        // the app to find the picked file's type.
        org.robolectric.Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        // The file is written into the app's files directory and returned as a file-scheme Uri, as
        // if the user had picked it.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "minutes.txt");
        java.nio.file.Files.write(file.toPath(), "minutes of the meeting".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // receiveResult delivers RESULT_OK to the activity with the picked file as the result's
        // data.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));

        // The upload shows as a PUT under /s3/ carrying the file's bytes, and the send as a POST
        // of type MMS_V2 naming the file. Each is polled on its own, so their order is not
        // asserted.
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT /s3/") && r.toString().contains("minutes of the meeting")));
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("POST") && r.toString().contains("MMS_V2")
                && r.toString().contains("minutes.txt")));
        controller.pause().stop().destroy();
    }

    @Test
    public void aPictureReceivedInTheThreadIsFetchedAndATapShowsItFullScreen() throws Exception {
        // the sender's client put the picture and its thumbnail in the attachments storage, then sent it
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 64×48 bitmap compressed to PNG gives real image bytes the app can decode; PNG
        // compression ignores the quality value 90.
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 90, png);
        // The same bytes serve as original and thumbnail, under keys built from the attachment id
        // pic1 that the fetch below requests.
        server.store.map("messaging.files").put("attachments/pic1/original", png.toByteArray());
        server.store.map("messaging.files").put("attachments/pic1/thumbnail", png.toByteArray());
        // content_size is png.size(), the real byte count of what the storage returns.
        otherClient("POST", "/messages/9/users/+15550100999/messages", "{\"toDisplayName\":\"" + MessagingManager.getInstance().getAccountNumber()
                + "\",\"body\":\"\",\"messageType\":\"MMS_V2\",\"sendType\":\"OFF_NET\",\"attachment_details\":[{\"attachment_id\":\"pic1\","
                + "\"attachment_name\":\"beach.png\",\"mime_type\":\"image/png\",\"content_size\":" + png.size() + "}]}");
        // The thread is opened only once the picture message is stored locally.
        until(() -> MessagingManager.getInstance().getUnreadMessageIds("+15550100999").size() == 1);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination("+15550100999"), host);
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InConversationActivity.class).putExtra("EXTRA_CONVERSATION_DESTINATION", destination)).setup();
        InConversationActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.thread_list);
        until("shown", () -> shownPicture(list) != null);
        // shown, the picture is fetched whole (the download policy's default is automatic) and kept on the device
        String id = ((com.google.gson.JsonObject) server.store.list("messaging.messages").stream().filter(m -> m.toString().contains("pic1"))
                .findFirst().get()).get("messageId").getAsString();
        // Both the GET of the original and the local stored flag must hold, so a request that
        // never wrote the file to the device does not pass.
        until("fetched", () -> server.requests().stream().anyMatch(r -> r.toString().startsWith("GET /s3/attachments/pic1/original"))
                && app.messaging.MessagingUtils.getContactByNumber(id).getAttachment().isExistsOnStorage());

        // a tap while the row still draws the picture as downloading does nothing; the user taps again once it is drawn fetched
        Intent[] viewer = new Intent[1];
        // shownPicture is called afresh on each poll, since the row's view may be replaced when it
        // is redrawn as fetched; each poll taps once and pops at most one started intent.
        until("viewer", () -> { shownPicture(list).performClick(); return (viewer[0] = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null; });
        assertEquals(com.solvidor.timetocall.messaging.attachments.PictureViewActivity.class.getName(), viewer[0].getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void aReceivedFileFetchedFromItsLongPressSheetOpensFromIt() throws Exception {
        // The text is 22 bytes in UTF-8, matching content_size in the posted attachment details.
        server.store.map("messaging.files").put("attachments/doc1/original", "minutes of the meeting".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        otherClient("POST", "/messages/9/users/+15550100998/messages", "{\"toDisplayName\":\"" + MessagingManager.getInstance().getAccountNumber()
                + "\",\"body\":\"\",\"messageType\":\"MMS_V2\",\"sendType\":\"OFF_NET\",\"attachment_details\":[{\"attachment_id\":\"doc1\","
                + "\"attachment_name\":\"minutes.txt\",\"mime_type\":\"text/plain\",\"content_size\":22}]}");
        until(() -> MessagingManager.getInstance().getUnreadMessageIds("+15550100998").size() == 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination("+15550100998"), host);
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InConversationActivity.class).putExtra("EXTRA_CONVERSATION_DESTINATION", destination)).setup();
        // The id comes from the first stored message whose JSON mentions doc1, read before the
        // sheet is used.
        String id = ((com.google.gson.JsonObject) server.store.list("messaging.messages").stream().filter(m -> m.toString().contains("doc1"))
                .findFirst().get()).get("messageId").getAsString();

        sheetOf(controller.get()).findViewById(R.id.copy_cell).performClick(); // Save: the file is fetched
        // The next sheetOf long-presses again, so a new sheet is built from the fetched state.
        until("fetched", () -> app.messaging.MessagingUtils.getContactByNumber(id).getAttachment().isExistsOnStorage());
        sheetOf(controller.get()).findViewById(R.id.copy_cell).performClick(); // Open With: the device has no viewer for it
        // The device has nothing to open text/plain here, so the toast the app shows in that case
        // is expected.
        assertEquals("No app found to open this file", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /** Long-presses the thread's one row; the sheet it opens. */
    private static android.view.View sheetOf(InConversationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.thread_list);
        android.view.View[] cell = new android.view.View[1];
        until("shown", () -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Takes the last child; in the tests that use this it is the only row, and with
            // several rows it would be the bottom one shown.
            return list.getChildCount() > 0 && (cell[0] = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.in_conversation_cell_container)) != null;
        });
        // A long-press on the cell container opens the sheet; idling the main looper lets its
        // fragment commit before the lookup by tag.
        cell[0].performLongClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The dialog window's decor view is returned so the sheet's cells can be found by id.
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog")).getDialog().getWindow().getDecorView();
    }

    private static android.view.View shownPicture(RecyclerView list) {
        // Laid out at screen size so rows become child views.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View picture = list.getChildAt(i).findViewById(R.id.in_conversation_image_attachment_container);
            // Returns the first row whose image container is visible; the visibility check skips
            // rows where the container is present but hidden.
            if (picture != null && picture.getVisibility() == android.view.View.VISIBLE) {
                return picture;
            }
        }
        return null;
    }

    @Test
    public void aColleagueTypingInTheOpenThreadIsShownUnderItsTitle() throws Exception {
        until(() -> lookup.ContactLookup.getInstance().findContact("102") != null); // Avery Stone, from the directory
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination("102"), host);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InConversationActivity.class)
                .putExtra("EXTRA_CONVERSATION_DESTINATION", destination);
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class, intent).setup();
        TextView subtitle = controller.get().findViewById(R.id.subtitle);
        // The subtitle must not already read typing…, so the later wait shows a change caused by
        // the event.
        assertEquals(false, "typing…".contentEquals(subtitle.getText()));

        // Avery's app tells the server he is typing; the server's bus event reaches this app
        com.solvidor.messaging.netwotk.typing.TypingUpdateBody typing = new com.solvidor.messaging.netwotk.typing.TypingUpdateBody();
        // fromDisplayName is the same 102 the thread was opened with.
        typing.fromDisplayName = "102";
        typing.toUserKey = "101";
        typing.trackId = "t-typing";
        typing.isTyping = true;
        // The event is sent synchronously through the app's network service; the subtitle can only
        // change once it comes back from the server.
        com.solvidor.messaging.netwotk.MessagingNetworkService.getUCaaSNetworkService().sendTyping("bearer t", "102", typing).execute();

        // The wait ends when the subtitle text equals typing…, ellipsis character included.
        until(() -> "typing…".contentEquals(subtitle.getText()));
        controller.pause().stop().destroy();
    }
}
