/*
 * Builds and posts system notifications through NotificationManager and NotificationCompat.
 * buildForegroundNotification only returns a persistent notification that opens SplashActivity as
 * a launcher entry; it does not post it. cancelService removes the notification under id 918273,
 * and cancelAll clears all of them. showNotification is the shared posting path. It chooses the
 * calls or the general channel, and adds sound and vibration only when the calls channel is off.
 * It posts only when Pref allows notifications.
 */
package com.solvidor.timetocall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.activities.SplashActivity;
import com.solvidor.timetocall.model.NotificationChannelSetup;

import app.logging.LoggerProvider;

public class NotificationHelper {
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes only the notification under id 918273; others, such as the one posted under 918280,
     * remain.
     */
    public static void cancelService(Context context) {
        LoggerProvider.getLogger().logMessage("TTCNotificationService.cancelService");
        getNotificationManager(context).cancel(918273);
    }

    /**
     * Marks the intent with a mainNotification extra set to true; callers add their own extras
     * afterwards.
     */
    private static Intent createMainIntent(Context context) {
        Intent mainIntent = new Intent(context, SplashActivity.class);
        mainIntent.putExtra("mainNotification", true);
        return mainIntent;
    }

    public static void cancelAll(Context context) {
        LoggerProvider.getLogger().logMessage("TTCNotificationService.cancelAll");
        getNotificationManager(context).cancelAll();
    }

    public static android.app.Notification buildForegroundNotification(Context context) {
        long when = System.currentTimeMillis();
        String contentTitle = context.getString(R.string.solvidor_mobile);
        String contentText = context.getString(R.string.notification_title_fg);

        Intent notificationIntent = new Intent(context, SplashActivity.class);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras, and FLAG_IMMUTABLE keeps the intent from being altered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_general))
                .setWhen(when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent)
                .build();
        // ongoing and not clearable by the user
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private static void showNotification(Context context, int notificationID, Intent intent,
                                         int smallIcon, String tickerText, String contentTitle, String contentText,
                                         int number, int soundResId) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Uses the calls channel when it is enabled, otherwise the general channel.
        String channelId = context.getString(
                NotificationChannelSetup.Companion.isCallChannelEnabled() ? R.string.notification_channel_calls : R.string.notification_channel_general);
        // setNumber sends counts of 0 or 1 as 0, so a number appears only from 2 upward: 1 shows
        // nothing, while 3 shows 3.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setNumber(number < 2 ? 0 : number);

        boolean callChannelEnabled = NotificationChannelSetup.Companion.isCallChannelEnabled();
        // Custom sound only when the call channel is not enabled
        if (!callChannelEnabled) {
            int intentSoundResId = soundResId;
            // A non-positive resource id falls back to the jingle raw resource, which is then
            // addressed by an android.resource URI built from the package name and numeric id.
            if (soundResId <= 0) {
                intentSoundResId = R.raw.jingle; // default
            }
            builder.setSound(Uri.parse("android.resource://com.solvidor.timetocall/" + intentSoundResId));
        }

        Notification notification = builder.build();
        // Plain assignment replaces any flags the builder set; auto-cancel dismisses the
        // notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS; // light blink

        // Vibration is added only when the calls channel is off and the ringer is in vibrate mode;
        // a null AudioManager just skips it.
        notification.defaults |= !callChannelEnabled && audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                ? Notification.DEFAULT_VIBRATE : 0;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // The notification is fully built even when notifications are disallowed; only the notify
        // call is skipped.
        if (Pref.getInstance().isAllowNotifications()) {
            LoggerProvider.getLogger().logMessage("TTCNotificationService.notify(notificationID = " + notificationID + ", notification = " + notification + ", contentText = " + contentText + ")");
            getNotificationManager(context).notify(notificationID, notification);
        }
    }

    /**
     * Posts, under id 918280, a notification that opens the main intent with a selected page
     * position of 0. The title string also serves as the ticker, the count is 0, and its dedicated
     * raw sound plays only when the calls channel is off.
     */
    static void showInvalidTorsarixNotification(Context context) {
        String text = context.getString(R.string.splash_invalid_torsarix_title);
        String message = context.getString(R.string.splash_invalid_torsarix_message);
        Intent activityIntent = createMainIntent(context);
        activityIntent.putExtra("EXTRA_SELECTED_PAGE_POSITION", 0);
        showNotification(context, 918280, activityIntent, R.drawable.ic_notification,
                text, text, message,
                0, R.raw.solvidor_round_9_notification_trk_02);
    }
}
