/*
 * Holds the single messaging setup: MessagingManager initialised with the application context, the
 * display name resolver, the notification service, and the two message notification handlers. init
 * creates it once and release tears it all down. getInstance returns null before init and after
 * release.
 */
package app.messaging;

import android.content.Context;

import com.solvidor.messaging.MessagingManager;

import notification.NotificationHandlersPool;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class MessagingApiProxy {

    private static volatile MessagingApiProxy instance;
    /**
     * Destroys the notification service, unregisters both handler types and cleans
     * MessagingManager before dropping the instance. A later init therefore builds everything
     * again.
     */
    public static synchronized void release() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,
            "MessagingAPIProxy:clean instance exists: " + (instance != null));
        if (instance != null) {
            if (instance.messagingService != null) {
                instance.messagingService.destroy();
                instance.messagingService = null;
            }
            NotificationHandlersPool.getInstance()
                .unregisterHandler("NOTIFICATION_SINGLE_MESSAGE_TYPE");
            NotificationHandlersPool.getInstance()
                .unregisterHandler("NOTIFICATION_GROUPED_MESSAGE_TYPE");
            MessagingManager.getInstance().clean();
            instance = null;
        }
    }

    private MessagingNotifications messagingService;

    private MessagingApiProxy(Context context) {
        Context applicationContext = context.getApplicationContext();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,
            "MessagingAPIProxy init Messaging version " + "3.1.1165");
        // The application context is used so the manager does not hold on to an activity or other
        // short-lived context.
        MessagingManager.getInstance().init(applicationContext, 0);
        MessagingManager.getInstance().storeMessage(new DisplayNameResolver());

        messagingService = new MessagingNotifications(applicationContext,
            MessagingManager.getInstance());
        NotificationHandlersPool.getInstance().registerHandler(
            new SingleMessageNotificationHandler());
        NotificationHandlersPool.getInstance().registerHandler(
            new GroupedMessageNotificationHandler());
    }

    /**
     * Not synchronized; the volatile field lets callers see the instance published by init or
     * cleared by release.
     */
    public static MessagingApiProxy getInstance() {
        return instance;
    }

    /**
     * Repeated calls keep the first instance and ignore the new context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MessagingApiProxy(context);
        }
    }

    public MessagingNotifications getMessagingService() {
        return messagingService;
    }
}
