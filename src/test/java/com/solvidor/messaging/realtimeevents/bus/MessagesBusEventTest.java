package com.solvidor.messaging.realtimeevents.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvidor.infrastructure.bus.message.BusMessage;
import com.solvidor.infrastructure.bus.network.BusV3RegistrationType;
import com.solvidor.infrastructure.bus.network.BusV3RegistrationTypeResponse;
import com.solvidor.infrastructure.bus.network.BusV3WebSocketRegistrationType;
import com.solvidor.infrastructure.bus.network.IBusNetworkApi;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.netwotk.MessageBody;
import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.messaging.netwotk.extras.ExtrasData;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bus.websocket.BusConnectionListener;
import app.bus.websocket.BusWebSocketConnectionHandler;
import app.network.RetrofitFactory;

/**
 * The realtime bus as the app opens it: a web-socket registration through the bus API, the app's
 * socket handler connected to the url it answers, and a message another user sends arriving as a
 * MESSAGES event.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the app's RetrofitFactory keeps the first Application's settings
public class MessagesBusEventTest extends JobTestBase
{
    @Test
    public void aMessageSentToTheUserArrivesAsABusEvent() throws Exception
    {
        RetrofitFactory.setEnvironment2(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        BlockingQueue<BusMessage> events = new LinkedBlockingQueue<>();
        BusConnectionListener listener = new BusConnectionListener()
        {
            @Override
            public void reconnect()
            {
            }

            @Override
            public void onMessage(BusMessage busMessage)
            {
                events.add(busMessage);
            }
        };
        BusV3RegistrationTypeResponse registration = RetrofitFactory.getClientWithAuth(RetrofitFactory.Environment2.UCaaS, true)
                .createService(IBusNetworkApi.class)
                .busWebSocketRegister("bearer t", "device1", new BusV3RegistrationType[]{new BusV3WebSocketRegistrationType()})
                .execute().body();
        assertTrue(registration.isValid());
        BusWebSocketConnectionHandler socket = new BusWebSocketConnectionHandler(listener);
        socket.connect(registration);
        try
        {
            MessagingNetworkService.getUCaaSNetworkService().sendMessage("bearer t", "300",
                    new MessageBody("300", "200", "hi", eMessageType.SMS.name(), NetworkType2.Onnet.getType(), null, "t1",
                            null, null, new ExtrasData[0]), "1").execute();

            BusMessage event = events.poll(10, TimeUnit.SECONDS);
            assertEquals("message:new", event.getType());
            assertEquals("MESSAGES", event.getService());
        }
        finally
        {
            socket.disconnect();
        }
    }
}
