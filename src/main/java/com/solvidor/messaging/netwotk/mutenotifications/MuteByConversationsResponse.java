/*
 * Wraps the JSON "conversations" object as a map from each JSON property name to its parsed
 * ConversationDataByUserIds; the getter returns the same map instance that was stored.
 */
package com.solvidor.messaging.netwotk.mutenotifications;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class MuteByConversationsResponse {
    @SerializedName("conversations")
    private final HashMap<String, ConversationDataByUserIds> conversations;

    public MuteByConversationsResponse(HashMap<String, ConversationDataByUserIds> conversations) {
        this.conversations = conversations;
    }

    public HashMap<String, ConversationDataByUserIds> getConversations() {
        return conversations;
    }
}
