/*
 * Tracks the CALL_PHONE grant through PermissionHandler and, whenever the cached state changes to
 * not granted, turns off the dial-through setting if the current plan uses dial-through. Both bus
 * subscriptions only delegate to the base, which refreshes on app foreground and on notifications
 * naming this permission.
 */
package app.permissions;

import android.Manifest;
import android.content.Context;

import app.events.AppSingleton;
import app.launch.CallLauncher;

import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;

import com.squareup.otto.Subscribe;

public class CallPhonePermissionHandler extends PermissionHandler {
    /**
     * Accepts an initial params and sets the proper status flags.
     *
     * @param context The context used to check the permission.
     */
    public CallPhonePermissionHandler(Context context) {
        super(context, Manifest.permission.CALL_PHONE);
    }

    @Override
    protected void handlePermissionChanged() {
        CallLauncher launcher = new CallLauncher();

        // Runs on every change in either direction; only a loss of the permission acts, and
        // regaining it does not turn dial-through back on.
        if (!isGranted()) {
            //Disable dial through option
            if (launcher.isDialThroughPlan(context)) {
                launcher.changeDialThroughSetting(false, context);
            }
        }
    }

    @Override
    protected void registerForEvents() {
        // Called from the base constructor; registering on the Otto bus is what lets the two
        // @Subscribe methods below receive events.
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
