/*
 * Handles a tapped reminder notification by opening MainNavigationActivity with the stored caller
 * number in a bundle under "MAIN_BUNDLE", and reports its own type string and analytics open
 * source.
 */
package remindmelater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.analytics.OpenAppReporter;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;

import notification.NotificationHandler;

public class RemindMeLaterNotificationHandler extends NotificationHandler {

    @Override
    public void onHandle(Context context, Intent intent) {
        // Opens the main screen with the number of the caller to call back.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RemindMeLaterNotificationHandler:executeNotification() ");
        // Reads the extra under the same key that RemindMeNotificationProducer writes. A missing
        // extra yields null.
        String caller = intent.getStringExtra("NOTIFICATION_CALLER_EXTRA");
        Intent dialogIntent = new Intent(context, MainNavigationActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context. CLEAR_TOP
        // removes activities above an existing MainNavigationActivity in its task.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("number_to_call", caller);
        dialogIntent.putExtra("MAIN_BUNDLE", bundle);
        context.startActivity(dialogIntent);
    }

    @Override
    public OpenAppReporter.OpenSource getChannel() {
        return OpenAppReporter.OpenSource.REMIND_ME_LATER_NOTIFICATION;
    }

    @Override
    public String getType() {
        // This is the same string the producer stores under "NOTIFICATION_TYPE".
        return "REMIND_ME_LATER_NOTIFICATION_TYPE";
    }
}
