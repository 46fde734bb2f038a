/*
 * Tracks mention contacts in a map from id to display name, so re-adding an id replaces its name;
 * getMentions copies the map into a new Mentions list whose order follows HashMap iteration, and
 * toString prints that copy.
 */
package com.solvidor.messaging.netwotk.extras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MentionsContainer {

    private final HashMap<String, String> mentions = new HashMap<>();


    @SuppressWarnings("unused")
    public void addMentionContact(String name, String id) {
        mentions.put(id, name);
    }

    @SuppressWarnings("unused")
    public void clearMentions() {
        mentions.clear();
    }

    @SuppressWarnings("unused")
    public void deleteMentionContact(String name) {
        // Ids are gathered first because removing inside the entry-set loop would throw
        // ConcurrentModificationException.
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> entry : mentions.entrySet()) {
            // Matches by substring: the name "Ann Lee" removes a stored "Ann".
            if (name.contains(entry.getValue())) {
                ids.add(entry.getKey());
            }
        }

        for (String id : ids) {
            mentions.remove(id);
        }
    }

    public Mentions getMentions() {
        List<MentionContact> newList = new ArrayList<>();

        for (Map.Entry<String, String> entry : mentions.entrySet()) {
            newList.add(new MentionContact(entry.getValue(), entry.getKey()));
        }

        return new Mentions(newList);
    }

    public int getSize() {
        return mentions.size();
    }

    @Override
    public String toString() {
        return "MentionsContainer(mentions=" + getMentions() + ")";
    }

}
