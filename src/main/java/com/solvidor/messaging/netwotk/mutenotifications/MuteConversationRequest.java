/*
 * Request body holding one mute choice, written by Gson under the JSON key "mute_duration" using
 * the eMuteDuration constant's serialized name.
 */
package com.solvidor.messaging.netwotk.mutenotifications;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class MuteConversationRequest {
    @SerializedName("mute_duration")
    private eMuteDuration muteDuration;
}
