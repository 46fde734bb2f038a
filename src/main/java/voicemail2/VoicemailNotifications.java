package voicemail2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;

import app.chat.ContactsUtils;
import app.chat.NotificationUtils;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;
import com.solvidor.components.NotificationsBroadcastReceiver;
import com.solvidor.timetocall.model.NotificationChannelSetup;
import contacts2.Contact;
import dispatch.DispatchHandler;
import dispatch.MessageHandler;
import dispatch.NotificationDispatcher;
import lookup.ContactLookup;
import unread.badges.ApplicationBadgeManager;
import unread.badges.VoicemailsUnreadCounter;

/**
 * Responsible for notifying the user when there are new voicemails via system Alert drawer.
 */
public class VoicemailNotifications {

    /**
     * Guards the bus so start() and stop() register and unregister this object at most once,
     * however often they are called.
     */
    boolean       busRegistered = false;
    private Context           appContext;
    private MessageHandler    handler;
    private NotificationDispatcher notificationManager;
    private Bus                           bus;
    private NotificationCompat.Builder    primaryBuilder;
    private NotificationCompat.Builder    secondaryBuilder;

    /**
     * Both builders take their channel from the general-channel setting as it stands when this
     * object is built.
     */
    VoicemailNotifications(Context appContext) {
        this(
                appContext,
                AppSingleton.getInstance().getBus(),
                new DispatchHandler(Looper.getMainLooper()),
                new NotificationDispatcher(appContext.getApplicationContext()),
                createChannelBuilder(appContext),
                createChannelBuilder(appContext)
        );
    }

    VoicemailNotifications(
            Context appContext,
            Bus bus,
            MessageHandler handler,
            NotificationDispatcher notificationManager,
            NotificationCompat.Builder primaryBuilder,
            NotificationCompat.Builder secondaryBuilder) {

        // Keeps the application context rather than the caller's, so this long-lived object does
        // not hold on to an activity.
        this.appContext          = appContext.getApplicationContext();
        this.handler             = handler;
        this.notificationManager = notificationManager;
        this.bus                 = bus;

        configureBuilders(primaryBuilder, secondaryBuilder);
    }

    /**
     * Builds the private notification with the public lock-screen version attached. The cursor
     * must already sit on a row, because the caller name comes from that row.
     */
    private Notification createVoicemailNotification(VoicemailCursor cursor, int unreadVoicemailCount) {

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "VoicemailNotifications:createVoicemailNotification() invoked." );

        String callerId  = cursor.getCallerId();
        long   timestamp = cursor.getCreateTime().getTimeInMillis();

        String displayName;
        Contact contact = ContactLookup.getInstance().lookupContact(callerId);

        if (contact == null) {
            displayName = ContactsUtils.getDisplayNameOrBlocked(callerId, appContext);
        }
        else {
            displayName = contact.getDisplayName();
        }

        Intent intent = new Intent(appContext, NotificationsBroadcastReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("NOTIFICATION_TYPE", "NOTIFICATION_VOICEMAIL_TYPE");

        // Request code 0 with FLAG_UPDATE_CURRENT means every rebuild updates the same
        // PendingIntent instead of adding another. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pIntent = PendingIntent.getBroadcast(appContext, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Vibration is added only when the general channel is off. configureBuilders applies the
        // same rule, so keep the two in step.
        int flags = NotificationCompat.DEFAULT_LIGHTS;
        if (!NotificationChannelSetup.Companion.isGeneralChannelEnabled()) {
            flags |= NotificationCompat.DEFAULT_VIBRATE;
        }

        // prepare texts

        String contentTitle = appContext.getResources().getQuantityString(R.plurals.notification_voicemail_new_voicemail_title, unreadVoicemailCount, unreadVoicemailCount);

        String contentText;

        // With one voicemail, the text and ticker name the caller. From 2 up, the text is null and
        // the ticker repeats the plural title.
        if (unreadVoicemailCount < 2) {
            contentText = appContext.getResources().getString(R.string.notification_voicemail_new_voicemail_text, displayName);
        }
        else {
            contentText = null;
        }

        String tickerText;

        if (unreadVoicemailCount < 2) {
            tickerText = appContext.getResources().getString(R.string.notification_voicemail_new_voicemail_ticker, displayName);
        }
        else {
            tickerText = contentTitle;
        }

        // The public version carries only generic texts, so no caller name appears on a secured
        // lock screen. The title with its count still shows.
        String publicContentText = appContext.getResources().getString(R.string.notification_voicemail_new_voicemail_text_public);
        String publicTickerText  = appContext.getResources().getString(R.string.notification_voicemail_new_voicemail_ticker_public);

        // Builders are reused, so every field set here replaces the value from the previous build.
        // A null contentText clears it.
        Notification publicNotification = secondaryBuilder.
                setContentText(publicContentText).
                setContentTitle(contentTitle).
                setTicker(publicTickerText).
                setWhen(timestamp).
                setDefaults(flags).
                setContentIntent(pIntent).
                build();

        Notification notification =  primaryBuilder.
                setContentText(contentText).
                setContentTitle(contentTitle).
                setTicker(tickerText).
                setWhen(timestamp).
                setDefaults(flags).
                setContentIntent(pIntent).
                setPublicVersion(publicNotification).
                build();

        return notification;
    }

    @NonNull
    private static NotificationCompat.Builder createChannelBuilder(Context appContext) {
        // The channel id is resolved on each call, so a later change of the general-channel
        // setting affects only builders created after it.
        return new NotificationCompat.Builder( appContext.getApplicationContext(), appContext.getString( NotificationChannelSetup.Companion.isGeneralChannelEnabled() ? R.string.notification_channel_general : R.string.notification_channel_voicemail));
    }

    private SharedPreferences getPreferences() {
        // Holds the time range and count of the last shown notification. clearAll() wipes it.
        return appContext.getSharedPreferences("VOICEMAIL_NOTIFICATIONS_PREFERENCES", Context.MODE_PRIVATE);
    }

    private void refreshDefault() {
        refreshVoicemailNotifications(createChannelBuilder(appContext), createChannelBuilder(appContext));
    }

    private void configureBuilders(NotificationCompat.Builder primaryBuilder, NotificationCompat.Builder secondaryBuilder) {
        this.primaryBuilder   = primaryBuilder;
        this.secondaryBuilder = secondaryBuilder;

        int flags =  NotificationCompat.DEFAULT_LIGHTS;
        if (!NotificationChannelSetup.Companion.isGeneralChannelEnabled()) {
            flags |= NotificationCompat.DEFAULT_VIBRATE;
        }

        // The primary builder is private and the secondary is public. With setOnlyAlertOnce,
        // re-posting under the same tag and id updates without alerting again.
        this.primaryBuilder.setCategory("notification.voicemail")
                .setSmallIcon(R.drawable.ic_notification_voicemail)
                .setAutoCancel(true)
                .setShowWhen(true).
                setOnlyAlertOnce(true).
                setDefaults(flags).
                setPriority(Notification.PRIORITY_HIGH).
                setVisibility(Notification.VISIBILITY_PRIVATE);

        this.secondaryBuilder.setCategory("notification.voicemail")
                .setSmallIcon(R.drawable.ic_notification_voicemail)
                .setAutoCancel(true)
                .setShowWhen(true).
                setOnlyAlertOnce(true).
                setDefaults(flags).
                setPriority(Notification.PRIORITY_HIGH).
                setVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public void clearAll() {
        LoggerProvider.getLogger().logMessage("VoicemailNotifications:clearAll() ");
        clearVoicemailNotification();

        // remove preferences
        boolean ok = getPreferences().edit().clear().commit();

        if (!ok) {
            LoggerProvider.getLogger().error("VoicemailNotifications:clearAll() failed to commit to pref");
        }
    }

    public void clearVoicemailNotification() {

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.VOICEMAIL,"VoicemailNotifications:clearAllVoicemailNotification()" );

        // Tag "voicemail" and id 1 must match show() and isNotificationActive() in
        // refreshVoicemailNotifications.
        notificationManager.cancel("voicemail",  1);
    }

    @VisibleForTesting
    public void refreshVoicemailNotifications(NotificationCompat.Builder primaryBuilder, NotificationCompat.Builder secondaryBuilder) {

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.VOICEMAIL, "VoicemailNotifications:refreshVoicemailNotifications()" );

        configureBuilders(primaryBuilder, secondaryBuilder);

        // Get unread voicemail count.

        int unreadVoicemailsCount = VoicemailsUnreadCounter.countVoicemails();

        // Set count on the application launcher badge.

        ApplicationBadgeManager.setBadgeCount(ApplicationBadgeManager.BadgeType.VOICE_MAILS, unreadVoicemailsCount);

        // Get last notified time.

        long lastNotifiedCallTime = getPreferences().getLong("UNREAD_VOICEMAIL_EARLIEST", 1);

        // Get unread voicemails.

        VoicemailCursor cursor = VoicemailManager.getInstance().getUnreadVoicemailsCreatedSince(lastNotifiedCallTime - 1);

        // A null cursor leaves both the notification and the stored state untouched.
        if (cursor == null) {
            return;
        }

        // With nothing unread, the notification goes away but the stored range and count stay.
        if (cursor.getCount() == 0) {
            clearVoicemailNotification();
            cursor.close();
            return;
        }

        // Get latest and earliest call time.

        long earliestTime = Long.MAX_VALUE;
        long latestTime   = 0;

        while (cursor.moveToNext()) {

            long callTime = cursor.getCreateTime().getTimeInMillis();

            if (latestTime < callTime) {
                latestTime = callTime;
            }

            if (earliestTime > callTime) {
                earliestTime = callTime;
            }
        }

        // Rewinds after the scan because createVoicemailNotification reads the caller from the
        // current row.
        cursor.moveToFirst();

        // Has new voicemails ?

        boolean hasNewVoicemails = latestTime > getPreferences().getLong("UNREAD_VOICEMAIL_LATEST", 0);

        // Without new voicemails, a change in count only updates a notification that is still
        // showing. A dismissed notification is not brought back because some were read.
        if (hasNewVoicemails || (cursor.getCount() != getPreferences().getInt("UNREAD_VOICEMAIL_COUNT", 0) && NotificationUtils.isNotificationActive(appContext, 1, "voicemail"))) {

            Notification notification = createVoicemailNotification(cursor, cursor.getCount());

            // Cancelling first lets a new voicemail alert again despite setOnlyAlertOnce.
            // Count-only updates replace the notification silently.
            if (hasNewVoicemails) {
                notificationManager.cancel("voicemail", 1);
            }

            notificationManager.show("voicemail", 1, notification);

            // Save the notified time range and count.

            getPreferences().edit().putLong("UNREAD_VOICEMAIL_EARLIEST", earliestTime).putLong("UNREAD_VOICEMAIL_LATEST", latestTime).putInt("UNREAD_VOICEMAIL_COUNT", cursor.getCount()).apply();
        }

        cursor.close();
    }

    public void start() {

        LoggerProvider.getLogger().logDebugMessage(
                Logger2.LogCategory.VOICEMAIL,
                String.format("VoicemailNotifications:start() isBusRegistered = %s", busRegistered));

         // Registration is idempotent, but every start() still refreshes.
         if (!busRegistered) {
            bus.register(this);
            busRegistered = true;
         }

        refreshVoicemailNotifications(createChannelBuilder(appContext), createChannelBuilder(appContext));
    }

    public void stop() {

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.VOICEMAIL, String.format("VoicemailNotifications:stop() isBusRegistered = %s", busRegistered));

        if (busRegistered) {
            bus.unregister(this);
            busRegistered = false;
        }

        // Also wipes the stored range, so after the next start() every unread voicemail counts as
        // new.
        clearAll();
    }

    @Subscribe
    public void onVoicemailsChanged(VoicemailManager.QueryOptions queryOptions) {

        LoggerProvider.getLogger().logMessage("VoicemailNotifications:onVoicemailsChanged() ");

        // Posted to the handler, which is the main looper with the default constructor, so
        // refreshes run there whatever thread the bus delivers on.
        handler.post(() -> refreshDefault());
    }
}
