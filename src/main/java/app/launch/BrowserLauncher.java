package app.launch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.chat.ActivityUtils;
import app.logging.LoggerProvider;
import app.logging.Logger2;

/**
 * Class that triggers the device native Browser application to open external link
 */
public abstract class BrowserLauncher {

    /**
     * Launches the device native Browser application to present the given uri
     *
     * @param activity activity which triggers the native Browser application
     * @param uri to present by the device Browser
     */
    public static void launch(@NonNull Activity activity, @NonNull Uri uri) {
        // If no app handles the uri, the exception is logged and swallowed, so the caller gets no
        // sign of failure.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "BrowserLauncher.launch() uri=" + uri.toString());
        } catch (ActivityNotFoundException ex) {
            LoggerProvider.getLogger().logException("BrowserLauncher.launch()", ex);
        }
    }

    /**
     * Launches the device native Browser application to present the given uri
     *
     * @param context application context
     * @param uri to present by the device Browser
     */
    public static void launchFromContext(@NonNull Context context, @NonNull Uri uri) {
        // The context is unwrapped to its AppCompatActivity. Application or service contexts only
        // produce a log entry.
        AppCompatActivity activity = ActivityUtils.findAppCompatActivity(context);
        if (activity != null) {
            BrowserLauncher.launch(activity, uri);
        } else {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "BrowserLauncher.launch() failed, not an activity based context");
        }
    }
}
