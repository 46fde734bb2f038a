/*
 * Accepts a messages database without keeping it; resetting the count only writes a debug log
 * entry and changes nothing else.
 */
package app.groups;

import com.solvidor.messaging.MessagesDB;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class CachedMessagesCounter {
    public CachedMessagesCounter(MessagesDB messagesDB) {
    }

    public void resetCount() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "CachedMessagesCounter:resetCachedMessagesCount() ");
    }
}
