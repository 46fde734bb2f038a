/*
 * Process-wide holder for runtime permission state. It combines the system's grant checks with a
 * SharedPreferences file that records which permissions have been asked. init fills a map from
 * permission name to PermissionHandler. Requests start PermissionsTeaserActivity for a result.
 * onPermissionsAsked, called with the answer, marks each permission as asked and posts one
 * PermissionChangedNotification per permission on the app bus. The asked flags feed
 * isPermanentlyDenied, pending and PermissionResult.resolve, which tell a first request apart from
 * a lasting refusal. The Binding module hands this same instance to Hilt.
 */
package com.solvidor.timetocall.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solvidor.timetocall.SolvidorMobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.permissions.CallPhonePermissionHandler;
import app.permissions.CameraPermissionHandler;
import app.permissions.ContactsPermissionHandler;
import app.permissions.CreateContactPermissionHandler;
import app.permissions.MicrophonePermissionHandler;
import app.permissions.PermissionChangedNotification;
import app.permissions.PermissionHandler;
import app.permissions.StoragePermissionHandler;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

/**
 * The app's runtime permissions: their state, the handlers that react when one changes, and the
 * requests. A request runs in PermissionsTeaserActivity, started for a result with the caller's
 * request code, so the caller reads the outcome in onActivityResult.
 */
public class PermissionManager {
    /**
     * Eagerly created single instance; getInstance and the Hilt binding both return it.
     */
    private static final PermissionManager instance = new PermissionManager();
    /**
     * Name of the preferences file that holds one boolean per permission name, true once that
     * permission was asked.
     */
    private static final String PREFS = "PermissionManager";

    /** The permissions the app asks for at start (the teaser and the main screen). */
    static final String[] NEEDED = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS};

    /**
     * Only init fills this map. Before init, getHandler returns null for every permission, and
     * afterwards it still does for names not put in, such as ACCESS_FINE_LOCATION.
     */
    private final Map<String, PermissionHandler> handlers = new HashMap<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    /** Creates the permission handlers once, at application start. */
    public synchronized void init(Context context) {
        // A non-empty map means init already ran, so later calls keep the first handlers and their
        // context. synchronized stops two threads from both passing this check.
        if (!handlers.isEmpty())
            return;
        handlers.put(Manifest.permission.CAMERA, new CameraPermissionHandler(context));
        handlers.put(Manifest.permission.RECORD_AUDIO, new MicrophonePermissionHandler(context));
        handlers.put(Manifest.permission.CALL_PHONE, new CallPhonePermissionHandler(context));
        handlers.put(Manifest.permission.READ_CONTACTS, new ContactsPermissionHandler(context));
        handlers.put(Manifest.permission.WRITE_CONTACTS, new CreateContactPermissionHandler(context));
        handlers.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new StoragePermissionHandler(context));
    }

    public PermissionHandler getHandler(String permission) {
        return handlers.get(permission);
    }

    /**
     * Returns the same as getHandler.
     */
    public PermissionHandler getPermission(String permission) {
        return getHandler(permission);
    }

    /**
     * The result holds only the name. The state is read each time isGranted or resolve is called,
     * so one object can give different answers over time.
     */
    public PermissionResult checkPermission(String permission) {
        return new PermissionResult(permission);
    }

    /**
     * check, forPermission, getPermissionState and getPermissionStatus all return the same as
     * checkPermission.
     */
    public PermissionResult check(String permission) {
        return checkPermission(permission);
    }

    public PermissionResult forPermission(String permission) {
        return checkPermission(permission);
    }

    public PermissionResult getPermissionState(String permission) {
        return checkPermission(permission);
    }

    public PermissionResult getPermissionStatus(String permission) {
        return checkPermission(permission);
    }

    /** True when any permission the app needs at start is not granted. */
    public boolean isPermissionNeeded(Context context) {
        // The loop stops at the first permission not granted. With the microphone granted and
        // contacts not, it returns true on the second entry.
        for (String permission : NEEDED) {
            if (!isGranted(context, permission))
                return true;
        }
        return false;
    }

    /** Asked before, still denied, and the system no longer shows its dialog for it. */
    public boolean isPermanentlyDenied(Activity activity, String permission) {
        // All three conditions must hold. A permission never asked also has no rationale flag, so
        // wasAsked separates it from one refused for good.
        return wasAsked(activity, permission) && !isGranted(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void requestPermission(Activity activity, String permission, int rationaleTitleId, int rationaleMessageId,
                                  int settingsTitleId, int settingsMessageId, int grantedTitleId, int requestCode) {
        // Single-permission request with the caller's dialog texts. The outcome arrives in the
        // caller's onActivityResult with requestCode.
        activity.startActivityForResult(PermissionsTeaserActivity.requestIntent(activity, new String[]{permission},
                rationaleTitleId, rationaleMessageId, settingsTitleId, settingsMessageId, grantedTitleId), requestCode);
    }

    public void requestPermission(Fragment fragment, String permission, int rationaleTitleId, int rationaleMessageId,
                                  int settingsTitleId, int settingsMessageId, int grantedTitleId, int requestCode) {
        // Started from the fragment so the result reaches the fragment's own onActivityResult.
        // requireContext throws if the fragment is not attached.
        fragment.startActivityForResult(PermissionsTeaserActivity.requestIntent(fragment.requireContext(), new String[]{permission},
                rationaleTitleId, rationaleMessageId, settingsTitleId, settingsMessageId, grantedTitleId), requestCode);
    }

    /**
     * Asks for several permissions at once, with no dialogs of the app's own. An empty list asks for
     * the permissions the app needs at start; notAskedOnly leaves out those asked before.
     */
    public void requestPermissions(Activity activity, String[] permissions, boolean notAskedOnly, int grantedTitleId, int requestCode) {
        // When every permission is already granted or filtered out, nothing is started and the
        // caller gets no onActivityResult. The four zero ids pass no texts for the app's own
        // dialogs.
        String[] toAsk = pending(activity, permissions, notAskedOnly);
        if (toAsk.length > 0)
            activity.startActivityForResult(PermissionsTeaserActivity.requestIntent(activity, toAsk, 0, 0, 0, 0, grantedTitleId), requestCode);
    }

    public void requestPermissions(Fragment fragment, String[] permissions, boolean notAskedOnly, int grantedTitleId, int requestCode) {
        // Same as the activity version, with the result sent to the fragment.
        String[] toAsk = pending(fragment.requireContext(), permissions, notAskedOnly);
        if (toAsk.length > 0)
            fragment.startActivityForResult(PermissionsTeaserActivity.requestIntent(fragment.requireContext(), toAsk, 0, 0, 0, 0, grantedTitleId), requestCode);
    }

    private String[] pending(Context context, String[] permissions, boolean notAskedOnly) {
        List<String> toAsk = new ArrayList<>();
        // An empty array is replaced by NEEDED, the permissions asked for at start.
        for (String permission : permissions.length == 0 ? NEEDED : permissions) {
            // A permission is kept when it is not granted and, with notAskedOnly set, has not been
            // asked before. For example, with an empty input and only READ_CONTACTS granted, the
            // result is {RECORD_AUDIO}. With notAskedOnly true and RECORD_AUDIO asked before, the
            // result is empty.
            if (!isGranted(context, permission) && !(notAskedOnly && wasAsked(context, permission)))
                toAsk.add(permission);
        }
        return toAsk.toArray(new String[0]);
    }

    /** Called with the system's answer: remembers what was asked and tells the handlers. */
    void onPermissionsAsked(Context context, String[] permissions) {
        // All asked flags go into one editor. apply updates the in-memory values at once, so
        // handlers reacting to the posts below already see each permission as asked.
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String permission : permissions) {
            // The flag is set for granted and denied answers alike, because it records that the
            // system asked, not the outcome.
            editor.putBoolean(permission, true);
        }
        editor.apply();
        for (String permission : permissions) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "PermissionManager:onPermissionsAsked() " + permission
                    + " granted: " + isGranted(context, permission));
            // One notification is posted per permission, granted or not. Subscribers read the new
            // state themselves.
            AppSingleton.getInstance().getBus().post(new PermissionChangedNotification(permission));
        }
    }

    private static boolean wasAsked(Context context, String permission) {
        // A flag that was never written reads as false, so on a fresh install every permission
        // counts as not asked.
        return prefs(context).getBoolean(permission, false);
    }

    static boolean isGranted(Context context, String permission) {
        // The system's grant state is read on every call; nothing is cached.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so activity and fragment callers all read the same
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** One permission's state, read when asked. */
    public static final class PermissionResult {
        private final String permission;

        PermissionResult(String permission) {
            this.permission = permission;
        }

        public boolean isGranted() {
            // The application instance serves as the context, so this works without an activity.
            return PermissionManager.isGranted(SolvidorMobile.getInstance(), permission);
        }

        public PermissionStatus resolve(Activity activity) {
            // The checks run in order: grant, then rationale, then the asked flag. A permission
            // refused while the system still asks gives DENIED_RATIONAL. One that was asked but no
            // longer shows a rationale gives DENIED_SETTINGS. One never requested gives
            // NEVER_ASKED.
            if (PermissionManager.isGranted(activity, permission))
                return PermissionStatus.GRANTED;
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return PermissionStatus.DENIED_RATIONAL;
            return wasAsked(activity, permission) ? PermissionStatus.DENIED_SETTINGS : PermissionStatus.NEVER_ASKED;
        }
    }

    /** Hands the one instance to the screens that have it injected. */
    @Module
    @InstallIn(SingletonComponent.class)
    public static final class Binding {
        /**
         * This provides the eager instance instead of letting Hilt construct one, so injected
         * callers and getInstance callers share one handler map.
         */
        @Provides
        static PermissionManager permissionManager() {
            return getInstance();
        }
    }
}
