/*
 * Request body that sets whether one conversation is muted and for how long, with each field
 * written to the snake_case JSON key in its annotation. The values are set only in the constructor
 * and read through getters.
 */
package com.solvidor.messaging.netwotk.mutenotifications;

import com.google.gson.annotations.SerializedName;

public class MuteByUserIds {

    @SerializedName(value = "conversation_id")
    private String conversationId;

    @SerializedName(value = "is_muted")
    private boolean isMuted;

    @SerializedName(value = "mute_duration_seconds")
    private String muteDurationSeconds;

    @SerializedName(value = "mute_duration")
    private String muteDuration;

    /**
     * The mute flag is stored as isMuted; both durations are kept as strings exactly as given.
     */
    public MuteByUserIds(String conversationId, boolean mute, String muteDurationSeconds, String muteDuration) {
        this.conversationId = conversationId;
        this.isMuted = mute;
        this.muteDurationSeconds = muteDurationSeconds;
        this.muteDuration = muteDuration;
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

    public boolean isMuted(){
        return isMuted;
    }
}
