package app.messaging;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solvidor.components.NotificationsBroadcastReceiver;
import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.timetocall.model.NotificationChannelSetup;
import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;

import java.util.HashSet;
import java.util.Set;

import app.events.AppSingleton;
import messaging.events.CountHolder;

/**
 * Notifies of new messages: after each bulk the sync stores it reads the unread incoming messages
 * and shows those it has not shown yet (tag "messages", one notification per conversation; a picture's text is its
 * file name; none for shared-inbox texts while messaging settings turn their notifications off). A tap goes
 * through NotificationsBroadcastReceiver to SingleMessageNotificationHandler, which opens the conversation.
 * Destroyed on sign-out.
 */
public class MessagingNotifications {

    private static final String TAG = "messages";

    private final Context context;
    private final MessagesApi messages;
    private long lastNotifiedDate;
    private final Set<Integer> shown = new HashSet<>();

    public MessagingNotifications(@NonNull Context context, @NonNull MessagesApi messages) {
        this.context = context.getApplicationContext();
        this.messages = messages;
        AppSingleton.getInstance().getBus().register(this);
    }

    @Subscribe
    public void onMessagesSyncBulkCompleted(CountHolder bulk) {
        long newest = lastNotifiedDate;
        // Messaging settings' Notifications off (notifySharedMessages false): the cached mute of shared-inbox texts
        boolean sharedMuted = messages.isSyncing();
        Set<Integer> notified = new HashSet<>();
        try (MessagesApi.MessageDetailsCursor unread = messages.getLatestMessage()) {
            while (unread.moveToNext()) {
                if (unread.getDate() <= lastNotifiedDate) {
                    continue;
                }
                newest = Math.max(newest, unread.getDate());
                if (sharedMuted && unread.getMessageType() != null && unread.getMessageType().isShared()) {
                    continue;
                }
                int id = String.valueOf(unread.getConversationId()).hashCode();
                if (!notified.add(id)) {
                    continue; // newest first: the conversation's notification shows its newest text
                }
                Attachment attachment = unread.getAttachment();
                String text = unread.getMessageText();
                String sender = unread.getFromDisplayName();
                Intent tap = new Intent(context, NotificationsBroadcastReceiver.class)
                        .putExtra("NOTIFICATION_TYPE", "NOTIFICATION_SINGLE_MESSAGE_TYPE")
                        .putExtra("EXTRA_CONVERSATION_DESTINATION", new ConversationDestination(unread, unread.getMessageSubtitle()));
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(
                        NotificationChannelSetup.Companion.isGeneralChannelEnabled() ?
                                R.string.notification_channel_general : R.string.notification_channel_msging))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(sender == null || sender.isEmpty() ? unread.getSolvidorId() : sender)
                        .setContentText(TextUtils.isEmpty(text) && attachment != null ? attachment.getFileName() : text)
                        .setContentIntent(PendingIntent.getBroadcast(context, id, tap,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setAutoCancel(true);
                NotificationManagerCompat.from(context).notify(TAG, id, builder.build());
                shown.add(id);
            }
        } catch (SecurityException e) {
            // Notifications not permitted: nothing is shown.
        }
        lastNotifiedDate = newest;
    }

    public void destroy() {
        AppSingleton.getInstance().getBus().unregister(this);
        for (int id : shown) {
            NotificationManagerCompat.from(context).cancel(TAG, id);
        }
    }
}
