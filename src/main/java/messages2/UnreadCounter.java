/*
 * Holds unread counts by conversation id, with a total, a per-conversation lookup and a read-only
 * view.
 */
package messages2;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;

/**
 * Unread incoming messages by conversation id.
 */
public class UnreadCounter {

    /**
     * Held as given, not copied, so later changes to the caller's map show up in every count.
     */
    private final Map<String, Integer> countsByConversation;

    public UnreadCounter(@NonNull Map<String, Integer> countsByConversation) {
        this.countsByConversation = countsByConversation;
    }

    public int getTotal() {
        int total = 0;
        for (Integer count : countsByConversation.values()) {
            total += count;
        }
        return total;
    }

    public int getCount(String conversationId) {
        Integer count = countsByConversation.get(conversationId);
        // An unknown conversation id counts as 0.
        return count == null ? 0 : count;
    }

    public int getConversationsCount() {
        return countsByConversation.size();
    }

    public Map<String, Integer> getCounts() {
        // A read-only view of the live map, not a snapshot.
        return Collections.unmodifiableMap(countsByConversation);
    }
}
