/*
 * Tracks whether the device has working internet access and answers questions about the current
 * connection. A single instance, created by initialize with the application context, registers
 * NetworkCallbacks for Wi-Fi and cellular networks. Each availability or loss event waits one
 * second on the main thread, then hands a recomputation to a one-thread background executor. The
 * recomputation needs both a connected active network and a successful TCP probe. It posts ONLINE
 * or OFFLINE into a LiveData that callers observe through getNetworkState. The other public
 * queries read ConnectivityManager and WifiManager synchronously on the calling thread.
 */
package app.net.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.MutableLiveData;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static app.logging.Logger2.LogCategory.GENERAL;
import static app.net.logging.ConnectionType.THREE_G;
import static app.net.logging.ConnectionType.WIFI;

public class NetworkStateManager {

    /**
     * Holds the single instance that initialize sets. It keeps only the application context, so
     * the static reference does not hold on to an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static NetworkStateManager instance;

    /**
     * Используется для расчета сетевого состояния в фоновом потоке.
     */
    private static final Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Has no value until the first recomputation posts one, and after that holds only ONLINE or
     * OFFLINE. It is written from background threads through postValue, so observers are notified
     * on the main thread.
     */
    private MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    /**
     * Registered once, when initialize first creates the instance.
     */
    private NetworkCallbacks networkCallback = new NetworkCallbacks();

    /**
     * Always the application context, taken in the constructor, so system services are looked up
     * against the process-wide context.
     */
    private Context context;

    @RequiresPermission(ACCESS_NETWORK_STATE)
    private NetworkStateManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Wi-Fi is checked first, so a network that reports both Wi-Fi and cellular transports
     * resolves to WIFI. A null network, or one whose capabilities are unavailable, falls through
     * both checks to UNKNOWN.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    private ConnectionType resolveConnectionType(Network network) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.GENERAL, "NetworkStateManager:getConnectionType() with network");
        ConnectionType connectionType = ConnectionType.UNKNOWN;
        if (isConnectedTo(network, TRANSPORT_WIFI)) {
            connectionType = WIFI;
        } else if (isConnectedTo(network, TRANSPORT_CELLULAR)) {
            connectionType = THREE_G;
        }
        logger.logDebugMessage(Logger2.LogCategory.GENERAL,
                "NetworkStateManager:getConnectionType() connectionType: " + connectionType);
        return connectionType;
    }

    /**
     * Looked up on every call rather than cached in a field.
     */
    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @RequiresPermission(ACCESS_NETWORK_STATE)
    private Network getCurrentNetwork() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.GENERAL, "NetworkStateManager:getCurrentNetwork()");
        ConnectivityManager cm = getConnectivityManager();
        // On API 23 and later the system's active network is returned directly, and it may be
        // null. Older releases lack getActiveNetwork, so every known network is scanned and the
        // first one whose NetworkInfo reports connected is returned; null means none is connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return cm.getActiveNetwork();
        } else {
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    return network;
                }
            }
            return null;
        }
    }

    /**
     * The socket probe can block for up to 1500 ms, so this is called from the executor thread
     * rather than from the main thread.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    private NetworkState computeNetworkState() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.GENERAL, "NetworkStateManager:getNetworkState()");
        // Both checks must pass for ONLINE. The && stops after isOnline returns false, so the
        // blocking probe runs only when a network is connected.
        return isOnline() && isNetworkAvailable() ? NetworkState.ONLINE : NetworkState.OFFLINE;
    }

    /**
     * Creates the instance and registers the callback only on the first call. Later calls return
     * the existing instance and ignore their context argument. It must run before getInstance or
     * any callback is used.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    public static NetworkStateManager initialize(@NonNull Context context) {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.GENERAL, "NetworkStateManager:init()");
        if (instance == null) {
            instance = new NetworkStateManager(context);
            instance.registerNetworkChanges();
        }
        return instance;
    }

    @RequiresPermission(ACCESS_NETWORK_STATE)
    private void registerNetworkChanges() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.GENERAL, "NetworkStateManager:registerNetworkChanges()");
        // The request matches networks that have either transport, because several transport types
        // on one NetworkRequest are satisfied by any one of them.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(TRANSPORT_WIFI)
                .addTransportType(TRANSPORT_CELLULAR)
                .build();
        getConnectivityManager().registerNetworkCallback(request, networkCallback);
    }

    /**
     * Returns null until initialize has run once.
     */
    public static NetworkStateManager getInstance() {
        return instance;
    }

    /**
     * Resolves the type of the active network, and returns UNKNOWN when no network is active.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    public ConnectionType getConnectionType() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(GENERAL, "NetworkStateManager:getConnectionType()");
        return resolveConnectionType(getCurrentNetwork());
    }

    /**
     * @return null, если подключение отсутствует.
     */
    @RequiresPermission(allOf = {ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE})
    public String getCurrentConnectionName() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(GENERAL, "NetworkStateManager:getCurrentConnectionName()");
        Network network = getCurrentNetwork();
        String currentConnectionName = null;
        // Both checks always run. On a network that reports both Wi-Fi and cellular, the cellular
        // identifier overwrites the Wi-Fi name. With no active network both checks are false and
        // the method returns null.
        if (isConnectedTo(network, TRANSPORT_WIFI)) {
            // This can be null when the SSID is reported as unknown, so null can be returned even
            // while on Wi-Fi.
            currentConnectionName = getWifiName();
        }
        if (isConnectedTo(network, TRANSPORT_CELLULAR)) {
            currentConnectionName = THREE_G.getId();
        }
        logger.logDebugMessage(GENERAL, "NetworkStateManager:getCurrentConnectionName() currentConnectionName: " + currentConnectionName);
        return currentConnectionName;
    }

    /**
     * Returns the mutable LiveData itself, so callers can observe it and can also post values into
     * it.
     */
    public MutableLiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    /**
     * @return MAC-адрес, если подключен к Wi-Fi, иначе - null
     */
    @RequiresPermission(ACCESS_WIFI_STATE)
    public String getWifiBSSID() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(GENERAL, "NetworkStateManager:getWifiBSSID()");
        // Consults Wi-Fi state only, not the active network, so the result does not depend on
        // which network is currently the default.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            // A network id of -1 means the Wi-Fi radio is not associated with any network, so
            // there is no access point BSSID to report.
            if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
                String macAddress = wifiInfo.getBSSID();
                logger.logDebugMessage(GENERAL, "NetworkStateManager:getWifiBSSID() wifiMacAddress: " + macAddress);
                return macAddress;
            }
            logger.logDebugMessage(GENERAL, "NetworkStateManager:getWifiBSSID() wifi info is unavailable");
            return null;
        }
        logger.logDebugMessage(Logger2.LogCategory.GENERAL, "NetworkStateManager:getWifiBSSID() wifi manager is unavailable");
        return null;
    }

    /**
     * @return null, если имя Wi-Fi сети недоступно.
     */
    public String getWifiName() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(GENERAL, "NetworkStateManager:getWifiName()");
        // Unlike getWifiBSSID, this does not check whether Wi-Fi is enabled; it reads the current
        // connection info as it is.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            logger.logWarning(GENERAL, "NetworkStateManager:getCurrentConnectionName() wifi manager is unavailable");
            return null;
        }
        WifiInfo connection = wifiManager.getConnectionInfo();
        if (connection == null) {
            logger.logWarning(GENERAL, "NetworkStateManager:getWifiName() wifi manager is unavailable");
            return null;
        }
        String name = connection.getSSID();
        // Значение "<unknown ssid>" означает, что имя сети неизвестно.
        if (name.equals("<unknown ssid>")) {
            name = null;
        }
        logger.logDebugMessage(GENERAL, "NetworkStateManager:getWifiName() wifiName: " + name);
        return name;
    }

    /**
     * @param currentNetwork Текущая сеть (например, getDefaultNetwork ()).
     *                       Если {@code null}, функция возвращает {@code false}.
     * @param transportType  Некоторые из {@link NetworkCapabilities#TRANSPORT_CELLULAR}, {@link NetworkCapabilities#TRANSPORT_WIFI}, {@link NetworkCapabilities#TRANSPORT_BLUETOOTH}, {@link NetworkCapabilities#TRANSPORT_ETHERNET}, {@link NetworkCapabilities#TRANSPORT_VPN}
     * @return Использует ли сеть указанный тип транспорта.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    @VisibleForTesting
    boolean isConnectedTo(@Nullable Network currentNetwork, int transportType) {
        if (currentNetwork == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                    "NetworkStateManager:isConnectedTo() currentNetwork is null");
            return false;
        }
        // Capabilities can be null for a network that has since gone away. That case and a null
        // network both count as "not using this transport".
        NetworkCapabilities networkCapabilities = getConnectivityManager().getNetworkCapabilities(currentNetwork);
        if (networkCapabilities != null) {
            return networkCapabilities.hasTransport(transportType);
        } else {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                    "NetworkStateManager:isConnectedTo() NetworkCapabilities is unavailable");
            return false;
        }
    }

    /**
     * Проверка наличия интернета на устройстве путем создания подключения к google's DNS server
     *
     * @return true в случае успеха
     */
    @VisibleForTesting
    boolean isNetworkAvailable() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(Logger2.LogCategory.GENERAL, "NetworkStateManager:isNetworkAvailable()");
        boolean available = false;
        // Sets the TrafficStats tag on the current thread before the socket is opened, so the
        // probe's traffic is counted under that tag. The tag stays set on this thread afterwards.
        ThreadStatsTagger.applyThreadStatsTag();
        // Try-with-resources closes the socket whether or not the connect succeeds; only a
        // successful connect sets available to true.
        try (Socket sock = new Socket()) {
            // TCP connect to port 53 of the public DNS server (the setting "network.probe", host:port,
            // names another). This blocks for up to 1500 ms. Any IOException, including a timeout,
            // leaves the result false.
            String[] probe = System.getProperty("network.probe", "8.8.8.8:53").split(":");
            sock.connect(new InetSocketAddress(probe[0], Integer.parseInt(probe[1])), 1500);
            available = true;
        } catch (IOException ignored) {
        }
        logger.logDebugMessage(Logger2.LogCategory.GENERAL, "NetworkStateManager:isNetworkAvailable() available: " + available);
        return available;
    }

    /**
     * @return Подключен ли к сети.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    public boolean isOnline() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(GENERAL, "NetworkStateManager:isOnline()");
        // The result is true only when the active network's NetworkInfo exists and reports
        // connected. This does not test real reachability; isNetworkAvailable does that.
        Network network = getCurrentNetwork();
        NetworkInfo networkInfo = getConnectivityManager().getNetworkInfo(network);
        boolean isOnline = networkInfo != null && networkInfo.isConnected();
        logger.logDebugMessage(GENERAL, "NetworkStateManager:isOnline() isOnline: " + isOnline);
        return isOnline;
    }

    /**
     * Расчитывает текущее состояние интернет подключения,
     * обновляет {@link NetworkStateManager#networkState} с помощью {@link NetworkStateManager#computeNetworkState()}.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    @VisibleForTesting
    void postNetworkState() {
        // postValue is used because this runs on a background thread, where setValue is not
        // allowed. If several posts happen before the main thread runs, only the last value is
        // delivered.
        getNetworkState().postValue(computeNetworkState());
    }

    /**
     * Расчитывает текущее состояние интернет подключения, в фоновом потоке,
     * с помощью {@link #executor}.
     * Обновляет {@link NetworkStateManager#networkState} с помощью {@link NetworkStateManager#postNetworkState()}.
     */
    @RequiresPermission(ACCESS_NETWORK_STATE)
    public void refreshNetworkState() {
        Logger2 logger = LoggerProvider.getLogger();
        logger.logDebugMessage(GENERAL, "NetworkStateManager:refreshNetworkState()");
        // Returns at once. The computation, including the blocking probe, runs later on the single
        // executor thread, queued behind any earlier refresh.
        executor.execute(new Runnable() {
            @RequiresPermission(ACCESS_NETWORK_STATE)
            @Override
            public void run() {
                postNetworkState();
            }
        });
    }

    /**
     * Отслеживает изменения сети.
     */
    public static class NetworkCallbacks extends ConnectivityManager.NetworkCallback {
        /**
         * Bound to the main looper, so the delayed refresh is scheduled on the main thread
         * whichever thread delivers the network callbacks.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Moves the work from the main thread to the shared executor because the computation
         * blocks. It does the same work as refreshNetworkState, but goes through the static
         * helpers because this static nested class holds no reference to the manager.
         */
        private final Runnable refreshRunnable = new Runnable() {
            @RequiresPermission(ACCESS_NETWORK_STATE)
            @Override
            public void run() {
                getExecutor().execute(new Runnable() {
                    @RequiresPermission(ACCESS_NETWORK_STATE)
                    @Override
                    public void run() {
                        // getInstance is non-null here, because the callback is registered only
                        // after initialize has stored the instance.
                        getInstance().getNetworkState().postValue(computeStateOf(getInstance()));
                    }
                });
            }
        };

        @RequiresPermission(allOf = {ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE})
        @Override
        public void onAvailable(Network network) {
            // The active network's type and the reported network's type are computed only for the
            // debug message; neither value affects the refresh.
            NetworkStateManager networkStateManager = getInstance();
            ConnectionType currentConnectionType = networkStateManager.getConnectionType();
            ConnectionType givenConnectionType = connectionTypeFor(networkStateManager, network);
            String wifiMacAddress = networkStateManager.getWifiBSSID();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                    "NetworkStateManager:NetworkCallbacks:onAvailable()" + " current connectionType: " + currentConnectionType + " given connectionType: " + givenConnectionType + " macAddress: " + wifiMacAddress);
            super.onAvailable(network);
            // Each event posts the same runnable again without removing pending ones. A burst of
            // events therefore schedules one refresh per event, each about one second after its
            // own event.
            handler.postDelayed(refreshRunnable, 1000);
        }

        @RequiresPermission(allOf = {ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE})
        @Override
        public void onLost(Network network) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                    "NetworkStateManager:NetworkCallbacks:onLost()" + " current connectionType: " + getInstance().getConnectionType() + " given connectionType: " + connectionTypeFor(getInstance(), network) + " macAddress: " + getInstance().getWifiBSSID());
            super.onLost(network);
            // Loss is handled the same way as availability: the state is recomputed rather than
            // set to OFFLINE, since another network may still be active.
            handler.postDelayed(refreshRunnable, 1000);
        }
    }

    public enum NetworkState {
        ONLINE, OFFLINE
    }

    /**
     * Static bridges that let the static nested NetworkCallbacks reach the private instance
     * methods and the shared executor.
     */
    static ConnectionType connectionTypeFor(NetworkStateManager networkStateManager, Network network) {
        return networkStateManager.resolveConnectionType(network);
    }

    static NetworkState computeStateOf(NetworkStateManager networkStateManager) {
        return networkStateManager.computeNetworkState();
    }

    static Executor getExecutor() {
        return executor;
    }
}
