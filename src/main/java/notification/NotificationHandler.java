/*
 * Abstract handler for one notification type: subclasses supply onHandle, a type key and a
 * reporting channel. The shared gate drops the notification while an NQT session exists or the
 * complete-profile screen should still be shown.
 */
package notification;

import android.content.Context;
import android.content.Intent;

import com.solvidor.calls.nqt.NqtSessionsManager;
import com.solvidor.timetocall.login.CompleteYourProfileActivity;

import app.analytics.OpenAppReporter;
import app.logging.LoggerProvider;

/**
 * Base for per-type notification handlers. handle passes to onHandle only when no check in
 * shouldIgnoreNotification applies.
 */
public abstract class NotificationHandler {
    public void handle(Context context, Intent intent) {
        if (shouldIgnoreNotification())
            return;

        onHandle(context, intent);
    }

    /**
     * The checks run in order, and the first that applies stops the rest after logging its reason;
     * an override that adds checks can call super to keep these two.
     */
    protected boolean shouldIgnoreNotification() {
        if (NqtSessionsManager.getInstance().getSession() != null) {
            LoggerProvider.getLogger().logMessage("NotificationHandler:shouldIgnoreNotification() NQT session is in progress, ignore notification.");
            return true;
        }

        if (CompleteYourProfileActivity.shouldShow()) {
            LoggerProvider.getLogger().logMessage("NotificationHandler:shouldIgnoreNotification() User must complete his profile before he could use the notifications.");
            return true;
        }
        LoggerProvider.getLogger()
                .logMessage("NotificationHandler:shouldIgnoreNotification() return false");
        return false;
    }

    protected abstract void onHandle(Context context, Intent intent);

    public abstract OpenAppReporter.OpenSource getChannel();
    /**
     * The key under which NotificationHandlersPool stores and looks up this handler.
     */
    protected abstract String getType();
}
