/*
 * Handles a tap on the no-audio-permission notification by opening SplashActivity with two extras
 * that mark an incoming call arriving without audio permission. getType returns the same string
 * NoAudioPermissionNotifier puts under NOTIFICATION_TYPE.
 */
package app.permissions;

import android.content.Context;
import android.content.Intent;

import app.analytics.OpenAppReporter;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.timetocall.activities.SplashActivity;

import notification.NotificationHandler;

public class NoAudioPermissionNotificationHandler extends NotificationHandler {

    @Override
    public void onHandle(Context context, Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"NoAudioPermissionNotificationHandler:executeNotification() invoked.");

        Intent i = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because this starts an activity from a non-activity context;
        // CLEAR_TOP closes any activities above an existing SplashActivity in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("mainNoAudioPermissionIncomingCall", true);
        i.putExtra("handle_no_audio_permission_incoming_call", true);

        context.startActivity(i);
    }

    @Override
    public OpenAppReporter.OpenSource getChannel() {
        return OpenAppReporter.OpenSource.NO_AUDIO_PERMISSION_NOTIFICATION;
    }

    @Override
    public String getType(){
        // Must equal the NOTIFICATION_TYPE extra set by NoAudioPermissionNotifier.
        return "NO_AUDIO_PERMISSION_NOTIFICATION";
    }
}
