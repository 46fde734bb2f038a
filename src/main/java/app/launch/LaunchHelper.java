package app.launch;

import android.app.Activity;
import android.content.Intent;

/**
 * Helpers for the state an activity was launched with.
 */
public final class LaunchHelper {

    private LaunchHelper() {
    }

    /**
     * Drops what the activity was launched with (action, data and extras), so that the task does
     * not hand the same launch on again when the app is opened next time.
     */
    public static void clearLaunchState(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            activity.setIntent(new Intent(activity, activity.getClass()));
        }
    }
}
