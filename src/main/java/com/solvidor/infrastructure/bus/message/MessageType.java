/*
 * Enum of ping and pong message types whose toString returns PING or PONG.
 */
package com.solvidor.infrastructure.bus.message;

public enum MessageType {

    PING("PING"), PONG("PONG");

    private final String type;

    MessageType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
