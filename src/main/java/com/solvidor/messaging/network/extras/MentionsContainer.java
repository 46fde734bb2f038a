package com.solvidor.messaging.network.extras;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.ToString;

/**
 * class for Mentions
 */
@ToString
public class MentionsContainer {

    /**
     * Keyed by contact ID, so adding the same ID again replaces the stored name.
     */
    private final HashMap<String, String> mentions = new HashMap<>();

    /**
     * Saves the mentioned contact details that were picked up
     * when user has mentioned them in the message.
     *
     * @param contactId       the user ID
     * @param contactFullName the full name to display for this contact
     */
    public void addMentionContact(String contactFullName, String contactId) {
        // The arguments come as name then ID, while the map stores ID as key and name as value.
        mentions.put(contactId, contactFullName);
    }

    public void clearMentions() {
        mentions.clear();
    }

    /**
     * Removes every contact whose full name no longer appears anywhere in newText, as a plain substring
     * match. A null newText throws.
     */
    public void deleteMentionContact(String newText) {
        ArrayList<String> toRemove = new ArrayList<>();
        // IDs are collected first and removed afterwards, because removing inside the entry-set
        // loop would throw ConcurrentModificationException.
        for (HashMap.Entry<String, String> entry : mentions.entrySet()) {
            if (!newText.contains(entry.getValue())) {
                toRemove.add(entry.getKey());
            }
        }

        for (String idKey : toRemove) {
            mentions.remove(idKey);
        }
    }

    public Mentions getMentions() {
        // Builds a new list on each call. Its order follows HashMap iteration, not the order
        // contacts were added.
        ArrayList<MentionContact> containerMentions = new ArrayList<>();
        for (HashMap.Entry<String, String> entry : mentions.entrySet()) {
            containerMentions.add(new MentionContact(entry.getValue(), entry.getKey()));
        }
        return new Mentions(containerMentions);
    }

    public int getSize() {
        return mentions.size();
    }
}
