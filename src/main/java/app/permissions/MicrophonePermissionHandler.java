package app.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import app.calls.dispatch.CallsDispatcher;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;

import com.squareup.otto.Subscribe;

/**
 * Tracks RECORD_AUDIO and restarts the calls service once the permission becomes granted.
 */
public class MicrophonePermissionHandler extends PermissionHandler {
    /**
     * Accepts an initial params and sets the proper status flags.
     *
     * @param context The context used to check the permission.
     */
    public MicrophonePermissionHandler(Context context) {
        super(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Only a transition to granted acts. Losing the permission does nothing here, and grantState
     * already holds the new value when this runs.
     */
    @Override
    protected void handlePermissionChanged() {
        // Restart calls service in order to recreate calls service with microphone permission
        if(grantState == PackageManager.PERMISSION_GRANTED) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "MicrophonePermissionHandler:handlePermissionChanged() Restarting calls service");
            CallsDispatcher.startCallsService("MPH");
        }
    }

    @Override
    protected void registerForEvents() {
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
