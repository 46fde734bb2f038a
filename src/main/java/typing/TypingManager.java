/*
 * Routes typing start and end events to one TypingState per conversation. A state is created on
 * the first start and dropped once it no longer records a typist. Each state decides whether an
 * update is actually sent through the shared TypingSender.
 */
package typing;

import app.logging.LoggerProvider;
import app.logging.Logger2.LogCategory;

import java.util.HashMap;

public class TypingManager {

    /**
     * Keyed by conversation id. In this code an entry exists only while its state records a
     * typist, because every start records one and endTyping removes the entry once none remains.
     */
    private final HashMap<String, TypingState> conversations = new HashMap<>();

    private final TypingSender sender;

    public TypingManager(TypingSender sender) {
        this.sender = sender;
    }

    private void startTyping(String conversationId, String toUserKey, boolean isGroup, String userKey) {
        TypingState typingState = conversations.get(conversationId);

        // toUserKey and isGroup are fixed when the state is first created. A later start for the
        // same conversation id with different values reuses the old state unchanged.
        if(typingState == null) {
            typingState = new TypingState(conversationId, toUserKey, isGroup, sender);
            conversations.put(conversationId, typingState);
        }

        typingState.sendTypingStarted(userKey);
    }

    public void endTyping(String conversationId, String userKey) {
        // A null argument makes the call return without logging or sending.
        if(conversationId == null || userKey == null)
            return;

        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "typing ended in conversation %s", conversationId);

        TypingState typingState = conversations.get(conversationId);

        if(typingState == null)
            return;

        // userKey is compared with the recorded typist's key. If they differ, nothing is sent
        // and the state is left unchanged.
        typingState.sendTypingEnded(userKey);

        if(!typingState.isTyping()) {
            conversations.remove(conversationId);
        }
    }

    public void startTypingInExtension(String conversationId, String toUserKey, String userKey) {
        if(conversationId == null || toUserKey == null || userKey == null)
            return;

        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "typing started in extension %s", conversationId);

        // One-to-one conversation: toUserKey is required and isGroup is false.
        startTyping(conversationId, toUserKey, false, userKey);
    }

    public void startTypingInGroup(String conversationId, String userKey) {
        if(conversationId == null || userKey == null)
            return;

        LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.MESSAGES, "typing started in group %s", conversationId);

        // A group has no single recipient, so toUserKey is passed as null.
        startTyping(conversationId, null, true, userKey);
    }
}
