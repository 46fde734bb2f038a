/*
 * Keeps the system notification for unread missed calls in step with the call log. start
 * subscribes to the app event bus and runs a background refresh, and each call-log change event
 * posts a runnable to the handler that launches another refresh. refreshMissedCallsNotifications
 * compares the unread missed calls with the count and single-call ID saved in private preferences.
 * Only when they differ does it cancel both notifications, show either a single-call notification
 * (ID 1) or a summary (ID 2), and update the app badge. After each task the saved count is posted
 * as a MissedCallsCount; stop unsubscribes and clears everything.
 */
package app.missedcalls;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;

import com.vocalocity.Administration.R;
import com.solvidor.components.NotificationsBroadcastReceiver;
import com.solvidor.timetocall.model.NotificationChannelSetup;

import app.calllog.CallTrafficType;
import app.calllog.RecentCallCursor;
import app.calllog.RecentCallsManager;
import app.chat.ContactsUtils;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts2.Contact;
import lookup.ContactLookup;
import dispatch.DispatchHandler;
import dispatch.MessageHandler;
import dispatch.NotificationDispatcher;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import unread.badges.ApplicationBadgeManager;

import java.util.Locale;

public class MissedCallsNotifications {

    /**
     * Non-null only between start and stop; start uses it to register at most once, and
     * postCountUpdate posts nothing while it is null.
     */
    private Bus eventBus;
    private Context context;
    /**
     * Holds the count last shown, and, when exactly one call is shown, that call's recent ID under
     * the single-ID key, where -1 means none.
     */
    private SharedPreferences prefs;
    private MessageHandler handler;
    private NotificationDispatcher notifier;
    /**
     * Builds the full notification; publicVersionBuilder builds the lock-screen version attached
     * to it. Both are replaced on every refresh.
     */
    private Builder builder;
    private Builder publicVersionBuilder;
    /**
     * Null from the production constructor; when set, it is told after each refresh or
     * mark-all-read.
     */
    private MissedCallsCallback callback;

    /**
     * Production path: the handler runs on the main looper, and both builders start on the
     * currently selected channel.
     */
    protected MissedCallsNotifications(Context context) {
        this(context, new DispatchHandler(Looper.getMainLooper()), new NotificationDispatcher(context),
                createBuilder(context),
                createBuilder(context), null);
    }

    /**
     * Resolves a caller name in three steps: a stored contact's display name, then the utility
     * lookup for the number, then the call-log name. If the call-log name is empty too, the
     * Blocked label is used; for example, an unknown number with an empty log name shows that
     * label.
     */
    private String getDisplayName(String phone, String name) {
        Contact contact = ContactLookup.getInstance().getContact(phone);
        if(contact != null) {
            return contact.getDisplayName();
        }

        String contactName = ContactsUtils.getDisplayNameOrBlocked(phone, this.context);
        if(!TextUtils.isEmpty(contactName)) {
            return contactName;
        }

        return TextUtils.isEmpty(name) ? this.context.getString(R.string.general_Blocked) : name;
    }

    /**
     * The channel is read each time a builder is made: the shared general channel when enabled,
     * otherwise the calls channel.
     */
    @NonNull
    private static Builder createBuilder(Context context) {
        return new Builder(context,
                context.getString(
                        NotificationChannelSetup.Companion.isGeneralChannelEnabled() ?
                                R.string.notification_channel_general :
                                R.string.notification_channel_calls));
    }

    /**
     * Posts the count saved by the last refresh, not a live query. It runs from onPostExecute, so
     * subscribers receive it on the main thread.
     */
    private void postCountUpdate() {
        SharedPreferences prefs = this.prefs;
        int count = prefs.getInt("MISSED_NOTIFICATIONS_CUR_COUNT_KEY", 0);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "postMissedCallsNotificationUpdate count: " + count);
        if (this.eventBus != null) {
            this.eventBus.post(new MissedCallsCount(count));
        }
    }

    private void configureBuilders(Builder builder, Builder publicVersionBuilder) {
        this.builder = builder;
        this.publicVersionBuilder = publicVersionBuilder;
        // Only lights when the general channel is on; otherwise DEFAULT_VIBRATE | DEFAULT_LIGHTS.
        int defaultFlags = NotificationChannelSetup.Companion.isGeneralChannelEnabled() ?
                NotificationCompat.DEFAULT_LIGHTS :
                NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS;
        // Both builders get identical settings except visibility; PRIVATE here means the lock
        // screen shows the public version attached in the create methods.
        this.builder.setCategory("notification.missedcalls")
                .setSmallIcon(R.drawable.ic_notification_missed_call).setAutoCancel(true)
                .setShowWhen(true).setOnlyAlertOnce(true).setDefaults(defaultFlags).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        this.publicVersionBuilder.setCategory("notification.missedcalls")
                .setSmallIcon(R.drawable.ic_notification_missed_call).setAutoCancel(true)
                .setShowWhen(true).setOnlyAlertOnce(true).setDefaults(defaultFlags).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }

    /**
     * Both IDs are cancelled because either may be showing. The reset to count 0 and ID -1
     * guarantees the next refresh rebuilds.
     */
    protected void clearNotifications() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "MissedCallsNotifications:clearAllMissedCallsNotifications()");
        this.notifier.cancel("missed_calls", 1);
        this.notifier.cancel("missed_calls", 2);
        Editor prefsEditor = this.prefs.edit();
        prefsEditor.putInt("MISSED_NOTIFICATIONS_CUR_COUNT_KEY", 0);
        prefsEditor.putInt("MISSED_NOTIFICATIONS_CUR_SINGLE_ID_KEY", -1);
        prefsEditor.apply();
    }

    /**
     * The title number is the cursor's row count, and the timestamp comes from the row the cursor
     * is on, which refresh has advanced to the first row.
     */
    protected Notification createMultipleMissedCallsNotification(RecentCallCursor cursor) {
        int count = cursor.getCount();
        long when = cursor.getStartTime().getTimeInMillis();
        LoggerProvider.getLogger().logInfo(String.format(Locale.US,
                "MissedCallsNotifications:" +
                        "createMultipleMissedCallsNotification() creating a new notification for %d missed calls",
                count));
        Intent intent = this.createNotificationIntent();
        // Request code 200003 with an identical intent gives the single and summary notifications
        // one shared PendingIntent. UPDATE_CURRENT replaces its extras, and ONE_SHOT lets it fire
        // once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 200003, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = this.context.getResources()
                .getString(R.string.notification_multiple_missed_calls_new_title, count);
        // Public and private versions carry the same count title and empty text.
        Notification publicVersion = this.publicVersionBuilder.setContentText("")
                .setContentTitle(title)
                .setTicker(title)
                .setWhen(when)
                .setContentIntent(pendingIntent).build();
        return this.builder.setContentText("")
                .setContentTitle(title)
                .setTicker(title)
                .setWhen(when)
                .setContentIntent(pendingIntent)
                .setPublicVersion(publicVersion).build();
    }

    /**
     * Video calls select the video ticker and title. The caller's name appears only in the private
     * text and ticker, while the public version uses the generic title as ticker with empty text.
     */
    protected Notification createSingleMissedCallNotification(RecentCallCursor cursor)
    {
        long when = cursor.getStartTime().getTimeInMillis();
        LoggerProvider.getLogger().logInfo(String.format("MissedCallsNotifications:" +
                        "createSingleMissedCallNotification() creating a new notification for %s %s",
                cursor.getDisplayName(), cursor.getPhoneNumber()));
        boolean isVideo = cursor.getTrafficType() == CallTrafficType.Video;
        String name = getDisplayName(cursor.getPhoneNumber(), cursor.getDisplayName());
        Resources resource = this.context.getResources();
        String ticker = resource.getString(isVideo ?
                R.string.notification_single_missed_call_video_new_ticker :
                R.string.notification_single_missed_call_new_ticker, name);
        String title = resource.getString(isVideo ?
                R.string.notification_missed_call_video_new_title :
                R.string.notification_missed_call_new_title);
        String text = resource.getString(R.string.notification_single_missed_call_new_text, name);
        Intent notificationIntent = this.createNotificationIntent();
        PendingIntent _pendingIntent = PendingIntent.getBroadcast(this.context, 200003,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Same flag rule as configureBuilders, applied again to both builders.
        int defaultFlags =
                NotificationChannelSetup.Companion.isGeneralChannelEnabled() ?
                        NotificationCompat.DEFAULT_LIGHTS :
                        NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS;
        Notification publicVersion = publicVersionBuilder
                .setContentText("")
                .setContentTitle(title)
                .setTicker(title)
                .setWhen(when)
                .setDefaults(defaultFlags)
                .setContentIntent(_pendingIntent).build();
        return this.builder.setContentText(text)
                .setContentTitle(title)
                .setTicker(ticker)
                .setDefaults(defaultFlags)
                .setWhen(when)
                .setContentIntent(_pendingIntent)
                .setPublicVersion(publicVersion).build();
    }

    /**
     * Explicitly targets the notifications receiver and tags the intent with the missed-call type
     * string that MissedCallNotificationHandler.getType returns.
     */
    @NonNull
    @VisibleForTesting
    protected Intent createNotificationIntent() {
        Intent intent = new Intent();
        intent.setClass(this.context, NotificationsBroadcastReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("NOTIFICATION_TYPE", "NOTIFICATION_MISSED_CALL_TYPE");
        return intent;
    }

    /**
     * Runs off the main thread. The task's refresh then sees no unread rows, cancels the
     * notifications and sets the badge to zero.
     */
    public void markAllMissedCallsAsRead() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "MissedCallsNotifications:markAllMissedCallsAsRead()");
        (new MarkAllAsReadTask())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Synchronized because refresh and mark-all-read tasks run on a thread pool and may overlap.
     * This keeps each read-compare-write of the saved state whole.
     */
    protected synchronized void refreshMissedCallsNotifications() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "MissedCallsNotifications:refreshMissedCallsNotifications()");
        // New builders on every refresh let a changed channel setting take effect.
        configureBuilders(createBuilder(this.context), createBuilder(this.context));
        RecentCallCursor cursor = RecentCallsManager.getInstance().getUnreadMissedCalls();
        // A null cursor leaves notifications, badge and saved state untouched.
        if (cursor == null) {
            return;
        }
        int newCount = cursor.getCount();
        // Positions on the first row for the create methods and getRecentId; with zero rows this
        // simply moves past the end.
        cursor.moveToNext();
        SharedPreferences sp = this.prefs;
        int savedCount = sp.getInt("MISSED_NOTIFICATIONS_CUR_COUNT_KEY", 0);
        int savedID = sp.getInt("MISSED_NOTIFICATIONS_CUR_SINGLE_ID_KEY", -1);
        // Rebuild only when the shown notification no longer matches the unread missed calls
        if (savedCount <= 1 || savedCount != newCount) {
            // Short-circuiting means getRecentId is parsed only when both counts are 1, so an
            // empty cursor is never read. Examples: saved 3 and new 3 skips; saved 1/ID 42 with
            // new 1/ID 42 skips; saved 1/ID 42 with new 1/ID 57 rebuilds; saved 0 with new 0
            // rebuilds.
            if (savedCount != 1 ||
                    newCount != 1 || savedID == -1 ||
                    savedID != Integer.parseInt(cursor.getRecentId())) {
                // Clears first so that only the notification shown below remains.
                clearNotifications();
                Editor editor = this.prefs.edit();
                editor.putInt("MISSED_NOTIFICATIONS_CUR_COUNT_KEY", newCount);
                // Also set when newCount is zero, which clears the badge.
                ApplicationBadgeManager.setBadgeCount(ApplicationBadgeManager.BadgeType.MISSED_CALLS, newCount);
                if (newCount == 0) {
                    editor.apply();
                } else if (newCount == 1) {
                    // Lets the next refresh tell whether the single unread call is still the same
                    // one.
                    editor.putInt("MISSED_NOTIFICATIONS_CUR_SINGLE_ID_KEY",
                            Integer.parseInt(cursor.getRecentId()));
                    editor.apply();
                    Notification singleNotification = createSingleMissedCallNotification(cursor);
                    // Shown under tag missed_calls with ID 1 for one call or ID 2 for several;
                    // clearNotifications cancels both.
                    this.notifier.show("missed_calls", 1, singleNotification);
                } else {
                    editor.apply();
                    Notification multipleNotification = createMultipleMissedCallsNotification(cursor);
                    this.notifier.show("missed_calls", 2, multipleNotification);
                }
            }
        }
        // Reached on every path where the cursor is non-null, including the skip case.
        cursor.close();
    }

    /**
     * Registers on the bus only once across repeated starts, but queues a new refresh on every
     * call.
     */
    public void start() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "MissedCallsNotifications:start() ");
        if (this.eventBus == null) {
            this.eventBus = AppSingleton.getInstance().getBus();
            this.eventBus.register(this);
        }
        new RefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Clearing also resets saved state, so a later start rebuilds from scratch.
     */
    public void stop() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "MissedCallsNotifications:stop() ");
        if (this.eventBus != null) {
            this.eventBus.unregister(this);
            this.eventBus = null;
        }
        clearNotifications();
    }

    /**
     * Every call-log refresh event triggers a full notification refresh, started from the
     * handler's thread.
     */
    @Subscribe
    public void onRecentsChanged(RecentCallsManager.CallLogRefresh callLogRefresh) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                LoggerProvider.getLogger().logMessage("MissedCallsNotifications:onRecentsChanged()");
                new RefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        });
    }

    /**
     * Injectable constructor. It keeps the application context and reads the private
     * MISSED_NOTIFICATIONS_PREF file. Since eventBus starts null, start must be called before any
     * bus events arrive.
     */
    @VisibleForTesting MissedCallsNotifications(Context context, MessageHandler handler, NotificationDispatcher notifier,
                                                Builder builder, Builder publicVersionBuilder, MissedCallsCallback callback) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.notifier = notifier;
        this.callback = callback;
        this.eventBus = null;
        this.configureBuilders(builder, publicVersionBuilder);
        this.prefs = context.getSharedPreferences("MISSED_NOTIFICATIONS_PREF",
                Context.MODE_PRIVATE);
    }

    /**
     * Static bridges the inner tasks use to reach the callback and the count update.
     */
    static MissedCallsCallback getCallback(MissedCallsNotifications from) {
        return from.callback;
    }

    static void runPostCountUpdate(MissedCallsNotifications from) {
        from.postCountUpdate();
    }

    /**
     * Marks calls read, refreshes, informs the callback and finally posts the saved count on the
     * main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class MarkAllAsReadTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("MarkAllMissedCallsAsRead");
            RecentCallsManager.getInstance().markAllMissedCallsAsRead();
            refreshMissedCallsNotifications();
            if (getCallback(MissedCallsNotifications.this)!= null) {
                getCallback(MissedCallsNotifications.this).markAllAsRead();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            runPostCountUpdate(MissedCallsNotifications.this);
        }
    }

    /**
     * Same sequence as MarkAllAsReadTask without marking read; start and onRecentsChanged use it.
     */
    @SuppressLint("StaticFieldLeak")
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("RefreshMissedCallsNotifications");
            refreshMissedCallsNotifications();
            if (getCallback(MissedCallsNotifications.this) != null) {
                getCallback(MissedCallsNotifications.this).refresh();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            runPostCountUpdate(MissedCallsNotifications.this);
        }
    }
}
