/*
 * Holds one conversation's typing indicator state: which user is recorded as typing and when the
 * last started update was sent. It suppresses repeated started updates within
 * TimeoutConfig.shortTimeoutMillis and sends an ended update only for the recorded typist.
 */
package typing;

import app.config.TimeoutConfig;
import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;

import java.util.Date;

class TypingState {

    private String typingUserKey;
    private long typingStartMillis;

    private final String conversationId;
    private final String toUserKey;
    private final boolean isGroup;

    private final TypingSender sender;

    TypingState(String conversationId, String toUserKey, boolean isGroup, TypingSender sender) {
        this.conversationId = conversationId;
        this.toUserKey = toUserKey;
        this.isGroup = isGroup;
        this.sender = sender;
    }

    private boolean isDifferentTypist(String userId) {
        return typingUserKey == null || !typingUserKey.equals(userId);
    }

    /**
     * Returns false when a different user is recorded, so a new typist always sends. Otherwise it
     * compares the current time against the last sent start. With no typist, typingStartMillis is
     * 0, so the window has passed for any timeout shorter than the current epoch time. Example
     * with a 5000 ms timeout: a start at t is sent, one at t+3000 is skipped, and one at t+6000 is
     * sent and restarts the window.
     */
    private boolean isStillTypingFor(String userId) {
        if(typingUserKey != null && !typingUserKey.equals(userId)) {
            return false;
        }

        long now = (new Date()).getTime();

        return typingStartMillis + TimeoutConfig.shortTimeoutMillis > now;
    }

    boolean isTyping() { return typingUserKey != null; }

    void sendTypingEnded(String senderId) {
        if(isDifferentTypist(senderId)) {
            LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "Skip sending typing ended for conversation %s", conversationId);
            // no one or someone else is typing
            return;
        }

        // Clearing the typist before sending means TypingManager's isTyping check afterwards finds
        // no typist and drops this state.
        typingUserKey = null;
        typingStartMillis = 0;

        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "Sending typing ended for conversation %s", conversationId);
        sender.sendTypingUpdate(false, conversationId, senderId, toUserKey, isGroup);
    }

    void sendTypingStarted(String senderId) {
        if(isStillTypingFor(senderId)) {
            // we were typing already a short time ago, don't send the same info again
            LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "Skip sending typing started for conversation %s", conversationId);
            return;
        }

        // A different sender replaces the recorded one, and no ended update is sent for the
        // previous typist.
        typingUserKey = senderId;
        // The window is measured from this send, not from the latest keystroke, so continuous
        // typing resends once per timeout period.
        typingStartMillis = (new Date()).getTime();

        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "Sending typing started for conversation %s", conversationId);
        sender.sendTypingUpdate(true, conversationId, senderId, toUserKey, isGroup);
    }
}
