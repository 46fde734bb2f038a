/*
 * Thread that, once started, renames itself with the current time in milliseconds to tell runs
 * apart in logs, then asks the messages manager to reset its message store.
 */
package app.groups;

import com.solvidor.messaging.MessagesManager;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class MarkAsFailedWorker extends Thread {
    private final MessagesManager messagesManager;

    public MarkAsFailedWorker(MessagesManager messagesManager) {
        this.messagesManager = messagesManager;
    }

    @Override
    public void run() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MarkAsFailedWorker:run() invoked. MM: " + messagesManager);
        this.setName("MarkAsFailedWorker::" + System.currentTimeMillis());
        messagesManager.resetMessageStore();
    }
}
