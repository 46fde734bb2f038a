package app.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;
import com.solvidor.timetocall.permissions.PermissionManager;
import com.solvidor.timetocall.permissions.PermissionStatus;

/**
 * Caches one permission's grant state. It refreshes on app foreground and on a matching
 * PermissionChangedNotification, and calls handlePermissionChanged only when the cached value
 * actually differs.
 */
public abstract class PermissionHandler {
    protected int grantState;
    protected Context context;
    protected String permission;

    protected abstract void registerForEvents();

    protected abstract void handlePermissionChanged();

    /**
     * Accepts an initial params and sets the proper status flags.
     *
     * @param context The context used to check the permission.
     */
    public PermissionHandler(Context context, String permission) {
        this.context = context;
        this.permission = permission;

        // This runs before registerForEvents, and both run before subclass field initializers.
        // grantState starts at 0, which equals PERMISSION_GRANTED, so this first refresh calls
        // handlePermissionChanged only if the permission is denied (-1).
        refreshPermissionState();

        registerForEvents();
    }

    /**
     * Uses the cached grantState, which lags the system until the next refresh.
     */
    public PermissionStatus getPermissionStatus(Activity activity) {
        PermissionStatus status;

        if (grantState == PackageManager.PERMISSION_GRANTED) {
            return PermissionStatus.GRANTED;
        }

        // Check if we can ask for permission. Permission wont be granted because if either we never asked, or we asked and the user pressed "Never ask again" so the android API does not allow permission dialog. we cannot diffrenciate these two cases so we will ask the system by phote permission:
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // We can ask for permission
            return PermissionStatus.DENIED_RATIONAL;
        } else {
            //so it can be never asked time or never ask again time:
            if(PermissionManager.getInstance().isPermanentlyDenied(activity, permission)){
                status = PermissionStatus.DENIED_SETTINGS;
            }else {
                status = PermissionStatus.NEVER_ASKED;
            }
        }

        return status;
    }

    /**
     * Queries the system directly, so it can differ from grantState until the next refresh.
     */
    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected void handleLifecycleEvent(MyAppLifecycleEvent event) {
        if (event.getMyApplicationStatusEnum() == MyAppLifecycleEvent.MyApplicationStatusEnum.FOREGROUND) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "PermissionHandlerBase:onApplicationLifecycleEvent() invoked - foreground");
            refreshPermissionState();
        }
    }

    protected void handlePermissionChangedEvent(PermissionChangedNotification notification) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "PermissionHandlerBase:onPermissionChangedNotification() invoked. Notification: " + notification);
        // Only an exact name match triggers a refresh.
        if (notification.getPermission().equals(permission))
            refreshPermissionState();
    }

    protected void refreshPermissionState() {
        int oldPermissionState = grantState;
        // Assigned before the callback so subclasses read the new state.
        grantState = ContextCompat.checkSelfPermission(context, permission);

        if (oldPermissionState != grantState) {
            handlePermissionChanged();
        }
    }

}
