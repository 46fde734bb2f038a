/*
 * Read-only holder for a list of mention contacts, built only within this package.
 */
package com.solvidor.messaging.netwotk.extras;

import java.util.List;

import lombok.Getter;

public class Mentions {
    @Getter
    private final List<MentionContact> mentions;

    Mentions(List<MentionContact> newList) {
        this.mentions = newList;
    }
}
