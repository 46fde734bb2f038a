/*
 * A single shared registry that maps a type string to one NotificationHandler, keyed by each
 * handler's getType.
 */
package notification;

import java.util.HashMap;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class NotificationHandlersPool {

    /**
     * Created on the first getInstance call and kept in a static field from then on.
     */
    private static NotificationHandlersPool instance = null;
    private final HashMap<String, NotificationHandler> handlers = new HashMap<>();

    public static NotificationHandlersPool getInstance() {
        if (instance == null)
            instance = new NotificationHandlersPool();
        return instance;
    }

    public NotificationHandler getHandler(final String handlerType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NotificationHandlersPool:getNotificationHandler() handlerType = " + handlerType);
        // Returns null for a type with no registered handler.
        return handlers.get(handlerType);
    }

    public void registerHandler(final NotificationHandler notificationHandler) {
        LoggerProvider.getLogger().logMessage("NotificationHandlersPool:registerHandler() Handler Type = " + notificationHandler.getType());
        // Registering a second handler with the same type replaces the first.
        handlers.put(notificationHandler.getType(), notificationHandler);
    }

    public void unregisterHandler(final String handlerType) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NotificationHandlersPool:unregisterHandler() Handler Type = " + handlerType);
        // Removing a type that isn't registered does nothing.
        handlers.remove(handlerType);
    }
}
