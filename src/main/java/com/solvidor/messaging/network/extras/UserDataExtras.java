/*
 * Carries per-message extras: the ID of the message being replied to and a forwarded flag. Lombok
 * supplies the accessors.
 */
package com.solvidor.messaging.network.extras;

import json.SerializedName;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UserDataExtras {

    /**
     * The annotation maps this field to the snake_case key replied_message_id instead of the Java
     * field name.
     */
    @SerializedName("replied_message_id")
    private String repliedMessageId;
    @SerializedName("is_forwarded")
    private boolean isForwarded;

    public UserDataExtras(String repliedMessageId, boolean isForwarded) {
        this.repliedMessageId = repliedMessageId;
        this.isForwarded = isForwarded;
    }

}
