/*
 * Device and context checks: whether a notification with a given id and tag is showing, whether
 * the display is short in density-independent pixels, and whether a context is still usable for
 * UI.
 */
package app.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class NotificationUtils {

	public static boolean isNotificationActive(@NonNull Context context, int notificationId, String notificationTag) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
		for (StatusBarNotification activeNotification : activeNotifications) {
			// A null tag matches any tag for that id, while a non-null tag must equal the posted
			// tag exactly; getActiveNotifications lists only this app's notifications.
			if (activeNotification.getId() == notificationId && (notificationTag == null || notificationTag.equals(activeNotification.getTag()))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSmallScreen(@NonNull Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float density = context.getResources().getDisplayMetrics().density;
			// Converts the height to dp. For example, 1920 px at density 3.0 is 640 dp and counts
			// as small, while 2400 px at density 3.0 is 800 dp and does not.
			float dpHeight = outMetrics.heightPixels / density;

			return (dpHeight <= 650);
		} else {
			return false;
		}
	}

	/**
	 * Null gives false. An Activity is alive until it is finishing or destroyed, and any other
	 * context counts as alive.
	 */
	public static boolean isContextAlive(Context context) {
		if (context == null) {
			return false;
		}

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !activity.isDestroyed() && !activity.isFinishing();
		}

		return true;
	}
}
