/*
 * Lazily created singleton that owns the voicemail notifier and its handler in the shared
 * notification pool. init creates the notifier and registers the handler, and
 * startVoicemailNotifications starts the notifier. clean stops the notifier and unregisters the
 * handler by its type string.
 */
package voicemail2;

import android.content.Context;

import app.logging.LoggerProvider;
import notification.NotificationHandlersPool;

public class VoicemailApiProxy {

    private static VoicemailApiProxy instance = null;
    private static Object lock = new Object();
    private VoicemailNotifications notifier;

    // private constructor
    private VoicemailApiProxy() {
    }
    
    public static VoicemailApiProxy getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VoicemailApiProxy();
                }
            }
        }

        return instance;
    }

    public synchronized void clean() {
        LoggerProvider.getLogger().logMessage("VoicemailAPIProxy:clean() ");

        if (notifier != null) {
            notifier.stop();
            notifier = null;
        }

        // The handler is unregistered even when no notifier exists, such as when init never ran.
        NotificationHandlersPool.getInstance().unregisterHandler("NOTIFICATION_VOICEMAIL_TYPE");
    }

    public void init(Context ctx) {
        LoggerProvider.getLogger().logMessage("VoicemailAPIProxy:init() ");
        notifier = new VoicemailNotifications(ctx);

        NotificationHandlersPool.getInstance().registerHandler(new VoicemailNotificationsHandler());
    }
    
    public synchronized void startVoicemailNotifications() {
        // Before init, or after clean, there is nothing to start, so the call only logs a warning.
        if (notifier == null) {
            LoggerProvider.getLogger().warn("VoicemailAPIProxy.startVoicemailNotifications() voicemailNotifications VoicemailAPIProxy not initialized");
            return;
        }

        notifier.start();
    }

}
