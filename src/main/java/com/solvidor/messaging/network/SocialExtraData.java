/*
 * Final fields set only through the all-args constructor; TYPE_FACEBOOK is one type value.
 */
package com.solvidor.messaging.network;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class SocialExtraData {

    public static final String TYPE_FACEBOOK = "FACEBOOK";

    private final String type;

    private final String userName;

    private final String profilePicUrl;


}
