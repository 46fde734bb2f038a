/*
 * Tracks the READ_CONTACTS grant through PermissionHandler and triggers a native contacts sync
 * each time the cached state changes. Foreground lifecycle events and matching permission
 * notifications reach the base through the bus subscriptions and cause the refresh.
 */
package app.permissions;

import android.Manifest;
import android.content.Context;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;

import com.squareup.otto.Subscribe;

public class ContactsPermissionHandler extends PermissionHandler {
    /**
     * Accepts an initial params and sets the proper status flags.
     *
     * @param context The context used to check the permission.
     */
    public ContactsPermissionHandler(Context context) {
        super(context, Manifest.permission.READ_CONTACTS);
    }

    @Override
    protected void handlePermissionChanged() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsPermissionHandler:handlePermissionChanged() invoked. Syncing native contacts...");
        // Runs on any change, granted or revoked, and also once during construction when the
        // permission starts out denied, because the base's first refresh compares against 0.
        SyncContactsManager.getInstance().sync();
    }

    @Override
    protected void registerForEvents() {
        // Called from the base constructor; without it neither subscription below would fire.
        AppSingleton.getInstance().getBus().register(this);
    }

    @Subscribe
    public void onApplicationLifecycleEvent(MyAppLifecycleEvent event) {
        handleLifecycleEvent(event);
    }

    @Subscribe
    public void onPermissionChangedNotification(PermissionChangedNotification notification) {
        handlePermissionChangedEvent(notification);
    }
}
