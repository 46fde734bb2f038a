/*
 * Runnable that announces a finished message sync twice with one MessagesSyncCompleteNotification.
 * It posts first on the app's Otto bus, then sends a LocalBroadcastManager intent with action
 * ACTION_MESSAGING_EVT_NEW_MESSAGE. The counts are fixed at construction and reused on every run.
 */
package messaging.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.messaging.notifications.MessagesSyncCompleteNotification;

public class MessagesSyncCompleteBroadcaster implements Runnable {

    private final int personalCount;
    private final int sharedCount;
    private final int totalCount;
    private final Context appContext;

    public MessagesSyncCompleteBroadcaster(Context context, int total, int personal, int shared) {
        // Keeps only the application context, so the context passed in is not held by this
        // runnable.
        appContext = context.getApplicationContext();
        personalCount = personal;
        sharedCount = shared;
        totalCount = total;
    }

    @Override
    public void run() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,
                "MessagesManager:run() notifying sync completed. Total: " + totalCount +
                ", Personal: " + personalCount + ", Shared: " + sharedCount);
        MessagesSyncCompleteNotification payload = new MessagesSyncCompleteNotification(totalCount, personalCount, sharedCount);

        // notify internally
        AppSingleton.getInstance().getBus().post(payload);

        // notify external
        broadcastSyncComplete(payload);
    }

    private void broadcastSyncComplete(MessagesSyncCompleteNotification payload) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,
                "MessagesManager:sendSyncCompleteBroadcast() invoked. Notification: " + payload);

        // Receivers read the payload from the extra key EXTRA_NEW_MESSAGES_PAYLOAD. putParcelable
        // requires the notification to be Parcelable.
        Bundle data = new Bundle();
        data.putParcelable("EXTRA_NEW_MESSAGES_PAYLOAD", payload);

        Intent intent = new Intent("ACTION_MESSAGING_EVT_NEW_MESSAGE");
        intent.putExtras(data);

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(appContext);
        bm.sendBroadcast(intent);
    }
}
