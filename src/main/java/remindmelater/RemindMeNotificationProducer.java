/*
 * Builds the reminder notification for a call. The title comes from a resource, the text is a
 * resource format followed by the far end's display name, and the channel depends on whether the
 * general channel is enabled. Tapping it sends a broadcast to NotificationsBroadcastReceiver
 * carrying the reminder type and caller id. A null call gives empty name and caller values.
 */
package remindmelater;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.vocalocity.Administration.R;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.components.NotificationsBroadcastReceiver;
import com.solvidor.timetocall.model.NotificationChannelSetup;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import java.util.Random;

public class RemindMeNotificationProducer {
    private final CallSessionManager activeCall;
    private final Context context;

    public RemindMeNotificationProducer(Context context, CallSessionManager activeCall) {
        this.activeCall = activeCall;
        this.context = context;
    }

    /**
     * Negates negative values, so -5 becomes 5. Integer.MIN_VALUE negates to itself and stays
     * negative. Different request codes keep each reminder's PendingIntent separate.
     */
    private int randomRequestCode() {
        Random generator = new Random();
        int i = generator.nextInt();
        return i < 0 ? i * -1 : i;
    }

    private String getCallerId() {
        if(activeCall == null) {
            return "";
        }
        // Takes the first participant, so the call must have at least one.
        return activeCall.getParticipants().get(0).getFarEndCallerID();
    }

    /**
     * Uses the display name when it is present, and falls back to the caller id otherwise.
     */
    private String getDisplayName() {
        if(activeCall == null) {
            return "";
        }
        if(StringUtils.isEmpty(activeCall.getFarEndDispalyName())) {
            return getCallerId ();
        } else {
            return activeCall.getFarEndDispalyName();
        }
    }

    /**
     * A format of "Call back" becomes "Call back " plus the name. An empty format yields just the
     * name.
     */
    private String getNotificationText() {
        String messageFormat = context.getResources().getString(R.string.incoming_call_notification_content_text);
        if(StringUtils.isEmpty(messageFormat)) {
            // If there is no message, just show the display name
            return getDisplayName();
        } else {
            // Add the display name
            if(!messageFormat.endsWith(" ")) {
                // Add a space before the name if necessary
                messageFormat += " ";
            }
            return messageFormat + getDisplayName();
        }
    }

    private void logActiveCall() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "RemindMeInClickListener:logActiveCallData() Active call = " + activeCall);
    }

    /**
     * A random request code gives each reminder its own broadcast. FLAG_ONE_SHOT lets it fire
     * once, and FLAG_IMMUTABLE stops the receiver of the PendingIntent from altering it.
     */
    public PendingIntent createReminderIntent() {
        String caller = getCallerId();
        int reqCode = randomRequestCode();
        Intent fullScreenIntent = new Intent(context, NotificationsBroadcastReceiver.class);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullScreenIntent.putExtra("NOTIFICATION_TYPE", "REMIND_ME_LATER_NOTIFICATION_TYPE");
        fullScreenIntent.putExtra("NOTIFICATION_CALLER_EXTRA", caller);

        PendingIntent fullScreenPendingIntent = PendingIntent.getBroadcast(context,reqCode, fullScreenIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return fullScreenPendingIntent;
    }

    public Notification buildNotification() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "RemindMeInNotificationProducer:produce() accessed. context: " + context.toString());
        logActiveCall();

        // The channel id depends on the settings
        String channelId = NotificationChannelSetup.Companion.isGeneralChannelEnabled()
                ? context.getString(R.string.notification_channel_general)
                : context.getString(R.string.notification_channel_calls);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        String contentTitle = context.getResources().getString(R.string.incoming_call_notification_content_title);
        String contentText = getNotificationText();

        int notificationIcon = R.drawable.call_icon;

        builder
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(notificationIcon);

        int requestCode = randomRequestCode();
        builder.setContentIntent(createReminderIntent());

        // The notification is removed from the shade when tapped.
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "RemindMeInNotificationProducer:produce() Notification data: " + notification.toString());
        return notification;
    }

}
