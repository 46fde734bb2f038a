/*
 * Holds one conversation's mute state as Gson reads it from JSON, with the snake_case keys mapped
 * onto the fields by @SerializedName. All fields are final and set once through the constructor,
 * so the object cannot change after creation, and both duration values are kept as raw strings
 * rather than parsed.
 */
package com.solvidor.messaging.netwotk.mutenotifications;

import com.google.gson.annotations.SerializedName;

public class ConversationDataByUserIds {
    @SerializedName("conversation_id")
    private final String conversationId ;

    @SerializedName("is_muted")
    private final boolean isMuted ;

    /**
     * Kept as a String despite the seconds name, so any numeric conversion is left to the caller.
     */
    @SerializedName("mute_duration_seconds")
    private final String muteDurationSeconds ;

    @SerializedName("mute_duration")
    private final String muteDuration ;

    @SerializedName("assignee_key")
    private final String assigneeKey ;

    public ConversationDataByUserIds(String conversationId, boolean isMuted, String muteDurationSeconds, String muteDuration, String assigneeKey) {
        this.conversationId = conversationId;
        this.isMuted = isMuted;
        this.muteDurationSeconds = muteDurationSeconds;
        this.muteDuration = muteDuration;
        this.assigneeKey = assigneeKey;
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

    public String getMuteDurationSeconds() {
        return muteDurationSeconds;
    }

    public boolean isMuted() {
        return isMuted;
    }
}
