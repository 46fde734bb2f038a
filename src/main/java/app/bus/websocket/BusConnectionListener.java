package app.bus.websocket;

/**
 * The websocket handler holds this only weakly, so keep it referenced elsewhere.
 */
public interface BusConnectionListener extends BusMessageListener {
    /**
     * Requests reconnection to the bus
     */
    void reconnect();
}
