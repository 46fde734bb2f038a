/*
 * Bus observer for recent calls. It calls postReload on call log changes, contacts cache syncs,
 * number blocking changes, finished native contact syncs and successful company directory syncs.
 * Unlike the other observers, it logs nothing when subscribing to or unsubscribing from the
 * AppSingleton Otto bus.
 */
package app.observers;

import app.account2.CallBlockManager;
import app.calllog.RecentCallsManager;
import app.events.AppSingleton;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import com.solvidor.contacts.syncContacts.CompanyDirectorySyncAdapter;
import com.solvidor.contacts.syncContacts.NativeContactsSyncAdapter;

import cache.ContactsCache;

import com.squareup.otto.Subscribe;

public class RecentsFragmentCallsObserver extends BusObserver {

	@Override
	protected void subscribe() {
		AppSingleton.getInstance().getBus().register(this);
	}

	@Override
	protected void unsubscribe() {
		AppSingleton.getInstance().getBus().unregister(this);
	}

	@Subscribe
	public void onCallLogChanged(RecentCallsManager.CallLogRefresh event) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"RecentsFragmentCallsObserver:onCallLogChanged() invoked. Notification: " + event);
		postReload();
	}

	@Subscribe
	public void onCompanyContactsSyncComplete(CompanyDirectorySyncAdapter.CompanyDirectorySyncAdapterNotification notification) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"RecentsFragmentCallsObserver:onCompanyContactsSyncComplete() invoked. Notification: isSuccess = " + notification.isSuccess() + " isSync = " + notification.isSync());
		// Both status flags are logged before this check, so skipped notifications still show in
		// the log why no reload happened.
		if (notification.isSuccess() == true && notification.isSync() == true) {
			postReload();
		}
	}

	@Subscribe
	public void onContactsCashSyncComplete(ContactsCache.ContactsCacheSyncComplete event) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"RecentsFragmentCallsObserver:onContactsCashSyncComplete() ");
		postReload();
	}

	@Subscribe
	public void onNativeSyncComplete(NativeContactsSyncAdapter.NativeContactsSyncAdapterNotification event) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"RecentsFragmentCallsObserver:onNativeSyncComplete() invoked. Notification: isSyncFinish = " + event.toString());
		// Unfinished native syncs are logged without reloading.
		if (event.isSyncFinished() == true) {
			postReload();
		}
	}

	@Subscribe
	public void onNumberBlockChanged(CallBlockManager.BlockingChangedEvent event) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"RecentsFragmentCallsObserver:onNumberBlockChanged() invoked. Notification: " + event);
		// Any block or unblock reloads, whichever number changed.
		postReload();
	}
}
