/*
 * Runs as a task that uploads a delete-for-all action to the server. It first tells conversation
 * observers that conversations changed, then gets the UCaaS network service and hands it to the
 * manager along with the delete time. The manager sends the deletion, and the boolean result is
 * only logged.
 */
package com.solvidor.messaging;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.UCaaSMessagingNetworkAPI;

/**
 * runnable object that uploads the messages deleted for all participants to the server
 */
public class DeleteForAllMessagesUploader implements Runnable {

	private final MessagesManager manager;
	/**
	 * Time of the delete-for-all action, passed unchanged to the manager's server call.
	 */
	private final long deleteTime;

	DeleteForAllMessagesUploader(MessagesManager manager, long deleteTime) {
		this.manager = manager;
		this.deleteTime = deleteTime;
	}

	@Override
	public void run() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"DeleteForAllMessagesUploader:run() MM: " + manager);

		// Observers are notified before the network call, so they hear of the change even if the
		// upload is slow or fails.
		MessagesManager.notifyConversationsChanged();

		UCaaSMessagingNetworkAPI messagingNetworkService = MessagingNetworkService.getUCaaSNetworkService();
		// A false result is logged below and not retried here.
		boolean result = manager.sendMessageDeleteForAllToServer(messagingNetworkService, deleteTime );

		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"DeleteForAllMessagesUploader:run() res: " + result);
	}
}
