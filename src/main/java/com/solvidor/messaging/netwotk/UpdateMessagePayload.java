/*
 * One entry of SendMessageResponse's remote-user status list; Lombok adds getters and toString,
 * but there are no setters or constructor arguments.
 */
package com.solvidor.messaging.netwotk;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class UpdateMessagePayload {

    private String       messageId;
    private String       trackId;
    private eRequestType userStatus;
    private String       remoteUser;
    private String       remoteDisplayName;
    private long         lastModifyTime;
}
