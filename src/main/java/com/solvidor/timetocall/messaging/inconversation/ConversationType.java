package com.solvidor.timetocall.messaging.inconversation;

import com.solvidor.messaging.NetworkType2;

/**
 * Contains the different kinds of conversation types.
 *
 */
public enum ConversationType {
    PRIVATE_ONNET,
    PRIVATE_OFFNET,
    GROUP,
    BUSINESS;

    /**
     * Gets the {@link NetworkType2} for messages, based on the {@link ConversationType}.
     * @return The {@link NetworkType2} to use
     */
    public NetworkType2 getSendType() {
        // PRIVATE_ONNET and GROUP send on-net. Every other constant, including any added later,
        // falls through to Offnet.
        switch (this) {
            case PRIVATE_ONNET :
            case GROUP :
                return NetworkType2.Onnet;
            default :
                return NetworkType2.Offnet;
        }
    }
}
