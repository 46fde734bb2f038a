package unread.badges;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The count on the application's launcher icon: the sum of the unread counts of each kind
 * (missed calls, voicemails, missed meetings). Counts are kept in preferences, so the badge is
 * set again from them after a restart ({@link #refresh()}); sign-out resets them.
 * The badge is set with the launchers' badge broadcast.
 */
public final class ApplicationBadgeManager {

    public enum BadgeType {
        MISSED_CALLS,
        VOICE_MAILS,
        MISSED_MEETINGS
    }

    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private ApplicationBadgeManager() {
    }

    public static synchronized void setBadgeCount(BadgeType type, int count) {
        getPreferences().edit().putInt(type.name(), Math.max(0, count)).apply();
        refresh();
    }

    public static void setCount(BadgeType type, int count) {
        setBadgeCount(type, count);
    }

    /** The count the launcher badge shows. */
    public static synchronized int getTotalCount() {
        SharedPreferences preferences = getPreferences();
        int total = 0;
        for (BadgeType type : BadgeType.values()) {
            total += preferences.getInt(type.name(), 0);
        }
        return total;
    }

    /** Sets the launcher badge to the current total. */
    public static synchronized void refresh() {
        applyBadge(getTotalCount());
    }

    /** Clears every count and the launcher badge. */
    public static synchronized void reset() {
        getPreferences().edit().clear().apply();
        applyBadge(0);
    }

    private static void applyBadge(int count) {
        Context context = InfrastructureManager.getInstance().getContext();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "ApplicationBadgeManager:applyBadge() count = " + count);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch != null ? launch.getComponent() : null;
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (launcher != null) {
            intent.putExtra("badge_count_class_name", launcher.getClassName());
        }
        context.sendBroadcast(intent);
    }

    private static SharedPreferences getPreferences() {
        return InfrastructureManager.getInstance().getContext()
                .getSharedPreferences("application_badges", Context.MODE_PRIVATE);
    }
}
