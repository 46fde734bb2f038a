// Stand-in for the OpenTok video SDK (com.opentok.android): a session participant's connection and its data.
package com.opentok.android;

public final class Connection {
    private final String connectionId;
    private final String data;

    Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getData() {
        return data;
    }
}
