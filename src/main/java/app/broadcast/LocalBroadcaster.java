package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvidor.infrastructure.bus.message.BusMessage;

/**
 * Hands bus messages on inside the process: a receiver registers under a tag (the bus service it
 * listens to, e.g. "MESSAGES") and gets each message of that service as the "MESSAGE" extra.
 */
public class LocalBroadcaster {

    public static final String EXTRA_MESSAGE = "MESSAGE";

    private final Context context;

    public LocalBroadcaster(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(String tag, BroadcastReceiver receiver, Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action(tag)));
    }

    public void unregister(BroadcastReceiver receiver, Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Sends the message to the receivers registered under its service. Receivers run on the main thread.
     */
    public void post(BusMessage message) {
        Intent intent = new Intent(action(message.getService()));
        intent.putExtra(EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static String action(String tag) {
        return "app.broadcast.BUS_" + tag;
    }
}
