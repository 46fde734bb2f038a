/*
 * Drives a group thread's message long-press sheet end to end against the test server. The setup
 * signs in, waits for the directory sync, creates a two-member group, finds its row in the
 * conversation headers and opens InConversationActivity on it, then sends one text. Each test
 * long-presses that text's row, picks a sheet action, and checks the clipboard, the compose bar,
 * or the requests and stored messages recorded by server. serverIdOf maps a text to the id the
 * server stored it under, and forwardedToAvery counts forwarded copies, so most assertions read
 * the server's state.
 */
package com.solvidor.timetocall.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.commands.ConversationsHeadersCommand;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;
import com.vocalocity.Administration.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.events.AppSingleton;
import com.solvidor.contacts.SyncContactsManager;
import com.squareup.otto.Subscribe;

import app.messaging.ConversationDestination;
import app.messaging.MessagingUtils;

/**
 * A message's long press in a group thread opens its sheet: Copy puts the text on the clipboard,
 * Reply quotes it above the compose bar and the next text goes out as a reply to it, Forward opens
 * the forward screen, where the text is sent to a chosen colleague marked as forwarded; Delete for me tells the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLongPressJobsTest extends JobTestBase
{
    private ActivityController<InConversationActivity> controller;
    private InConversationActivity thread;

    @After
    public void closeTheThread()
    {
        controller.pause().stop().destroy(); // its loaders stop listening to the app's bus
    }

    @Before
    public void openAGroupThreadWithAText() throws Exception
    {
        signInToMessaging();
        // The subscriber is registered before sync() is called, so the finish event can't be
        // posted before anyone listens. One countDown releases the latch, and if no finish event
        // arrives within 20 seconds the await returns false and assertTrue fails the setup.
        SyncDone directory = new SyncDone();
        AppSingleton.getInstance().getBus().register(directory);
        SyncContactsManager.getInstance().sync(); // the company directory, as the app syncs it after sign-in
        assertTrue(directory.latch.await(20, TimeUnit.SECONDS));
        AppSingleton.getInstance().getBus().unregister(directory);
        // The finish event alone is not taken as the end: the wait also needs isSyncInProgress to
        // turn false before the group is created.
        until(() -> !SyncContactsManager.getInstance().isSyncInProgress());
        List<GroupResponse> created = new ArrayList<>();
        // Member 102 joins as MEMBER and 101 as OWNER. The callback only collects the response, so
        // the next line waits for it before reading the group id.
        MessagingManager.getMessagingApi().createGroup("Lunch crew", "", new GroupMember[] {
                        new GroupMember("102", GroupRole.MEMBER), new GroupMember("101", GroupRole.OWNER)},
                null, null, (response, code, hasPicture) -> created.add(response));
        until(() -> !created.isEmpty());
        String groupId = created.get(0).getGroupId();
        ConversationDestination[] destination = new ConversationDestination[1];
        // The row is taken only once the headers list the group's id and getGroup also knows the
        // group. One-element arrays hold the values the lambdas fill in, because a lambda can
        // capture only effectively final locals.
        until(() -> {
            try (MessagesApi.MessageDetailsCursor c = MessagingManager.getInstance().fetchConversationsHeaders(
                    new ConversationsHeadersCommand.Builder().withMode(3).build()))
            {
                while (c.moveToNext())
                {
                    if (groupId.equals(c.getSolvidorId()) && MessagingManager.getMessagingApi().getGroup(groupId) != null)
                    {
                        destination[0] = new ConversationDestination(c, c.getMessageSubtitle()); // as the Chats list opens it
                        return true;
                    }
                }
            }
            return false;
        });
        // setup() runs create, start and resume, so the thread's views exist when send() looks
        // them up.
        controller = Robolectric.buildActivity(InConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InConversationActivity.class).putExtra("EXTRA_CONVERSATION_DESTINATION", destination[0])).setup();
        thread = controller.get();
        send("Hello team");
    }

    /**
     * Types the text into the compose field and clicks send. It returns only after the server has
     * recorded a POST whose body carries the text in quotes, so later lookups by text find the
     * stored message.
     */
    private void send(String text)
    {
        ((EditText) thread.findViewById(R.id.compose_text)).setText(text);
        thread.findViewById(R.id.compose_send_button).performClick();
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("POST") && r.toString().contains("\"" + text + "\"")));
    }

    /** Long-presses the thread's row with that text; the sheet it opens. */
    private View longPress(String text)
    {
        // RecyclerView creates its rows only during layout, and no real screen lays it out here.
        // Each check therefore measures and lays the list out at 1080 by 1920 before scanning its
        // children.
        RecyclerView list = thread.findViewById(R.id.thread_list);
        View[] row = new View[1];
        until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++)
            {
                TextView shown = list.getChildAt(i).findViewById(R.id.in_conversation_message_text);
                // A row qualifies when its message text is visible, equals the text exactly, and
                // MessagingUtils.getContactByNumber finds the server id that serverIdOf gives for
                // it. Until all of these hold, the check returns false and is repeated.
                if (shown != null && shown.getVisibility() == View.VISIBLE && text.contentEquals(shown.getText())
                        && MessagingUtils.getContactByNumber(serverIdOf(text)) != null)
                {
                    row[0] = shown;
                    return true;
                }
            }
            return false;
        });
        // performLongClick returns true only when a listener handled it. Idling the main looper
        // then runs the fragment transaction that shows the sheet, so the sheet can be looked up
        // by its tag.
        assertTrue(row[0].performLongClick());
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) thread.getSupportFragmentManager().findFragmentByTag("message_dialog");
        // reply_cell is one of the sheet's cells. Its root view is the dialog's whole tree, in
        // which callers find copy_cell, delete_cell or forward_cell.
        return sheet.getDialog().findViewById(R.id.reply_cell).getRootView();
    }

    private static String serverIdOf(String text)
    {
        String last = null; // each test of the class sends its own
        // Scans every stored message and keeps the id of the last one whose body equals the text,
        // so a text sent twice resolves to its later copy. Returns null when no stored message
        // matches.
        for (Object o : server.store.list("messaging.messages"))
        {
            JsonObject m = (JsonObject) o;
            if (m.has("body") && text.equals(m.get("body").getAsString()))
            {
                last = m.get("messageId").getAsString();
            }
        }
        return last;
    }

    @Test
    public void copyPutsTheTextOnTheClipboard()
    {
        // The Copy cell must place the text as the first item of the primary clip on the
        // application's clipboard.
        longPress("Hello team").findViewById(R.id.copy_cell).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello team", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void replySendsTheNextTextAsAReplyToTheMessage()
    {
        // After Reply, the quote container above the compose bar must show the pressed message's
        // text.
        longPress("Hello team").findViewById(R.id.reply_cell).performClick();
        View quote = thread.findViewById(R.id.reply_message_container);
        assertEquals(View.VISIBLE, quote.getVisibility());
        assertEquals("Hello team", ((TextView) quote.findViewById(R.id.messaging_long_press_text)).getText().toString());

        // The reply goes through the same send() path. Its request must name the pressed message's
        // server id under replied_message_id, and the quote is hidden again once the reply is
        // sent.
        send("Got it");
        String replyTo = serverIdOf("Hello team");
        assertTrue(server.requests().stream().anyMatch(r -> r.toString().contains("\"Got it\"")
                && r.toString().contains("\"replied_message_id\":\"" + replyTo + "\"")));
        assertEquals(View.GONE, quote.getVisibility());
    }

    @Test
    public void deleteForMeTellsTheServerTheMessageIsDeleted()
    {
        // Delete opens a confirmation dialog. Idling the main looper shows it, so getLatestDialog
        // can return it.
        longPress("Hello team").findViewById(R.id.delete_cell).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.messaging_delete_for_me_button).performClick();
        String deleted = serverIdOf("Hello team");
        // The request is matched on an exact JSON fragment, so messageId must come directly before
        // userStatus in the body.
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT")
                && r.toString().contains("\"messageId\":\"" + deleted + "\",\"userStatus\":\"DELETE\"")));
    }

    @Test
    public void deleteForEveryoneIsOfferedOnTheUsersOwnTextAndTheServerDeletesItForAll()
    {
        longPress("Hello team").findViewById(R.id.delete_cell).performClick();
        ShadowLooper.idleMainLooper();
        // The pressed text is the user's own, which is the case where the delete-for-all button
        // must be visible.
        View forAll = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.messaging_delete_for_all_button);
        assertEquals(View.VISIBLE, forAll.getVisibility());
        forAll.performClick();
        String deleted = serverIdOf("Hello team");
        // The body is the same as for delete for me; only applyStatusForAll=true in the request
        // line tells the two apart.
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT") && r.toString().contains("applyStatusForAll=true")
                && r.toString().contains("\"messageId\":\"" + deleted + "\",\"userStatus\":\"DELETE\"")));
        until("dropped from the store on the server's answer", () -> MessagingUtils.getContactByNumber(deleted) == null);
        // the server tells every party, the sender too, on the bus: the app syncs and the open thread reloads
        RecyclerView list = thread.findViewById(R.id.thread_list);
        // Each check re-lays the list, as longPress does. It passes once rowWithText finds no
        // clickable row containing the text.
        until("gone from the open thread", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return rowWithText(list, "Hello team") == null;
        });
    }

    @Test
    public void forwardSendsTheTextToTheChosenColleagueAsForwardedAndAgainIntoTheSameChat()
    {
        // The first forward goes to contact 102, found through search. The wait below lets that
        // new chat reach the headers before the second forward.
        forwardToAvery();
        // Once the chat with Avery is listed, the forward screen offers it among the recent chats.
        until(() -> {
            try (MessagesApi.MessageDetailsCursor c = MessagingManager.getInstance().fetchConversationsHeaders(
                    new ConversationsHeadersCommand.Builder().withMode(3).build()))
            {
                while (c.moveToNext())
                {
                    if ("102".equals(c.getSolvidorId()))
                    {
                        return true;
                    }
                }
            }
            return false;
        });
        // Counts are cumulative, so after this second forward two forwarded copies must be stored
        // for 102.
        forwardToAvery();
        until(() -> forwardedToAvery() == 2);
    }

    @Test
    public void theForwardScreenStartedWithoutItsMessageCloses()
    {
        // The intent carries no extras, and create() alone is enough for the screen to decide to
        // finish.
        ActivityController<CreateForwardActivity> forward = Robolectric.buildActivity(CreateForwardActivity.class,
                new Intent(thread, CreateForwardActivity.class)).create();
        assertTrue(forward.get().isFinishing());
        forward.destroy();
    }

    private void forwardToAvery()
    {
        // Taking the count before this forward lets the helper work both on a first forward and on
        // a repeat.
        int before = forwardedToAvery();
        longPress("Hello team").findViewById(R.id.forward_cell).performClick();
        ShadowLooper.idleMainLooper();
        // The sheet's Forward starts the forward screen with an intent. The test takes that intent
        // and launches the screen from it.
        Intent forward = shadowOf(thread).getNextStartedActivity();
        assertEquals(CreateForwardActivity.class.getName(), forward.getComponent().getClassName());

        CreateForwardActivity screen = launch(CreateForwardActivity.class, forward);
        assertEquals("Hello team", ((TextView) screen.findViewById(R.id.messaging_long_press_text_with_scroll)).getText().toString());
        ((EditText) screen.findViewById(R.id.contacts_search_container_search_for_contacts)).setText("Avery");
        View[] avery = new View[1];
        until(() -> (avery[0] = rowWithText(screen.findViewById(R.id.contacts_search_container_frag_recycler), "Avery Stone")) != null);
        avery[0].performClick();
        screen.findViewById(R.id.messaging_forward_send_btn).performClick();

        // Send must store exactly one more forwarded copy and close the forward screen.
        until(() -> forwardedToAvery() == before + 1);
        assertTrue(screen.isFinishing());
    }

    /** The messages the server keeps in the chat with Avery (102) that went out as forwarded "Hello team". */
    private static int forwardedToAvery()
    {
        // Matching runs on Gson's compact JSON text of each stored message. All three fragments
        // must appear exactly, with no spaces around the colons: recipient 102, the body, and
        // is_forwarded true.
        int n = 0;
        for (Object o : server.store.list("messaging.messages"))
        {
            JsonObject m = (JsonObject) o;
            if (m.toString().contains("\"to\":\"102\"") && m.toString().contains("\"body\":\"Hello team\"")
                    && m.toString().contains("\"is_forwarded\":true"))
            {
                n++;
            }
        }
        return n;
    }

    /**
     * Otto calls onFinish for each ContactSyncFinish posted while this object is registered; the
     * latch opens on the first one.
     */
    public static class SyncDone
    {
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void onFinish(SyncContactsManager.ContactSyncFinish event)
        {
            latch.countDown();
        }
    }

    /** The clickable list row under that shown text (the contacts list loads on a loader thread). */
    private static View rowWithText(View root, String text)
    {
        // Lays the root out at 1080 by 1920 so that list rows exist. It then collects the views
        // whose text contains the given text, case-insensitively, as findViewsWithText matches.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : out)
        {
            // Walks from each match up through its parents to the first view with a click
            // listener. The first match that has such an ancestor wins, and null means no match
            // has one.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            {
                if (p.hasOnClickListeners())
                {
                    return p;
                }
            }
        }
        return null;
    }
}
