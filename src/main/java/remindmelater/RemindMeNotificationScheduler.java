/*
 * Schedules a reminder notification. The notification is built immediately for the call that is
 * active now, wrapped together with a rotating id in a broadcast intent to
 * RemindMeNotificationPublisher, and delivered by an elapsed-realtime wakeup alarm after the given
 * minutes. Because the content is built at schedule time, it reflects the call at that moment, not
 * when the alarm fires.
 */
package remindmelater;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.solvidor.calls.CallsManager;
import com.solvidor.timetocall.calls.remindmelater.RemindMeNotificationPublisher;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class RemindMeNotificationScheduler {

    private final Context context;

    public RemindMeNotificationScheduler(@NonNull Context context) {
        this.context = context;
    }

    /**
     *This method will create and return the next Notification ID.
     * When the user schedule new Remind Me notification we will increase the notification ID.
     * Every Remind Me notification need a unique ID.
     */
    private int nextNotificationId() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RemindMeInClickListener:getNextNotificationId() accessed.");
        final String PREFS_NAME = "remind_me_later_notification_pref";
        final String NOTIFICATION_ID_KEY = "current_remind_me_notification_id";
        final int INITIAL_VALUE = 1717;
        final int MAX_VALUE = 1817;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int notificationIdToReturn;
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // With nothing stored, the starting value is 1717, so the first call returns 1718. After
        // 1817 the id wraps back to 1717, and ids cycle through the 101 values from 1717 to 1817.
        int currentNotificationId = sharedPrefs.getInt(NOTIFICATION_ID_KEY, INITIAL_VALUE);
        if(currentNotificationId == MAX_VALUE) {
            notificationIdToReturn = INITIAL_VALUE;
        } else {
            notificationIdToReturn = ++currentNotificationId;
        }
        prefsEditor.putInt(NOTIFICATION_ID_KEY, notificationIdToReturn);
        // apply writes asynchronously; the new id is returned without waiting for the write.
        prefsEditor.apply();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RemindMeInClickListener:getNextNotificationId() Notification ID Chosen: " + notificationIdToReturn);
        return notificationIdToReturn;
    }

    /**
     * Builds the Remind Me notification for the active call
     * with the Notification Producer.
     */
    private Notification buildNotification() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"RemindMeInClickListener:getRemindMeNotification() accessed.");
        RemindMeNotificationProducer remindMeNotificationProducer = new RemindMeNotificationProducer(context, CallsManager.getInstance().getActiveCall());
        return remindMeNotificationProducer.buildNotification();
    }

    public void scheduleNotification(long minutes){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,"RemindMeInClickListener:scheduleNotification() accessed.");
        // Reads the active call now, so scheduling runs while the call is still known to
        // CallsManager.
        Notification notification = buildNotification();
        Intent notificationIntent = new Intent(context, RemindMeNotificationPublisher.class);
        notificationIntent.putExtra("notification_id_key", nextNotificationId());
        notificationIntent.putExtra("notification_key", notification);
        // The request code is fixed and extras are not considered when intents are matched. A
        // later schedule therefore updates the same PendingIntent, and setting an alarm with it
        // replaces the earlier alarm.
        final int UNUSED_REQUEST_CODE = 0;
        PendingIntent reminderPendingIntent = PendingIntent.getBroadcast(context, UNUSED_REQUEST_CODE,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Elapsed realtime keeps counting during sleep and ignores wall-clock changes. For
        // example, 15 minutes adds 900000 ms to the current value.
        long futureInMillis = SystemClock.elapsedRealtime() + minutesToMillis (minutes);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The WAKEUP type wakes the device when the alarm time arrives.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, reminderPendingIntent);
    }

    /**
     * Computed in long arithmetic, so 60 minutes gives 3600000 ms without overflow.
     */
    private long minutesToMillis(long minutes) {
        return minutes * 60 * 1000;
    }

}
