/*
 * Keeps an NQT session running as a foreground service, using a notification and id taken from the
 * starting intent. NqtSessionsManager starts it through createIntent when a session starts and
 * stops it when the session finishes.
 */
package com.solvidor.calls.nqt;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.solvidor.infrastructure.services.VBSForegroundService;

public class NQTForegroundService extends VBSForegroundService {
    private int notificationId;
    private Notification notification;

    public static Intent createIntent(Context context, Notification notification, int notificationId) {
        Intent intent = new Intent(context, NQTForegroundService.class);
        intent.putExtra("notification_key", notification);
        intent.putExtra("notification_id_key", notificationId);
        return intent;
    }

    @Override
    protected Notification createNotification() {
        return notification;
    }

    @Override
    protected int getNotificationId() {
        return notificationId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "NQTForegroundService:onCreate() invoked.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keys must match those written by createIntent; a missing id extra gives 1234. Both
        // fields are set before super.onStartCommand, so createNotification and getNotificationId
        // already return this intent's values if the base class reads them there.
        notification = intent.getParcelableExtra("notification_key");
        notificationId = intent.getIntExtra("notification_id_key", 1234);
        return super.onStartCommand(intent, flags, startId);
    }
}
