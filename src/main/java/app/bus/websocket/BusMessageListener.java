/*
 * Callback contract through which a parsed bus message is delivered to a receiver.
 */
package app.bus.websocket;

import com.solvidor.infrastructure.bus.message.BusMessage;

public interface BusMessageListener {
    void onMessage(BusMessage busMessage);
}
