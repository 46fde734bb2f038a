/*
 * Immutable holder for one conversation's mute state as the server describes it: whether it is
 * muted, the mute length in two string forms, and an assignee key. Each field carries its JSON key
 * in @JsonKey and is set once in the constructor; the class exposes only getters, and
 * MuteByConversationsResponse holds these values in its map.
 */
package com.solvidor.messaging.network.mutenotifications;

import serialization.JsonKey;

public class ConversationDataByUserIds {

    @JsonKey("conversation_id")
    private final String conversationId;

    @JsonKey("is_muted")
    private final boolean isMuted;

    @JsonKey("mute_duration_seconds")
    private final String muteDurationSeconds;

    @JsonKey("mute_duration")
    private final String muteDuration;

    @JsonKey("assignee_key")
    private final String assigneeKey;

    public ConversationDataByUserIds(String conversationId, boolean isMuted, String muteDurationSeconds, String muteDuration, String assigneeKey) {
        this.conversationId = conversationId;
        this.isMuted = isMuted;
        this.muteDurationSeconds = muteDurationSeconds;
        this.muteDuration = muteDuration;
        this.assigneeKey = assigneeKey;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public String getMuteDurationSeconds() {
        return muteDurationSeconds;
    }

    public String getAssigneeKey() {
        return assigneeKey;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMuteDuration() {
        return muteDuration;
    }
}
