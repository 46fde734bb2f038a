package com.solvidor.messaging.netwotk.extras;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One mention in a message: the token shown in the text (the contact's name) and the mentioned
 * user's id.
 */
@Getter
@AllArgsConstructor
public class MentionContact {
    private final String token;
    private final String userId;
}
