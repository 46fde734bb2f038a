/*
 * Runs as a task that uploads the local deleted-messages state. It notifies conversation
 * observers, then has the manager send its current message state through the UCaaS network
 * service. The boolean result is only logged.
 */
package com.solvidor.messaging;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.messaging.netwotk.MessagingNetworkService;
import com.solvidor.messaging.netwotk.UCaaSMessagingNetworkAPI;

/**
 * runnable object that uploads the deleted messages state to the server
 */
class DeleteMessagesUploader implements Runnable {

	private final MessagesManager manager;

	DeleteMessagesUploader(MessagesManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"DeleteMessagesUploader:run() MM: " + manager);
		// Notifying before the upload lets listeners react without waiting on the network round
		// trip.
		MessagesManager.notifyConversationsChanged();
		UCaaSMessagingNetworkAPI messagingNetworkService = MessagingNetworkService.getUCaaSNetworkService();
		// The manager supplies the state to send, so this task holds nothing beyond the manager
		// reference.
		boolean result = manager.sendMessagesStateToServerNew(messagingNetworkService);
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,"DeleteMessagesUploader:run() res: " + result);
	}
}
