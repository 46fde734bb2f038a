/*
 * Handles a tap on a missed-call notification by opening the main navigation screen on its calls
 * page. getType returns the same string that createNotificationIntent puts in the
 * NOTIFICATION_TYPE extra and that MissedCallsApiProxy.clean unregisters. onHandle only logs and
 * then hands off to the private helper that builds the activity intent.
 */
package app.missedcalls;

import android.content.Context;
import android.content.Intent;

import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.navigation.pages.MainPage;

import app.analytics.OpenAppReporter;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import notification.NotificationHandler;

public class MissedCallNotificationHandler extends NotificationHandler {

    private void openMainNavigationActivity(Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"MissedCallNotificationHandler:openMainNavigationActivity() invoked.");
        Intent intent = new Intent(context, MainNavigationActivity.class);
        // The calls page position tells the activity which page to select when it opens.
        intent.putExtra("EXTRA_SELECTED_PAGE_POSITION", MainPage.CALLS.getPosition());
        // Starting an activity from a non-activity context requires NEW_TASK; CLEAR_TOP removes
        // anything stacked above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainNavigationActivity.start(context, intent);
    }

    @Override
    public void onHandle(Context context, Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SingleMissedCallsNotificationHandler:executeNotification() invoked.");
        openMainNavigationActivity(context);
    }

    @Override
    public OpenAppReporter.OpenSource getChannel() {
        return OpenAppReporter.OpenSource.MISSED_CALL_NOTIFICATION;
    }

    @Override
    public String getType() {
        return "NOTIFICATION_MISSED_CALL_TYPE";
    }
}
