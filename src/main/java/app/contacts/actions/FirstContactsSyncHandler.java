/*
 * Waits on the app event bus for a contact-sync-finished event and notifies one listener the first
 * time it arrives. It registers in the constructor and unregisters on that first event, so later
 * events are not delivered. The listener is held weakly; if it has been collected by then, the
 * event is consumed with no callback.
 */
package app.contacts.actions;

import androidx.annotation.NonNull;

import app.events.AppSingleton;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import com.solvidor.contacts.SyncContactsManager;

import java.lang.ref.WeakReference;

import com.squareup.otto.Subscribe;

public class FirstContactsSyncHandler {

    /**
     * Weak, so the bus holding this handler does not keep the listener alive.
     */
    private WeakReference<ContactsSyncListener> listenerRef;

    public FirstContactsSyncHandler(@NonNull ContactsSyncListener listener) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FirstContactsSyncHandler:FirstContactsSyncHandler() invoked. Listener: "+listener);
        listenerRef = new WeakReference<>(listener);
        AppSingleton.getInstance().getBus().register(this);
    }

    @Subscribe
    public void onFirstContactSyncFinish(SyncContactsManager.ContactSyncFinish syncFinish) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FirstContactsSyncHandler:onFirstContactSyncFinish() invoked.");
        // Unregistering before the callback limits it to a single delivery.
        AppSingleton.getInstance().getBus().unregister(this);
        ContactsSyncListener listener = listenerRef.get();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FirstContactsSyncHandler:onFirstContactSyncFinish() Weak Ref Content: "+listener);
        if (listener !=  null) {
            listener.onFirstContactsSynced();
        }
    }
}
