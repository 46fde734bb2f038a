/*
 * Checks how the bus routes an event from the socket to broadcast receivers. The test points the
 * app's server settings at the test server, signs in, and registers a receiver for MESSAGES
 * through the broadcaster and one for MEETINGS through the notifier. It then connects, publishes a
 * message event on the server socket, and checks which list received it.
 */
package bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.solvidor.infrastructure.bus.message.BusMessage;
import com.solvidor.timetocall.JobTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.network.RetrofitFactory;
import stubserver.BusSocket;
import stubserver.ShellHandlers;

/**
 * The bus as the signed-in app opens it: BusManager registers through the app's server setting,
 * connects the socket, and an event of a service reaches only the receivers registered under it.
 */
@RunWith(RobolectricTestRunner.class)
public class BusManagerTest extends JobTestBase
{
    /**
     * Returns a receiver that adds the BusMessage parceled under MESSAGE in each intent to the
     * given list.
     */
    private static BroadcastReceiver collect(List<BusMessage> into)
    {
        return new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                into.add(intent.getParcelableExtra("MESSAGE"));
            }
        };
    }

    @Test
    public void aBusEventReachesTheReceiversOfItsService()
    {
        // Set before login, because sign-in goes through the RetrofitFactory server settings.
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS, server.baseUrl() + "/");
        RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
        AccountManager.getInstance().getSession().login(ShellHandlers.LOGIN, ShellHandlers.PASSWORD);
        until(() -> AccountManager.getInstance().getSession().isLoggedIn());

        Context context = RuntimeEnvironment.getApplication();
        List<BusMessage> messages = new ArrayList<>();
        List<BusMessage> meetings = new ArrayList<>();
        BusManager bus = BusManager.getInstance();
        bus.getBroadcaster().register("MESSAGES", collect(messages), context);
        bus.getBusNotifier().register("MEETINGS", collect(meetings), context);

        bus.connect();
        BusSocket socket = BusSocket.of(server);
        // The event is published only once the server counts a connection, so that it can reach
        // the app.
        until(() -> socket.connections() > 0);
        JsonObject data = new JsonObject();
        data.addProperty("conversationId", "c1");
        socket.publish("message:new", data);
        until(() -> !messages.isEmpty());

        assertEquals("message:new", messages.get(0).getType());
        assertEquals("c1", messages.get(0).getData().getAsJsonObject().get("conversationId").getAsString());
        // Checked after the messages receiver got its event; an empty meetings list shows the
        // event went only to its own service's receivers.
        assertTrue(meetings.isEmpty());
        // Clears the cache of the shared BusManager instance so the next test does not inherit
        // this state.
        bus.clearCache();
    }
}
