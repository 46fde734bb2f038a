/*
 * Bus observer for a conversation view. It calls postReload on contact syncs, message delivery
 * status changes, message bulk and full syncs, message updates, send updates and typing changes.
 * It registers with and unregisters from the AppSingleton Otto bus in subscribe and unsubscribe,
 * and the two must be paired, because Otto rejects unregistering an object that is not registered.
 * Contact-sync events reload only when the sync finished (native) or succeeded as a sync (company
 * directory). Every message and typing event reloads unconditionally, so a burst of events asks
 * for several reloads.
 */
package app.observers;

import app.events.AppSingleton;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import messaging.events.CountHolder;
import messaging.events.FlagHolder;
import messaging.events.SendMessageUpdate;

import typing.TyperChangedNotification;
import delivery.MessageDeliveryStatusChange;

import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.contacts.syncContacts.NativeContactsSyncAdapter;
import com.solvidor.messaging.notifications.MessagesSyncCompleteNotification;

import com.squareup.otto.Subscribe;

public class ConversationFragmentObserver extends BusObserver {
    @Override
    protected void subscribe() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragmentObserver:registerSelf() ");
        AppSingleton.getInstance().getBus().register(this);
    }

    @Override
    protected void unsubscribe() {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragmentObserver:unregisterSelf() ");
        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onCompanyContactsSyncComplete(CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsObserver:onCompanyContactsSyncComplete() invoked. Notification: " + notification);
        // Both flags must be true; a failed or non-sync run leaves the data as it is.
        if (notification.isSuccess() && notification.isSync()) {
            postReload();
        }
    }

    @Subscribe
    public void onMessageDeliveryStatusChange(MessageDeliveryStatusChange status) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragmentObserver:onMessageDeliveryStatusChange() " + status);

        postReload();
    }

    @Subscribe
    public void onMessagesSyncBulkCompleted(CountHolder countHolder) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragmentObserver:onMessagesSyncBulkCompleted() " + countHolder);
        postReload();
    }

    @Subscribe
    public void onMessagesSyncCompleted(MessagesSyncCompleteNotification event) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragmentObserver:onMessagesSyncCompleted() " + event);
        postReload();
    }

    @Subscribe
    public void onMessagesUpdatedNotification(FlagHolder notification) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragmentObserver:onMessagesUpdatedNotification() " + notification);
        postReload();
    }

    @Subscribe
    public void onNativeSyncComplete(NativeContactsSyncAdapter.NativeContactsSyncAdapterNotification notification) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ImportContacts:onNativeSyncComplete() invoked. Notification: " + notification);
        // Progress notifications before the native sync finishes are logged without reloading.
        if (notification.isSyncFinished()) {
            postReload();
        }
    }

    @Subscribe
    public void onSendMessageUpdateNotification(SendMessageUpdate notification) {
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragmentObserver:onSendMessageUpdateNotification() " + notification);
        postReload();
    }

    @Subscribe
    public void onTyperChangedNotification(TyperChangedNotification notification) {
        // Typing changes reload the same data as message events, and the notification itself is
        // only logged.
        LoggerProvider.getLogger()
                .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ConversationFragmentObserver:onTyperChangedNotification() " + notification);
        postReload();
    }
}
