/*
 * Opens the app's main navigation screen on the conversations page when the grouped message
 * notification is tapped. It logs the tap, reports the open as coming from a message notification,
 * and answers to the type string NOTIFICATION_GROUPED_MESSAGE_TYPE.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;

import app.analytics.OpenAppReporter;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.navigation.pages.MainPage;
import notification.NotificationHandler;

/**
 * Handles a tap on the notification that groups messages of several conversations: opens the
 * conversations page.
 */
class GroupedMessageNotificationHandler extends NotificationHandler {

    @Override
    protected void onHandle(Context context, Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "GroupedMessageNotificationHandler:onHandle() invoked.");
        Intent open = new Intent(context, MainNavigationActivity.class);
        open.putExtra("EXTRA_SELECTED_PAGE_POSITION", MainPage.CONVERSATIONS.getPosition());
        // NEW_TASK is required because the context may not be an activity. CLEAR_TOP brings an
        // existing main screen to the top with the new page extra instead of stacking a second
        // one.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(open);
    }

    @Override
    public OpenAppReporter.OpenSource getChannel() {
        return OpenAppReporter.OpenSource.MESSAGE_NOTIFICATION;
    }

    @Override
    protected String getType() {
        // Sibling of the NOTIFICATION_SINGLE_MESSAGE_TYPE value that MessagingNotifications writes
        // into a tap's NOTIFICATION_TYPE extra.
        return "NOTIFICATION_GROUPED_MESSAGE_TYPE";
    }
}
