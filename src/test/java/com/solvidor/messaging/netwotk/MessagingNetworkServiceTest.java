package com.solvidor.messaging.netwotk;

import app.network.RetrofitFactory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvidor.messaging.NetworkType2;
import com.solvidor.timetocall.JobTestBase;

import app.network.RetrofitFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.network.RetrofitFactory;

/**
 * The messaging REST calls as the app builds them (MessagingNetworkService on the server setting),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the app's RetrofitFactory keeps the first Application's settings
public class MessagingNetworkServiceTest extends JobTestBase
{
    @Before
    public void pointedAtServer()
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
    }

    private static MessageBody text(String from, String to, String body)
    {
        return new MessageBody(from, to, body, eMessageType.SMS.name(), NetworkType2.Onnet.getType(), null,
                "track-" + body, null, null, new com.solvidor.messaging.netwotk.extras.ExtrasData[0]);
    }

    private static List<GetMessagesResponse> messagesOf(String user, Long newerThan) throws Exception
    {
        return MessagingNetworkService.getUCaaSNetworkService().getMessages("bearer t", "1", user, newerThan, null,
                "OLDEST_FIRST", null, 200).execute().body();
    }

    @Test
    public void aSentTextIsStoredAndReachesItsReceiverUnread() throws Exception
    {
        SendMessageResponse sent = MessagingNetworkService.getUCaaSNetworkService()
                .sendMessage("bearer t", "100", text("100", "200", "hello"), "1").execute().body();
        assertEquals(eProcessStatus.DELIVERED, sent.getProcessStatus());

        GetMessagesResponse received = messagesOf("200", null).get(0);
        assertEquals(sent.getMessageId(), received.getMessageId());
        assertEquals("hello", received.getBody());
        assertTrue(received.isIncoming());
        assertEquals(GetMessagesResponse.eMessageReadStatus.Unread, received.getUserStatus());
        assertEquals(eMessageType.SMS, received.getMessageType());

        GetMessagesResponse own = messagesOf("100", null).get(0);
        assertFalse(own.isIncoming());
        assertEquals(GetMessagesResponse.eMessageReadStatus.Read, own.getUserStatus());
    }
}
