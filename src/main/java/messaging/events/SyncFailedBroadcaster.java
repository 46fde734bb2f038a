/*
 * Runnable that sends a local broadcast with action ACTION_MESSAGING_EVT_SYNC_FAILED. It holds
 * only the application context.
 */
package messaging.events;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SyncFailedBroadcaster implements Runnable {

    private final Context appContext;

    public SyncFailedBroadcaster(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        // The intent has no extras, so receivers get only the action.
        Intent intent = new Intent("ACTION_MESSAGING_EVT_SYNC_FAILED");
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(appContext);
        bm.sendBroadcast(intent);
    }
}
