/*
 * Bus observer for voicemails that calls postReload when the contacts cache finishes syncing, when
 * number blocking changes, or when a VoicemailManager.QueryOptions event is posted. It registers
 * on the AppSingleton Otto bus in subscribe and unregisters in unsubscribe, and logs both steps.
 */
package app.observers;

import app.account2.CallBlockManager;
import app.events.AppSingleton;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import cache.ContactsCache;

import voicemail2.VoicemailManager;

import com.squareup.otto.Subscribe;

public class VoiceMailsObserver extends BusObserver {

    @Override
    protected void subscribe() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoiceMailsObserver:registerSelf() ");
        AppSingleton.getInstance().getBus().register(this);
    }

    @Override
    protected void unsubscribe() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoiceMailsObserver:unregisterSelf() ");
        AppSingleton.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onContactsCacheSyncComplete(ContactsCache.ContactsCacheSyncComplete eventBusNotificationObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"VoiceMailsObserver:onContactsCacheSyncComplete() ");
        postReload();
    }

    @Subscribe
    public void onNumberBlockChanged(CallBlockManager.BlockingChangedEvent blockingChangedEvent) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoiceMailsObserver:onNumberBlockChanged() invoked. Notification: " + blockingChangedEvent);
        // Reloads whichever number was blocked or unblocked; the event is only logged.
        postReload();
    }

    @Subscribe
    public void onVoicemailUpdated(VoicemailManager.QueryOptions queryOptions) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoiceMailsObserver:onVoicemailUpdated() invoked.");
        // The QueryOptions object itself is the event; its fields are never read, and every post
        // reloads.
        postReload();
    }
}
