package typing;

/**
 * Abstraction to send information about the typing status to all other participating users.
 */
public interface TypingSender {

    /**
     * trackId carries the typing user's key; toUserKey is null for group conversations.
     */
    void sendTypingUpdate(boolean isTyping, String conversationId, String trackId, String toUserKey, boolean isGroup);

}
