/*
 * Social profile details; Lombok @Data generates getters and a constructor over the three final
 * fields.
 */
package com.solvidor.messaging.netwotk;

import lombok.Data;

@Data
public class SocialExtraData {
    public final static String TYPE_FACEBOOK = "FACEBOOK";

    private final String type;
    private final String userName;
    private final String profilePicUrl;
}
