/*
 * Maps each connection kind to a short display identifier; the cellular identifier is also
 * returned as a connection name.
 */
package app.net.logging;

import androidx.annotation.NonNull;

public enum ConnectionType {
    WIFI("Wifi"),
    THREE_G("3G"),
    UNKNOWN("Unknown");
    private final String id;

    ConnectionType(@NonNull String id) {this.id = id;}

    public String getId() {return id;}
}
