package com.solvidor.messaging.network.extras;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * class holding the mentions of a message
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class Mentions {

    /**
     * List of mentions from a message
     */
    private final List<MentionContact> mentions;
}
