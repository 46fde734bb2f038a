/*
 * Holds one message status update: ids, the remote user's status and display name, modification
 * time, and optional reaction details. SendMessageResponse exposes a list of these.
 */
package com.solvidor.messaging.network;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * This data type is place holder of a message status update.
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@ToString
public class UpdateMessagePayload {

    private String messageId;
    private String trackId;
    private eRequestType userStatus;
    private String remoteUser;
    private String remoteDisplayName;
    private long lastModifyTime;

    private String reactionType;
    private Boolean reactionAdded;

    private String reactorUserKey;
}
