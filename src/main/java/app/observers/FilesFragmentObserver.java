/*
 * Bus observer for a files list that calls postReload after message bulk syncs, full message
 * syncs, message updates and send updates. It registers with and unregisters from the AppSingleton
 * Otto bus in subscribe and unsubscribe. It handles no contact-sync events, so contact changes
 * alone never cause a reload here.
 */
package app.observers;

import app.events.AppSingleton;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import messaging.events.CountHolder;
import messaging.events.FlagHolder;
import messaging.events.SendMessageUpdate;

import com.solvidor.messaging.notifications.MessagesSyncCompleteNotification;

import com.squareup.otto.Subscribe;

public class FilesFragmentObserver extends BusObserver {

	@Override
	protected void subscribe() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesFragmentObserver:registerSelf() ");
		AppSingleton.getInstance().getBus().register(this);
	}

	@Override
	protected void unsubscribe() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FilesFragmentObserver:unregisterSelf() ");
		AppSingleton.getInstance().getBus().unregister(this);
	}

	@Subscribe
	public void onMessagesSyncBulkCompleted(CountHolder countHolder) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesFragmentObserver:onMessagesSyncBulkCompleted() " + countHolder);
		postReload();
	}

	@Subscribe
	public void onMessagesSyncCompleted(MessagesSyncCompleteNotification event) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesFragmentObserver:onMessagesSyncCompleted() " + event);
		postReload();
	}

	@Subscribe
	public void onMessagesUpdatedNotification(FlagHolder notification) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesFragmentObserver:onMessagesUpdatedNotification() " + notification);
		postReload();
	}

	@Subscribe
	public void onSendMessageUpdateNotification(SendMessageUpdate notification) {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,"FilesFragmentObserver:onSendMessageUpdateNotification() " + notification);
		postReload();
	}
}
