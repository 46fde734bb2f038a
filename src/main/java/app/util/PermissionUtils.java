/*
 * Checks and requests runtime permissions, treating every permission as held on builds before
 * runtime permissions. requestMissing narrows the list through filterDenied, which checks each
 * permission with isGranted and hasAll.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtils {
    public static String[] filterDenied(Context context, String[] permissions) {
        ArrayList<String> filtered = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                filtered.add(permission);
            }
        }
        return filtered.toArray(new String[0]);
    }

    public static boolean isGranted(Context context, String permission) {
        return hasAll(context, new String[] { permission });
    }

    @SuppressLint("NewApi")
    public static boolean hasAll(Context context, String[] permissions) {
        // Before runtime permissions, install-time grants apply, so this returns true without
        // checking.
        if (!isPreMarshmallow())
            for (String permission : permissions)
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED)
                    return false;
        return true;
    }

    public static boolean isPreMarshmallow() {
        // Builds below M whose codename is "MNC" are also treated as runtime-permission builds.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && !Build.VERSION.CODENAME.equals("MNC");
    }

    @SuppressLint("NewApi")
    public static boolean requestMissing(Activity activity, String[] permissions,
                                         int code) {
        permissions = filterDenied(activity, permissions);
        // True means everything was already granted. False means a request was started, and its
        // result arrives later through the activity's permission callback.
        if (permissions.length == 0)
            return true;
        activity.requestPermissions(permissions, code);
        return false;
    }
}
