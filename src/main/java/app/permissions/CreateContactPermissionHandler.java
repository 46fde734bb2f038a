/*
 * Tracks the WRITE_CONTACTS grant through PermissionHandler; a change in the cached state only
 * writes a debug log. The bus subscriptions forward foreground lifecycle events and permission
 * notifications to the base, which refreshes the cached state.
 */
package app.permissions;

import android.Manifest;
import android.content.Context;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;

import com.squareup.otto.Subscribe;

public class CreateContactPermissionHandler extends PermissionHandler {
    /**
     * Accepts an initial params and sets the proper status flags.
     *
     * @param context The context used to check the permission.
     */
    public CreateContactPermissionHandler(Context context) {
        // Registered through the base under WRITE_CONTACTS; a change in the cached state only
        // logs.
        super(context, Manifest.permission.WRITE_CONTACTS);
    }

    @Override
    protected void handlePermissionChanged() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CreateContactPermissionHandler:handlePermissionChanged() invoked.");
    }

    @Override
    protected void registerForEvents() {
        AppSingleton.getInstance().getBus().register(this);
    }

    @Subscribe
    public void onApplicationLifecycleEvent(MyAppLifecycleEvent event) {
        // Only foreground events lead to a refresh in the base.
        handleLifecycleEvent(event);
    }

    @Subscribe
    public void onPermissionChangedNotification(PermissionChangedNotification notification) {
        // Notifications naming any other permission are ignored by the base.
        handlePermissionChangedEvent(notification);
    }
}
