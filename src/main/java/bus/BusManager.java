package bus;

import com.solvidor.infrastructure.bus.message.BusMessage;
import com.solvidor.infrastructure.bus.message.BusMessageParser;
import com.solvidor.infrastructure.bus.network.BusV3RegistrationTypeResponse;

import java.lang.ref.WeakReference;

import app.account.InfrastructureManager;
import app.broadcast.LocalBroadcaster;
import app.bus.websocket.BusConnectionListener;
import app.bus.websocket.BusWebSocketConnectionHandler;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import soldavo.BusRegistrar;
import soldavo.RegistrationListener;

/**
 * The app's realtime connection to the backend bus: registers the device for the bus web socket
 * (BusRegistrar), keeps the socket open (BusWebSocketConnectionHandler) and hands each message it
 * gets, from the socket or from a push, to the receivers registered under the message's service
 * on {@link #getBroadcaster()}.
 */
public class BusManager implements BusConnectionListener, RegistrationListener {

    private static BusManager instance;

    private final BusRegistrar registrar = new BusRegistrar();
    private final BusWebSocketConnectionHandler connectionHandler = new BusWebSocketConnectionHandler(this);
    private LocalBroadcaster broadcaster;

    public static synchronized BusManager getInstance() {
        if (instance == null) {
            instance = new BusManager();
        }
        return instance;
    }

    public static BusManager get() {
        return getInstance();
    }

    public synchronized LocalBroadcaster getBroadcaster() {
        if (broadcaster == null) {
            broadcaster = new LocalBroadcaster(InfrastructureManager.getInstance().getContext());
        }
        return broadcaster;
    }

    public LocalBroadcaster getBusNotifier() {
        return getBroadcaster();
    }

    /** Registers for the bus (from the stored registration when there is one) and opens the socket. */
    public void connect() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.BUS, "BusManager:connect");
        registrar.register(this);
    }

    @Override
    public void onRegistered(BusV3RegistrationTypeResponse registrationData) {
        connectionHandler.onBusRegistered(registrationData);
    }

    @Override
    public void reconnect() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.BUS, "BusManager:reconnect");
        registrar.renewRegistrationData(this);
    }

    @Override
    public void onMessage(BusMessage busMessage) {
        getBroadcaster().post(busMessage);
    }

    /** A bus message that came as a push instead of through the socket. */
    public void onPushMessage(String message) {
        BusMessageParser.parseMessage(message, new WeakReference<>(this), BusMessage.MessageOrigin.PUSH);
    }

    public void setForegroundState(boolean active) {
        connectionHandler.setActive(active);
    }

    public void setBusOnBackground(boolean onBackground) {
        connectionHandler.setActive(!onBackground);
    }

    /** Closes the socket and forgets the registration (sign-out). */
    public void clearCache() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.BUS, "BusManager:clearCache");
        registrar.clearRegistrationData();
        connectionHandler.disconnect();
    }
}
