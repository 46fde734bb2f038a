/*
 * Calls postReload whenever a LanvoRixManager.NotesChangedNotification arrives on the AppSingleton
 * Otto bus, for as long as subscribe has registered it and unsubscribe has not removed it.
 */
package app.observers;

import app.events.AppSingleton;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import com.solvidor.calls.notes.LanvoRixManager;

import com.squareup.otto.Subscribe;

public class LanvoRixObserver extends BusObserver {

	@Override
	protected void subscribe() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "LanvoRixObserver:registerSelf()");
		AppSingleton.getInstance().getBus().register(this);
	}

	@Override
	protected void unsubscribe() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "LanvoRixObserver:unregisterSelf()");
		AppSingleton.getInstance().getBus().unregister(this);
	}

	@Subscribe
	public void onLanvoRixSyncBulkCompleted(LanvoRixManager.NotesChangedNotification event) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"LanvoRixObserver:onLanvoRixSyncBulkCompleted() invoked.");
		postReload();
	}
}
