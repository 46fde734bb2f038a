package com.solvidor.timetocall.messaging.inconversation;

import com.solvidor.messaging.SendType;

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
     * Gets the {@link SendType} for messages, based on the {@link ConversationType}.
     * @return The {@link SendType} to use
     */
    public SendType getSendType() {
        // PRIVATE_ONNET and GROUP send on-net. Every other constant, including any added later,
        // falls through to Offnet.
        switch (this) {
            case PRIVATE_ONNET :
            case GROUP :
                return SendType.Onnet;
            default :
                return SendType.Offnet;
        }
    }
}
