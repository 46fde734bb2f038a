/*
 * Immutable value passed to JalvoToManager.predict, where the connection type's id and the MAC
 * make the key for both the ignore list and the call history lookup.
 */
package solnonor;

import app.net.logging.ConnectionType;

/**
 * The network a call quality prediction is asked for: the user, the connection and the time (seconds).
 */
public class PredictData {
    private final String id;
    private final ConnectionType connectionType;
    private final String macAddress;
    /**
     * Boxed but set from a primitive long, so never null; JalvoToManager subtracts hours × 3600
     * from it, so it is in seconds.
     */
    private final Long timestamp;
    private final String connectionName;

    public PredictData(String id, ConnectionType connectionType, String macAddress, long timestamp, String connectionName) {
        this.id = id;
        this.connectionType = connectionType;
        this.macAddress = macAddress;
        this.timestamp = timestamp;
        this.connectionName = connectionName;
    }

    public String getId() {
        return id;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getConnectionName() {
        return connectionName;
    }
}
