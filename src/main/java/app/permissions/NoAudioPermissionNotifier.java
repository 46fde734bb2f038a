/*
 * Posts a high-priority call-category notification telling the user an incoming call arrived while
 * RECORD_AUDIO is not granted. showNoAudioNotificationIfDenied checks the permission through the
 * handler held by PermissionManager, registers NoAudioPermissionNotificationHandler in the pool,
 * and then builds and shows the notification. Tapping it sends a broadcast to
 * NotificationsBroadcastReceiver carrying the handler's type string. The builder and dispatcher
 * come from factories set in the constructor, so other code can substitute them.
 */
package app.permissions;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.components.NotificationsBroadcastReceiver;
import com.solvidor.timetocall.model.NotificationChannelSetup;
import com.solvidor.timetocall.permissions.PermissionManager;

import dispatch.NotificationDispatcher;

import notification.NotificationHandlersPool;

public class NoAudioPermissionNotifier
{
    /**
     * Defaults build a real NotificationDispatcher and NotificationCompat.Builder; the Overridable
     * types allow other implementations to be substituted.
     */
    private OverridableLoader<NotificationDispatcher> dispatcherFactory;
    private OverridableReader<NotificationCompat.Builder> notificationBuilderFactory;

    public NoAudioPermissionNotifier()
    {
        dispatcherFactory = new OverridableLoader<NotificationDispatcher>() {
            @Override
            public NotificationDispatcher load(Context context) {
                return new NotificationDispatcher(context);
            }
        };

        notificationBuilderFactory = new OverridableReader<NotificationCompat.Builder>() {
            @Override
            public NotificationCompat.Builder readFor(Context context, String channelId) {
                return  new NotificationCompat.Builder(context, channelId);
            }
        };
    }

    private void notifyNoAudioPermission(Context context)
    {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.GENERAL, "NoAudioPermissionNotificationService:notifyNoAudioPermissionNotification() invoked.");
        long when = System.currentTimeMillis();

        String title = context.getString(R.string.no_audio_permission_incoming_call_notification_title);
        String text = context.getString(R.string.no_audio_permission_incoming_call_notification_content);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, NotificationsBroadcastReceiver.class);
        intent.putExtra("NOTIFICATION_TYPE",  "NO_AUDIO_PERMISSION_NOTIFICATION");
        // The fixed request code with FLAG_UPDATE_CURRENT means a later call reuses this pending
        // intent and refreshes its extras; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(context, 300000, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // Posted on the calls channel, whose id comes from a string resource.
        NotificationCompat.Builder nBuilder = notificationBuilderFactory.readFor(context, context.getString(R.string.notification_channel_calls));

        // setOnlyAlertOnce suppresses sound and vibration when a notification that is still
        // showing gets updated. Defaults are lights only when isGeneralChannelEnabled() is true, otherwise
        // sound, vibration and lights.
        nBuilder.setCategory(NotificationCompat.CATEGORY_CALL)
                .setShowWhen(true)
                .setWhen(when)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent)
                .setDefaults(NotificationChannelSetup.Companion.isGeneralChannelEnabled() ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = nBuilder.build();

        NotificationDispatcher dispatcher = dispatcherFactory.load(context);
        // The fixed tag and id 1 make a repeat call replace the notification already showing, and
        // setOnlyAlertOnce keeps that replacement silent.
        dispatcher.show("no_audio_permission_notification_tag", 1, notification);
    }

    public void showNoAudioNotificationIfDenied(Context context) {
        PermissionManager manager = PermissionManager.getInstance();

        // The cast assumes PermissionManager maps RECORD_AUDIO to a MicrophonePermissionHandler.
        MicrophonePermissionHandler microphoneHandler = (MicrophonePermissionHandler) manager.getHandler(Manifest.permission.RECORD_AUDIO);

        // isGranted asks the system directly rather than reading the handler's cached state.
        if (!microphoneHandler.isGranted()) {
            // Registered before posting so the handler exists when the notification is tapped; it
            // is registered again on every denied call.
            NotificationHandlersPool.getInstance().registerHandler(new NoAudioPermissionNotificationHandler());
            notifyNoAudioPermission(context);
        }
    }
}
