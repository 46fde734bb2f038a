/*
 * Drives the messaging layer end to end against the server from JobTestBase after a real sign-in.
 * Messages are injected through the app's own network service or through a second client. The
 * tests then poll with until() while the app's threads pull the messages into the local store, and
 * read the conversation headers back through latest(). The checks cover arrival, unread count,
 * notification and tap target, a business-inbox text, deletion, group creation from its screen,
 * muting and a per-country length limit.
 */
package com.solvidor.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvidor.messaging.commands.ConversationsHeadersCommand;
import com.solvidor.messaging.netwotk.MessageBody;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.timetocall.JobTestBase;

import static org.robolectric.Shadows.shadowOf;

import com.solvidor.timetocall.messaging.groups.GroupMessageChooseContactsActivityForCreatingNewGroup;
import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import messages.ConversationInfo;

/**
 * The messaging jobs as the app runs them after sign-in: a message another user sends reaches the list through
 * the bus event the server publishes for it, and its notification's tap opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest extends JobTestBase
{
    private static final String OTHER = "+15550100999";

    @Before
    public void signedIn()
    {
        // Every test needs the account signed in and messaging initialised, because the headers,
        // account number and network calls below depend on them.
        signInToMessaging();
    }

    /**
     * Scans the conversation headers for the row whose other party matches and wraps it, or
     * returns null, which callers poll on. Try-with-resources closes the cursor, also on the early
     * return.
     */
    private static ConversationInfo latest(String otherNumber)
    {
        try (MessagesApi.MessageDetailsCursor c = MessagingManager.getInstance().fetchConversationsHeaders(
                new ConversationsHeadersCommand.Builder().withMode(3).build()))
        {
            while (c.moveToNext())
            {
                if (otherNumber.equals(c.getSolvidorId()))
                {
                    return new ConversationInfo(c);
                }
            }
        }
        return null;
    }

    @Test
    public void aMessageFromAnotherUserArrivesThroughTheBusAndIsNotifiedAndTheNotificationsTapOpensItsConversation() throws Exception
    {
        // The account number is the recipient, so the message reads as inbound from OTHER.
        String me = MessagingManager.getInstance().getAccountNumber();
        android.app.Application application = RuntimeEnvironment.getApplication();
        // a tap is ignored until the user has answered her security question (the sign-in found none): she answers it
        com.solvidor.timetocall.login.CompleteYourProfileActivity profile = launch(com.solvidor.timetocall.login.CompleteYourProfileActivity.class, null);
        ((android.widget.EditText) profile.findViewById(com.vocalocity.Administration.R.id.answer)).setText("Blue");
        org.robolectric.Shadows.shadowOf(profile).clickMenuItem(com.vocalocity.Administration.R.id.done_security_question_button);
        // Waits until the profile screen no longer needs to show, since until then a notification
        // tap would be ignored.
        until(() -> !com.solvidor.timetocall.login.CompleteYourProfileActivity.shouldShow());
        // execute() runs the request synchronously, but the message reaches the list later through
        // the server's event, so the next step polls.
        MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", OTHER,
                new MessageBody(OTHER, me, "hi from the other side", eMessageType.SMS.name(), NetworkType2.Offnet.getType(), null, "t-in",
                        null, null, new ExtrasData[0]), "1").execute();

        until(() -> latest(OTHER) != null);
        ConversationInfo received = latest(OTHER);
        assertEquals("hi from the other side", received.getText());
        assertTrue(received.isIncoming());
        // Exactly one unread id shows that the message was stored once.
        assertEquals(1, MessagingManager.getInstance().getUnreadMessageIds(OTHER).size());

        android.app.NotificationManager manager = application.getSystemService(android.app.NotificationManager.class);
        // The notification is matched by its text, since other notifications may already be
        // posted.
        until(() -> org.robolectric.Shadows.shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                "hi from the other side".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))));

        // Drains the queue of started activities, so the next one read is the result of the tap.
        while (org.robolectric.Shadows.shadowOf(application).getNextStartedActivity() != null) { } // the screens opened before the tap
        org.robolectric.Shadows.shadowOf(manager).getAllNotifications().stream().filter(n -> "hi from the other side".equals(
                String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))).findFirst().get().contentIntent.send();
        // Runs what the pending intent posted to the main looper before the started activity is
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(application).getNextStartedActivity();
        assertEquals(com.solvidor.timetocall.messaging.inconversation.InConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The destination extra must carry the sender's number as its address.
        assertEquals(OTHER, ((app.messaging.ConversationDestination) opened.getSerializableExtra("EXTRA_CONVERSATION_DESTINATION")).getAddress());
    }

    @Test
    public void aTextToABusinessInboxAfterSignInArrivesThroughTheBusAsTheInboxesSharedText() throws Exception
    {
        until(() -> !MessagingManager.getInstance().getAccountData().getAccountServiceId().isEmpty()); // the account's details are in
        // Registers an inbox named Sales for the number the other client writes to, and the
        // finally block removes it so later tests do not see it.
        server.store.map("messaging.autoAttendants").put("3001",
                "[{\"auto_attendant_id\":\"aa7\",\"auto_attendant_name\":\"Sales\",\"dids\":[\"+15550100200\"]}]");
        try
        {
            // The other client posts as a different user, so the text can only arrive through the
            // server's event.
            otherClient("POST", "/messages/9/users/+15550100888/messages",
                    "{\"toDisplayName\":\"+15550100200\",\"body\":\"Sales lead for you\",\"messageType\":\"SMS\",\"sendType\":\"OFF_NET\"}");

            until(() -> latest("+15550100888") != null);
            assertEquals("Sales lead for you", latest("+15550100888").getText());
            // The text was sent as SMS, so SHR_SMS is what marks it as the inbox's shared text.
            assertEquals(eMessageType.SHR_SMS, latest("+15550100888").getMessageType());
        }
        finally
        {
            server.store.map("messaging.autoAttendants").remove("3001");
        }
    }

    @Test
    public void aDeletedConversationLeavesTheListAndTheServerIsTold() throws Exception
    {
        String me = MessagingManager.getInstance().getAccountNumber();
        MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", "+15550100444",
                new MessageBody("+15550100444", me, "call me back", eMessageType.SMS.name(), NetworkType2.Offnet.getType(), null, "t-del",
                        null, null, new ExtrasData[0]), "1").execute();
        until(() -> latest("+15550100444") != null);

        // Deletes by the conversation id taken from the header just found.
        MessagingManager.getInstance().deleteMessages(
                new com.solvidor.messaging.commands.DeleteMessagesByConversationIdCommand(latest("+15550100444").getConversationId()));

        until(() -> latest("+15550100444") == null);
        // Waits for a PUT whose body carries "DELETE", separately from the local removal checked
        // above.
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT") && r.toString().contains("\"DELETE\"")));
    }

    @Test
    public void aGroupCreatedOnTheNewGroupScreenIsStoredByTheServerAndItsThreadOpens()
    {
        GroupMessageChooseContactsActivityForCreatingNewGroup screen = launch(GroupMessageChooseContactsActivityForCreatingNewGroup.class, null);
        ((android.widget.EditText) screen.findViewById(R.id.activity_group_group_name_edt)).setText("Lunch crew");
        screen.findViewById(R.id.group_action_button).performClick();

        until(screen::isFinishing);
        assertEquals(100, shadowOf(screen).getResultCode());
        assertEquals(InConversationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A request to /groups that carries the name shows the group reached the server.
        assertTrue(server.requests().stream().anyMatch(r -> r.toString().contains("/groups") && r.toString().contains("Lunch crew")));
    }

    @Test
    public void aConversationMutedForAnHourReachesTheServerAndStaysMutedUntilUnmuted() throws Exception
    {
        String me = MessagingManager.getInstance().getAccountNumber();
        MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", "+15550100555",
                new MessageBody("+15550100555", me, "mute me", eMessageType.SMS.name(), NetworkType2.Offnet.getType(), null, "t-mute",
                        null, null, new ExtrasData[0]), "1").execute();
        until(() -> latest("+15550100555") != null);
        String conversationId = latest("+15550100555").getConversationId();
        until("first contacts sync", () -> com.solvidor.contacts.SyncContactsManager.getInstance().isFirstSyncCompleted());
        launch(com.solvidor.timetocall.navigation.activities.MainNavigationActivity.class, null); // the app comes into sight: it refreshes its conversations
        // Waits until the conversation has a server id, which the refresh triggered by the main
        // screen brings.
        until(() -> MessagingManager.getRepositoryOf(MessagingManager.getInstance()).getConversationServerId(conversationId) != null);

        // Mute state is read per conversation id, and it starts unmuted.
        messages2.ConversationMute mute = new messages2.ConversationMute(conversationId);
        assertFalse(mute.isMuted());
        mute.mute(com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration.PT1H);
        // isMuted is already true when mute returns, before the server request is seen.
        assertTrue(mute.isMuted());
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT") && r.toString().contains("/mute")
                && r.toString().contains("PT1H")));

        // UNMUTE clears the state and reaches the server as a DELETE on the mute path rather than
        // a PUT.
        mute.mute(com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration.UNMUTE);
        assertFalse(mute.isMuted());
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("DELETE") && r.toString().contains("/mute")));
    }

    @Test
    public void aTextToACanadianNumberHasTheCanadianLengthLimit()
    {
        // The limit is looked up from the number alone, without any message being sent; for this
        // number, Canadian per the test name, it is 140.
        assertEquals(140, MessagingManager.getRepositoryOf(MessagingManager.getInstance()).getMessageLengthLimit("+14165550123"));
    }
}
