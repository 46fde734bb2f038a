package com.solvidor.messaging.network.extraData;

/**
 * general interface for extra data (bot) for messages
 */
public interface ExtraData {

    /**
     * @return true if the object holds any extra data
     */
    boolean hasData();
}
