/*
 * Single shared entry point that wires up missed-call notifications. init registers the
 * missed-call and remind-me-later tap handlers with the shared handler pool and creates a
 * MissedCallsNotifications. clean stops that object and unregisters both handler types. init does
 * not call start, so callers do that through getNotifications, which returns null before init or
 * after clean.
 */
package app.missedcalls;

import android.content.Context;

import app.logging.LoggerProvider;
import notification.NotificationHandlersPool;
import remindmelater.RemindMeLaterNotificationHandler;

public class MissedCallsApiProxy
{
    private static MissedCallsApiProxy instance;
    private static Object lock = new Object();
    private MissedCallsNotifications notifications;

    private MissedCallsApiProxy()
    {
    }

    /**
     * Checks again inside the lock so two threads racing on first use create only one instance.
     */
    public static MissedCallsApiProxy getInstance()
    {
        if(instance == null)
        {
            synchronized (lock)
            {
                if(instance == null)
                {
                    instance = new MissedCallsApiProxy();
                }
            }
        }

        return instance;
    }

    public void clean()
    {
        LoggerProvider.getLogger().logMessage("MissedCallsAPIProxy:clean() ");

        if(notifications != null)
        {
            notifications.stop();
            // Dropped so getNotifications returns null after clean.
            notifications = null;
        }

        NotificationHandlersPool.getInstance().unregisterHandler("NOTIFICATION_MISSED_CALL_TYPE");
        NotificationHandlersPool.getInstance().unregisterHandler("REMIND_ME_LATER_NOTIFICATION_TYPE");
    }

    public MissedCallsNotifications getNotifications()
    {
        return notifications;
    }

    public void init(final Context artifactProviderContext)
    {
        LoggerProvider.getLogger().logMessage("MissedCallsAPIProxy:init() ");

        NotificationHandlersPool.getInstance().registerHandler(new MissedCallNotificationHandler());
        NotificationHandlersPool.getInstance().registerHandler(new RemindMeLaterNotificationHandler());

        this.notifications = new MissedCallsNotifications(artifactProviderContext);
    }
}
