/*
 * Tracks the CAMERA grant through PermissionHandler; a change in the cached state only writes a
 * debug log. The bus subscriptions forward foreground lifecycle events and permission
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

public class CameraPermissionHandler extends PermissionHandler {
    /**
     * Accepts an initial params and sets the proper status flags.
     *
     * @param context The context used to check the permission.
     */
    public CameraPermissionHandler(Context context) {
        super(context, Manifest.permission.CAMERA);
    }

    @Override
    protected void handlePermissionChanged() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "CameraPermissionHandler:handlePermissionChanged() invoked.");
    }

    @Override
    protected void registerForEvents() {
        // Called from the base constructor, before this subclass's own constructor body runs.
        AppSingleton.getInstance().getBus().register(this);
    }

    @Subscribe
    public void onApplicationLifecycleEvent(MyAppLifecycleEvent event) {
        // The base refreshes only on foreground events and ignores the others.
        handleLifecycleEvent(event);
    }

    @Subscribe
    public void onPermissionChangedNotification(PermissionChangedNotification notification) {
        // The base refreshes only if the notification names CAMERA.
        handlePermissionChangedEvent(notification);
    }
}
