/*
 * Wraps the map read from the "conversations" key, pairing each string key with a
 * ConversationDataByUserIds; the getter returns the stored map itself, so edits through it change
 * this response.
 */
package com.solvidor.messaging.network.mutenotifications;

import serialization.JsonKey;

import java.util.HashMap;

public class MuteByConversationsResponse {

    @JsonKey("conversations")
    private final HashMap<String, ConversationDataByUserIds> conversations;

    public MuteByConversationsResponse(HashMap<String, ConversationDataByUserIds> conversations) {
        this.conversations = conversations;
    }

    public HashMap<String, ConversationDataByUserIds> getConversations() {
        return conversations;
    }
}
