/*
 * Turns a tap on a single message notification into an open of that conversation. It reads the
 * ConversationDestination that MessagingNotifications put in the tap intent and passes it on to
 * InConversationActivity. When that extra is missing, it opens the conversations page of the main
 * screen instead. Like the grouped handler, it reports the open as coming from a message
 * notification.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;

import app.analytics.OpenAppReporter;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;
import com.solvidor.timetocall.navigation.activities.MainNavigationActivity;
import com.solvidor.timetocall.navigation.pages.MainPage;
import notification.NotificationHandler;

/**
 * Handles a tap on the notification of one conversation's messages: opens that conversation, or
 * the conversations page when the notification names none.
 */
class SingleMessageNotificationHandler extends NotificationHandler {

    @Override
    protected void onHandle(Context context, Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "SingleMessageNotificationHandler:onHandle() invoked.");
        // Read as an Object, so a missing extra or one of another type fails the instanceof check
        // below rather than a cast.
        Object destination = intent.getSerializableExtra("EXTRA_CONVERSATION_DESTINATION");
        Intent open;
        if (destination instanceof ConversationDestination) {
            open = new Intent(context, InConversationActivity.class);
            // The destination is forwarded under the same extra key that the conversation screen
            // reads.
            open.putExtra("EXTRA_CONVERSATION_DESTINATION", (ConversationDestination) destination);
        } else {
            open = new Intent(context, MainNavigationActivity.class);
            open.putExtra("EXTRA_SELECTED_PAGE_POSITION", MainPage.CONVERSATIONS.getPosition());
        }
        // A receiver context is not an activity, so NEW_TASK is needed. CLEAR_TOP reuses a running
        // instance of the target screen.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(open);
    }

    @Override
    public OpenAppReporter.OpenSource getChannel() {
        return OpenAppReporter.OpenSource.MESSAGE_NOTIFICATION;
    }

    @Override
    protected String getType() {
        // Must equal the NOTIFICATION_TYPE value MessagingNotifications puts in each tap intent,
        // or the tap reaches no handler.
        return "NOTIFICATION_SINGLE_MESSAGE_TYPE";
    }
}
