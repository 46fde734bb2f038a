/*
 * Static helpers shared across the app: log-safe text (stack traces, masked lengths and masked
 * JSON bodies), app and device identity strings, an ARC device check, and posting work to the main
 * thread. Two pieces of static state are cached. One is a main-looper Handler, created on first
 * use and reused by runOnMain. The other is the version code, read once from the package manager.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.logging.LoggerProvider;

public class AppUtils {

    public static String stackTraceOf(Throwable exception) {
        if (exception != null) {
            return Log.getStackTraceString(exception);
        }
        // A null throwable gives this fixed text instead of throwing.
        return "Null Exception thrown";
    }

    public static String maskLength(String text) {
        // Hides the content but keeps its size: "secret" becomes "****[6]".
        return text == null ? null : "****[" + text.length() + "]";
    }

    /**
     * Masks only the first "body" string value, up to the next double quote: {"body":"hi","id":1}
     * becomes {"body":"****","id":1}. With no closing quote, everything after the key is replaced.
     */
    public static String maskBody(String jsonContent) {
        if (jsonContent != null) {
            String bodyKey = "\"body\":\"";
            int bodyPosition = jsonContent.indexOf(bodyKey);
            if (bodyPosition != -1) {
                int endPosition = jsonContent.indexOf("\"", bodyPosition + bodyKey.length());
                if (endPosition == -1) {
                    endPosition = jsonContent.length();
                }
                jsonContent = jsonContent.substring(0, bodyPosition + bodyKey.length())
                        + "****"
                        + jsonContent.substring(endPosition);
            }
        }
        return jsonContent;
    }

    public static String getAppNameAndVersion(Context context) {
        String appNameAndVersion = "";
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // Takes the simple name of the Application class: a.b.MainApp with version 3.1 gives
            // "MainApp-3.1". A null class name leaves the name part empty and gives "-3.1".
            String applicationClassName = applicationInfo.className != null ? applicationInfo.className : "";
            int index = applicationClassName.lastIndexOf('.');
            appNameAndVersion = applicationClassName.substring(index + 1);
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                appNameAndVersion += "-" + packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the name part built so far is still returned.
            LoggerProvider.getLogger().logException("Utils.getAppNameAndVersion", e);
        }
        return appNameAndVersion;
    }

    public static String getDeviceModel() {
        // The two values are joined with no separator.
        return Build.MANUFACTURER + Build.MODEL;
    }

    private static Handler mainHandler;

    public static Handler getMainHandler(){
        if (mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    private static int versionCode;
    private static String versionCodeString = null;
    @Deprecated
    public static String getVersionCode(Context context) {
        // Caches only a positive code. If the lookup fails, versionCode stays 0, "0" is returned
        // and the next call tries again.
        if (versionCode < 1){
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionCodeString = String.valueOf(versionCode);
        }

        return versionCodeString;
    }

    public static boolean isArcDevice(Context context) {
        boolean isCheetsDevice =  Build.DEVICE != null
                && Build.DEVICE.matches(".+_cheets|cheets_.+");
        // Either an ARC-style device name (ending in _cheets or starting with cheets_) or the
        // named system feature is enough.
        boolean hasArcFeature =  context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");

        return isCheetsDevice || hasArcFeature;
    }

    public static void runOnMain(Runnable runnable){
        getMainHandler().post(runnable);
    }
}
