package attachment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message that the compose bar of a conversation (by its local number) answers: chosen with
 * Reply in a message's long-press sheet, sent with the next message as its replied message id.
 */
public class ReplyPreview {

    private static final Map<String, String> REPLIED = new ConcurrentHashMap<>();

    private final String conversationKey;

    public ReplyPreview(String currentLocalNumber) {
        this.conversationKey = currentLocalNumber == null ? "" : currentLocalNumber;
    }

    /** A null id cancels the reply. */
    public void setReplyMessageId(String replyMessageId) {
        if (replyMessageId == null) {
            REPLIED.remove(conversationKey);
        } else {
            REPLIED.put(conversationKey, replyMessageId);
        }
    }

    public String getReplyMessageId() {
        return REPLIED.get(conversationKey);
    }
}
