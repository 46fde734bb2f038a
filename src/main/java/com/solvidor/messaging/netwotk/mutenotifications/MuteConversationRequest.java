package com.solvidor.messaging.netwotk.mutenotifications;

import annotations.EnumValue;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The no-args constructor leaves muteDuration null, so the field cannot be final.
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class MuteConversationRequest {
    @EnumValue("mute_duration")
    private eMuteDuration muteDuration;
}
