/*
 * Listens on the app-wide Otto bus for contact sync completions and calls the inherited postReload
 * when a sync finishes. subscribe and unsubscribe register and unregister this object on the
 * AppSingleton bus. The @Subscribe methods are invoked only while it is registered, and each one
 * is chosen by its event parameter type.
 */
package app.observers;

import app.events.AppSingleton;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.contacts.syncContacts.NativeContactsSyncAdapter;

import com.squareup.otto.Subscribe;

public class ContactsObserver extends BusObserver {

	@Override
	protected void subscribe() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsObserver:registerSelf() ");
		AppSingleton.getInstance().getBus().register(this);
	}

	@Override
	protected void unsubscribe() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactsObserver:unregisterSelf() ");
		AppSingleton.getInstance().getBus().unregister(this);
	}

	@Subscribe
	public void onCompanyContactsSyncComplete(CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"ContactsObserver:onCompanyContactsSyncComplete() invoked. Notification: " + notification);
		// Only a company directory notification that both succeeded and was a sync triggers a
		// reload; any other notification is just logged.
		if (notification.isSuccess() == true && notification.isSync() == true) {
			postReload();
		}
	}

	@Subscribe
	public void onNativeSyncComplete(NativeContactsSyncAdapter.NativeContactsSyncAdapterNotification event) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"ContactsObserver:onNativeSyncComplete() invoked. Notification: " + event);
		// Native sync notifications that arrive before the sync has finished are just logged.
		if (event.isSyncFinished() == true) {
			postReload();
		}
	}
}
