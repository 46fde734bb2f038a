/*
 * Routes a notification broadcast to the handler registered for its NOTIFICATION_TYPE extra. The
 * handler is looked up in the shared NotificationHandlersPool; when one exists, an app open is
 * reported on its channel and then the handler processes the intent. Unknown types are only
 * logged.
 */
package com.solvidor.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import notification.NotificationHandler;
import notification.NotificationHandlersPool;
import app.analytics.OpenAppReporter;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class NotificationsBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
        Logger2 logger = LoggerProvider.getLogger();

        Logger2.LogCategory activities = Logger2.LogCategory.ACTIVITIES;
        logger.logDebugMessage(activities, "NotificationsBroadcastReceiver:onReceive() invoked.");

        // The type read here is the only key used to choose a handler.
        String notificationType = intent.getStringExtra("NOTIFICATION_TYPE");
        LoggerProvider.getLogger().logDebugMessage(
                activities,
                "NotificationsBroadcastReceiver:onReceive() notificationType == " +
                 notificationType
        );

        NotificationHandlersPool notificationHandlersPool = NotificationHandlersPool.getInstance();
        NotificationHandler notificationHandler = notificationHandlersPool.getHandler(notificationType);

        // The open is reported before handle runs, so it is recorded even if handling fails.
        if (notificationHandler != null) {
            OpenAppReporter.getInstance().reportOpen(notificationHandler.getChannel());
            notificationHandler.handle(context, intent);
        } else {
            // No handler means the broadcast is dropped after this debug log.
            LoggerProvider.getLogger().logDebugMessage(activities, "NotificationsBroadcastReceiver:onReceive() "
             + "notification handler not exist");
        }
    }
}
