package app.bus.websocket;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.VisibleForTesting;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.solvidor.infrastructure.bus.message.BusMessage;
import com.solvidor.infrastructure.bus.message.BusMessageParser;
import com.solvidor.infrastructure.bus.message.MessageType;
import com.solvidor.infrastructure.bus.network.BusV3RegistrationTypeResponse;

import app.util.AppUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ping.PingMessage;

import app.logging.LoggerProvider;

import static app.logging.Logger2.LogCategory.BUS;

/**
 * Bus connection manager. This class is responsible to manage websockets for receiving
 * messages from Bus. All processes run on a dedicated background thread, "BusWebSocketConnectionHandlerBgWorker"
 **/
public class BusWebSocketConnectionHandler extends WebSocketAdapter {

    /**
     * Pong timeout in milliseconds
     */
    private static final long PONG_TIMEOUT = 10_000L; // 10 seconds

    /**
     * Delay in milliseconds after a pong before the next ping is sent.
     */
    private static final long PING_INTERVAL = 10_000L; // 10 seconds

    /**
     * Object to be used to synchronize access to critical sections of the service
     */
    private static final Object LOCK = new Object();

    /**
     * Byte presentation of "ping" String message
     */
    private final byte[] pingBytes;

    /**
     * Byte presentation of "pong" String message
     */
    private final byte[] pongBytes;

    /**
     * Weak Reference to bus connection listener
     */
    private WeakReference<BusConnectionListener> listener;

    /**
     * Main handler for Bus Background Thread. This handler handles messages sequentially
     */
    private Handler handler;

    /**
     * Thread to handle communication to the bus websocket
     */
    private HandlerThread handlerThread;

    /**
     * Websocket object that enables the communication with the Bus.
     */
    private WebSocket webSocket;

    /**
     * Handler tasks
     */
    private Runnable pingTimeoutTask;

    /**
     * Delayed task that sends the next ping after a pong
     */
    private Runnable nextPingTask;

    /**
     * Default constructor
     *
     * @param listener Listener for managing reconnection strategy and passing received {@link BusMessage}
     */
    public BusWebSocketConnectionHandler(final BusConnectionListener listener) {
        // Held weakly, so this handler never keeps the listener alive. Once it is collected,
        // reconnect requests are silently dropped.
        this.listener = new WeakReference<>(listener);
        // Incoming payloads are matched against pongBytes byte for byte, so this serialization
        // must equal what the server sends exactly.
        this.pingBytes = new PingMessage(MessageType.PING).toJsonObject().toString().getBytes();
        this.pongBytes = new PingMessage(MessageType.PONG).toJsonObject().toString().getBytes();
    }

    /**
     * Posts the registration response to the background thread to connect the websocket.
     */
    public void onBusRegistered(BusV3RegistrationTypeResponse busRegisterResponse) {
        postRegistration(busRegisterResponse);
    }

    /**
     * Websocket is connected and ready to send/receive messages.
     */
    @Override
    public void onConnected(final WebSocket websocket, final Map<String, List<String>> headers) {
        // check connection status through ping and pong
        LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:onConnected invoked. Bus websocket is connected.");
        schedulePing();
    }

    /**
     * Called when a message payload arrives from the server.
     *
     * @param binary The received message payload.
     */
    @Override
    public void onBinaryMessage(final WebSocket websocket, final byte[] binary) {
        // received message on the websocket
        synchronized (LOCK) {
            // onDisconnected stops the worker thread, so a payload arriving afterwards starts a
            // fresh one.
            ensureHandlerThread();
            // Publish on background thread
            handler.post(() -> handleBinaryMessage(binary));
        }
    }

    /**
     * Called when the state changed.
     *
     * @param newState New state.
     */
    @Override
    public void onStateChanged(final WebSocket websocket, final WebSocketState newState) {
        LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:onStateChanged invoked. Bus websocket state changed: newState = " + newState);
    }


    /**
     * Called when the websocket is disconnected.
     */
    @Override
    public void onDisconnected(final WebSocket websocket, final WebSocketFrame serverCloseFrame, final WebSocketFrame clientCloseFrame,
                               final boolean closedByServer) {
        LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:onDisconnected invoked. Bus websocket is disconnected. closedByServer = " + closedByServer + " serverCloseFrame = " + serverCloseFrame + " clientCloseFrame = " + clientCloseFrame);
        // This runs under the lock, so no queued ping or timeout runs once the socket is gone.
        synchronized (LOCK) {
            cancelPingTimeout();
            stopHandlerThread();
        }
        // Only a client close carrying "client_normal_disconnection" (sent by closeWebSocket)
        // skips reconnecting. Server closes and pong timeouts always request a reconnect.
        if(!(clientCloseFrame!=null&&
                (Objects.equals(clientCloseFrame.getCloseReason(), "client_normal_disconnection")))){
            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:onDisconnected -" +" calling register");
            reconnect();
        }else{
            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:onDisconnected -" +" Initiated By the Application");
        }
    }

    /**
     * Asks the listener to reconnect
     */
    private void reconnect() {
        // Does nothing when the listener has been collected.
        if (listener != null && listener.get() != null) {
            listener.get().reconnect();
        }
    }

    /**
     * Send ping, wait for {@link #PONG_TIMEOUT} milliseconds for incoming pong message. Otherwise, disconnect abnormally
     */
    private void schedulePing() {
        nextPingTask = null;
        // Check if the connection is alive
        if (webSocket==null||!webSocket.isOpen()){
            // The ping below is still scheduled after this request.
            reconnect();
        }

        Runnable sendPing = this::sendPing;
        // This overwrites the stored timeout task. Callers must cancel the previous one first,
        // otherwise it stays posted and cancelPingTimeout can no longer remove it.
        pingTimeoutTask = this::onPongTimeout;

        // Schedule on handler
        synchronized (LOCK) {
            ensureHandlerThread();
            // Ping and timeout share one looper, so they run in order. The timeout fires after 10
            // s unless a pong cancels it first.
            handler.post(sendPing);

            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:handleNewMessage. Sent PING ");

            // Start timeout countdown
            handler.postDelayed(pingTimeoutTask, PONG_TIMEOUT);
        }
    }

    /**
     * Send Ping Message. Works on the background thread
     */
    private void sendPing() {
        webSocket.sendBinary(pingBytes);
    }

    /**
     * Callback method invoked when pong message does not arrive in {@link #PONG_TIMEOUT} milliseconds.
     */
    private void onPongTimeout() {
        // disconnect abnormally. Handlers and thread will be cleared in onDisconnected callback.
        LoggerProvider.getLogger().logWarning(BUS, "BusWebSocketConnectionHandler:sendPingMessageAndWaitForPong did not receive pong. disconnecting webscoket abnormally");
        // This reason differs from "client_normal_disconnection", so onDisconnected asks the
        // listener to reconnect.
        webSocket.disconnect("client_abnormal_disconnection");
    }

    /**
     * Creates the thread to handle messages from bus.
     */
    private void ensureHandlerThread() {
        // Creates the thread at most once until stopHandlerThread clears it; the next call then
        // starts a new one.
        if (handlerThread == null) {
            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:createHandler - creating");
            handlerThread = new HandlerThread("BusWebSocketConnectionHandlerBgWorker");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Posts a handler message to connect a new Websocket connection
     *
     * @param busRegisterResponse A valid {@link BusV3RegistrationTypeResponse}
     */
    @VisibleForTesting
    public void postRegistration(BusV3RegistrationTypeResponse busRegisterResponse) {
        // Holding the lock keeps the thread from being stopped between its creation and the post.
        synchronized (LOCK) {
            ensureHandlerThread();
            // Publish on background thread
            handler.post(() -> connectWithResponse(busRegisterResponse));
        }
    }

    /**
     * Does nothing.
     */
    public void setActive(boolean active) {
    }
    private void connectWithResponse(BusV3RegistrationTypeResponse busRegisterResponse) {
        connect(busRegisterResponse);
    }

    /**
     * Handler method invoked to start the bus websocket connection.
     *
     * @param busRegisterResponse Response object for a bus registration type v3.
     */
    @VisibleForTesting
    public void connect(final BusV3RegistrationTypeResponse busRegisterResponse) {
        LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:connect - busRegisterResponse " + busRegisterResponse);
        // check response
        if (busRegisterResponse == null || !busRegisterResponse.isValid()) {
            // For a null or invalid response, a new registration is requested and no socket is
            // opened.
            reconnect();
            LoggerProvider.getLogger().logError(BUS, "BusWebSocketConnectionHandler:connect - invalid response - busRegisterResponse = " + busRegisterResponse);
            return;
        }

        // check if the connection is active?
        WebSocket currentWebSocket = this.webSocket;
        // If the socket is already open, no second socket is opened. A ping is sent now unless one
        // already awaits its pong; a pending delayed ping is replaced by it.
        if (currentWebSocket != null && currentWebSocket.isOpen()) {
            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:connect - already connected. Ignoring.");
            // just send a ping to make sure that the connection is up.
            if (pingTimeoutTask == null) {
                if (nextPingTask != null) {
                    handler.removeCallbacks(nextPingTask);
                }
                cancelPingTimeout();
                schedulePing();
            }
            return;
        } else {
            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:connect - not connected yet, connecting");
        }

        // create a websocket factory
        WebSocketFactory webSocketFactory = createWebSocketFactory();

        try {
            // When posted by postRegistration, this runs on the worker thread rather than the
            // caller's.
            this.webSocket = webSocketFactory.createSocket(busRegisterResponse.ws.url);

            // add listener
            this.webSocket.addListener(this);

            // connect
            this.webSocket.connect();
            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:connect - end");
        } catch (IOException | WebSocketException e) {
            LoggerProvider.getLogger().logErrorWithException(BUS, "BusWebSocketConnectionHandler:connect connection error", e);
            // After a failure the failed socket stays in webSocket; since it is not open, the next
            // connect replaces it.
            reconnect();
        }
    }

    /**
     * Tests can override this to supply their own factory.
     */
    @VisibleForTesting
    public WebSocketFactory createWebSocketFactory() {
        return new WebSocketFactory();
    }


    /**
     * Handles an incoming payload. On PONG schedules the next ping after {@link #PING_INTERVAL}
     * milliseconds, otherwise parses the payload as a bus message.
     */
    private void handleTextMessage(final byte[] payload) {
        // Only an exact byte match counts as a pong; every other payload is parsed as a bus
        // message.
        if (Arrays.equals(pongBytes, payload)) {
            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:handleNewMessage. Got PONG ");
            ensureHandlerThread();
            cancelPingTimeout();

            // Wait until schedule next ping
            nextPingTask = () -> schedulePing();
            handler.postDelayed(nextPingTask, PING_INTERVAL);
        } else {
            // handle new busEvent Message
            String jsonPayload = new String(payload);
            // The body is masked before it is logged.
            LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:handleNewMessage. JSON Payload: " + AppUtils.maskBody(jsonPayload));
            BusMessageParser.parseMessage(jsonPayload, listener, BusMessage.MessageOrigin.WEB_SOCKET);
        }
    }

    @VisibleForTesting
    public void closeConnection() {
        LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:closeConnection");

        // Do it on separate thread
        new Thread(this::closeWebSocket).start();
    }

    /**
     * Cancels previously set timeout tasks.
     */
    private void cancelPingTimeout() {
        // The task reference is cleared only when a handler exists to remove it from.
        if (pingTimeoutTask != null && handler != null) {
            handler.removeCallbacks(pingTimeoutTask);
            pingTimeoutTask = null;
        }
    }

    /**
     * Closes websocket connection.
     */
    private void closeWebSocket() {
        try {
            // onDisconnected treats this reason as app-initiated and does not reconnect.
            this.webSocket.disconnect("client_normal_disconnection");
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(BUS, "BusWebSocketConnectionHandler:closeConnection close connection error", e);
        }
    }

    /**
     * Disconnects from the Bus channel, terminating websocket connection.
     */
    public void disconnect() {
        LoggerProvider.getLogger().logDebugMessage(BUS, "BusWebSocketConnectionHandler:disconnect");
        WebSocket currentWebsocket = this.webSocket;
        // Only an open socket is closed; the worker thread below is stopped either way.
        if (currentWebsocket != null && currentWebsocket.isOpen()) {
            closeConnection();
        }

        // stop background thread
        synchronized (LOCK) {
            stopHandlerThread();
        }
    }

    @VisibleForTesting
    public void stopHandlerThread() {
        if (handlerThread != null) {
            // Drops pending pings, timeouts and queued payloads before the looper quits.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Binary payloads take the same path as text: pong check, then bus message parsing.
     */
    private void handleBinaryMessage(final byte[] binary) {
        handleTextMessage(binary);
    }
}
