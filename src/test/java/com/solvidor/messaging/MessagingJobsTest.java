package com.solvidor.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvidor.messaging.commands.ConversationsHeadersCommand;
import com.solvidor.messaging.netwotk.MessageBody;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.squareup.otto.Subscribe;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import account.AccountManager;
import app.account.InfrastructureManager;
import app.account2.UserAccount;
import app.events.AppSingleton;
import app.network.RetrofitFactory;
import bus.BusManager;
import messages.ConversationInfo;
import messages2.Message2;
import stubserver.ShellHandlers;
import stubserver.StubServer;

/**
 * The messaging jobs as the app runs them after sign-in: a text sent from a conversation is stored,
 * uploaded to the server and listed as sent; a message another user sends reaches the list through
 * the bus event the server publishes for it (handed to the app's bus manager as a push).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest
{
    private static final String OTHER = "+15550100999";
    private static StubServer server;
    private final List<UserAccount.LoginResultEvent> logins = new ArrayList<>();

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

    @Subscribe
    public void onLoginResult(UserAccount.LoginResultEvent event)
    {
        logins.add(event);
    }

    @Before
    public void signIn()
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AppSingleton.getInstance().getConfig().register(this);
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        await(() -> !logins.isEmpty());
        AppSingleton.getInstance().getConfig().unregister(this);
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        MessagingManager.getInstance().init6(RuntimeEnvironment.getApplication(), 0);
    }

    private static void await(Supplier<Boolean> condition)
    {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.get() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            Thread.onSpinWait();
        }
        assertTrue(condition.get());
    }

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
    public void aSentTextIsStoredUploadedAndListedAsSent()
    {
        String me = MessagingManager.getInstance().getAccountNumber();
        String other = "+15550100333"; // a conversation of its own (a new install syncs the server's earlier ones)
        Message2.builder().setId(-1L).setBody("hello there ").setFrom(me).setTo(other)
                .setNetworkType(NetworkType2.Offnet).setUuid(UUID.randomUUID().toString()).build().send();

        ConversationInfo stored = latest(other);
        assertEquals("hello there", stored.getText());
        assertFalse(stored.isIncoming());

        await(() -> latest(other).getMessageState() == ConversationInfo.MessageState.SENT);
        assertTrue(server.requests().stream().anyMatch(r -> r.toString().contains("POST") && r.toString().contains("hello there")));
        assertEquals(1, MessagingManager.getInstance().getMessageCount(stored.getConversationId()));
    }

    @Test
    public void aMessageFromAnotherUserArrivesThroughTheBusAndIsNotified() throws Exception
    {
        String me = MessagingManager.getInstance().getAccountNumber();
        app.messaging.MessagingNotifications notifications =
                new app.messaging.MessagingNotifications(RuntimeEnvironment.getApplication(), MessagingManager.getInstance());
        try
        {
            MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", OTHER,
                    new MessageBody(OTHER, me, "hi from the other side", eMessageType.SMS.name(), NetworkType2.Offnet.getType(), null, "t-in",
                            null, null, new ExtrasData[0]), "1").execute();
            List<String> events = stubserver.BusSocket.of(server).published();
            BusManager.getInstance().registerPushToken(events.get(events.size() - 1));

            await(() -> latest(OTHER) != null);
            ConversationInfo received = latest(OTHER);
            assertEquals("hi from the other side", received.getText());
            assertTrue(received.isIncoming());
            assertEquals(1, MessagingManager.getInstance().getUnreadMessageIds(OTHER).size());

            android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
            await(() -> org.robolectric.Shadows.shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                    "hi from the other side".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))));
        }
        finally
        {
            notifications.destroy();
        }
    }

    @Test
    public void aDeletedConversationLeavesTheListAndTheServerIsTold() throws Exception
    {
        String me = MessagingManager.getInstance().getAccountNumber();
        MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", "+15550100444",
                new MessageBody("+15550100444", me, "call me back", eMessageType.SMS.name(), NetworkType2.Offnet.getType(), null, "t-del",
                        null, null, new ExtrasData[0]), "1").execute();
        List<String> events = stubserver.BusSocket.of(server).published();
        BusManager.getInstance().registerPushToken(events.get(events.size() - 1));
        await(() -> latest("+15550100444") != null);

        MessagingManager.getInstance().deleteMessages(
                new com.solvidor.messaging.commands.DeleteMessagesByConversationIdCommand(latest("+15550100444").getConversationId()));

        await(() -> latest("+15550100444") == null);
        await(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT") && r.toString().contains("\"DELETE\"")));
    }

    @Test
    public void aGroupCreatedIsStoredByTheServerAndAnsweredOnTheMainThread()
    {
        List<Boolean> onMain = new ArrayList<>();
        List<com.solvidor.messaging.netwotk.group.response.GroupResponse> created = new ArrayList<>();
        MessagingManager.getMessagingApi().createGroup3("Lunch crew", "", new com.solvidor.messaging.netwotk.group.request.GroupMember[]{
                        new com.solvidor.messaging.netwotk.group.request.GroupMember("102", GroupRole.MEMBER)},
                null, null, (response, code, hasPicture) -> {
                    onMain.add(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
                    created.add(code == 201 ? response : null);
                });

        await(() -> !created.isEmpty());
        assertTrue(onMain.get(0));
        assertEquals("Lunch crew", created.get(0).getName());
        assertTrue(server.requests().stream().anyMatch(r -> r.toString().contains("/groups") && r.toString().contains("Lunch crew")));
    }

    @Test
    public void aConversationMutedForAnHourReachesTheServerAndStaysMutedUntilUnmuted() throws Exception
    {
        String me = MessagingManager.getInstance().getAccountNumber();
        MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", "+15550100555",
                new MessageBody("+15550100555", me, "mute me", eMessageType.SMS.name(), NetworkType2.Offnet.getType(), null, "t-mute",
                        null, null, new ExtrasData[0]), "1").execute();
        List<String> events = stubserver.BusSocket.of(server).published();
        BusManager.getInstance().registerPushToken(events.get(events.size() - 1));
        await(() -> latest("+15550100555") != null);
        String conversationId = latest("+15550100555").getConversationId();
        // the conversations' server ids and mutes come with the refresh the app runs after a sync
        MessagingManager.getInstance().storeMessage(new app.messaging.DisplayNameResolver());
        MessagingManager.getInstance().setConversationBinding(conversationId);
        await(() -> MessagingManager.getRepositoryOf(MessagingManager.getInstance()).getConversationServerId(conversationId) != null);

        messages2.ConversationMute mute = new messages2.ConversationMute(conversationId);
        assertFalse(mute.isMuted());
        mute.mute(com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration.PT1H);
        assertTrue(mute.isMuted());
        await(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT") && r.toString().contains("/mute")
                && r.toString().contains("PT1H")));

        mute.mute(com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration.UNMUTE);
        assertFalse(mute.isMuted());
        await(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("DELETE") && r.toString().contains("/mute")));
    }
}
