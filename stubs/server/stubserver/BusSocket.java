/*
 * Stand-in for the realtime bus's WebSocket end (the app connects with nv-websocket-client to the url
 * the bus registration answers). One per StubServer, on 127.0.0.1 at a free port; the wire work is
 * Java-WebSocket's (test scope). It answers the client's binary PING with a PONG and publishes bus
 * events ({"type","service","data"}) as binary frames to every open connection.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BusSocket extends WebSocketServer
{
    private static final String PING = "{\"type\":\"PING\"}";
    private static final String PONG = "{\"type\":\"PONG\"}";

    private final CountDownLatch started = new CountDownLatch(1);
    private final List<String> published = Collections.synchronizedList(new ArrayList<>());

    private BusSocket()
    {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** The bus of this server, started on first use. */
    public static BusSocket of(StubServer s)
    {
        synchronized (s.store)
        {
            BusSocket bus = (BusSocket) s.store.map("bus").get("socket");
            if (bus == null)
            {
                bus = new BusSocket();
                bus.start();
                try
                {
                    bus.started.await(10, TimeUnit.SECONDS);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                s.store.map("bus").put("socket", bus);
            }
            return bus;
        }
    }

    public String url(String deviceId)
    {
        return "ws://127.0.0.1:" + getPort() + "/bus/" + deviceId;
    }

    /** Sends an event of the MESSAGES service to every connected client. */
    public void publish(String type, JsonElement data)
    {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("service", "MESSAGES");
        event.add("data", data);
        published.add(event.toString());
        broadcast(event.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Every event published so far. */
    public List<String> published()
    {
        synchronized (published)
        {
            return new ArrayList<>(published);
        }
    }

    public int connections()
    {
        return getConnections().size();
    }

    @Override
    public void onStart()
    {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake)
    {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote)
    {
    }

    @Override
    public void onMessage(WebSocket conn, String message)
    {
        if (PING.equals(message)) conn.send(PONG);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message)
    {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        if (PING.equals(new String(bytes, StandardCharsets.UTF_8)))
        {
            conn.send(PONG.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex)
    {
    }
}
