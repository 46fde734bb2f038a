/*
 * Wraps NotificationManagerCompat so the app shows or cancels a notification by its tag and id
 * pair; showing again with the same pair replaces the earlier notification.
 */
package dispatch;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Shows and cancels the app's notifications by tag and id.
 */
public class NotificationDispatcher {
    private final NotificationManagerCompat notificationManager;

    public NotificationDispatcher(Context context) {
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Lint's notification-permission check is silenced here; the call does no permission check of
     * its own.
     */
    @SuppressWarnings("MissingPermission")
    public void show(String tag, int id, Notification notification) {
        notificationManager.notify(tag, id, notification);
    }

    public void cancel(String tag, int id) {
        notificationManager.cancel(tag, id);
    }
}
