/*
 * Derives one connectivity status for the app from three inputs: the calls service registration
 * state, prediction results from JalvoToManager and network state changes. Each input updates a
 * flag and calls refreshConnectivityStatus. That method recomputes the status by fixed priority
 * and posts a StatusUpdate to statusLiveData, carrying the status and a bundle with the last
 * predicted Network. The singleton creates a ConnectivityStatusLogger that observes this LiveData,
 * and other observers can reach it through getStatusLiveData.
 */
package connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.MutableLiveData;

import com.solvidor.calls.call_quality.Network;

import app.jalvoto.JalvoToManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.net.logging.NetworkStateManager;

public class ConnectivityStatusManager implements CallsServiceStateManager.StateListener {

    public enum ConnectivityStatus {
        NO_INTERNET("No Internet"),
        NO_CALLS_SERVICE("No TorsaRix"),
        BAD_CALLS_QUALITY("Low Quality Prediction"),
        NONE("None");

        private final String id;

        ConnectivityStatus(@NonNull String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static class StatusUpdate {
        private final ConnectivityStatus status;
        private final Bundle bundle;

        public StatusUpdate(ConnectivityStatus status, Bundle bundle) {
            this.status = status;
            this.bundle = bundle;
        }

        public ConnectivityStatus getStatus() {
            return status;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    private static ConnectivityStatusManager instance;
    private Network network;

    /**
     * Set from the latest prediction and cleared by any network state change.
     */
    private boolean badJalvoTo = false;
    /**
     * Starts true but is overwritten during construction, because addListener reports the current
     * registration state at once.
     */
    private boolean callsServiceOn = true;
    private ConnectivityStatus status = ConnectivityStatus.NONE;

    private final MutableLiveData<StatusUpdate> statusLiveData = new MutableLiveData<>();

    public static ConnectivityStatusManager getInstance() {
        if (instance == null) {
            instance = new ConnectivityStatusManager();
        }
        return instance;
    }

    private ConnectivityStatusManager() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:ConnectivityStatusManager()");

        // The LiveData sources are observed later on the main looper, because observeForever must
        // run there. The calls service listener, by contrast, is added synchronously and triggers
        // a first refresh before the constructor returns.
        new Handler(Looper.getMainLooper()).post(this::observeSources);
        CallsServiceStateManager.getInstance().addListener(this);
        // The logger subscribes on its own main-looper post. LiveData hands its latest value to a
        // new observer, so a status that has already been set by then still reaches it.
        new ConnectivityStatusLogger(getStatusLiveData());
    }

    private void observeSources() {
        NetworkStateManager.getInstance().getNetworkState().observeForever(this::onNetworkStateChanged);
        JalvoToManager.getInstance().getPredictionLiveData().observeForever(this::onNewCallPrediction);
    }

    private Bundle buildStatusBundle() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:getConnectivityStatusInfo()");
        Bundle bundle = new Bundle();
        // network stays null until the first prediction arrives, and network state changes do not
        // clear it.
        bundle.putParcelable("NETWORK", network);
        return bundle;
    }

    private void notifyListeners(@NonNull Bundle connectivityStatusInfo) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:notifyListeners()");
        // postValue hands the value to the main thread, so this can be called from any thread.
        // Several posts made before the main thread runs collapse into the last one.
        statusLiveData.postValue(new StatusUpdate(status,  connectivityStatusInfo));
    }

    private void updateConnectivityStatus() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:updateConnectivityStatus() lastConnectivityStatus: " + status);

        // A missing calls service outranks a bad quality prediction. Example: callsServiceOn false
        // with badJalvoTo true gives NO_CALLS_SERVICE, while callsServiceOn true with badJalvoTo
        // true gives BAD_CALLS_QUALITY.
        if (!callsServiceOn) {
            status = ConnectivityStatus.NO_CALLS_SERVICE;
        }
        else if (badJalvoTo) {
            status = ConnectivityStatus.BAD_CALLS_QUALITY;
        }
        else {
            status = ConnectivityStatus.NONE;
        }

        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:updateConnectivityStatus() new connectivityStatus: " + status);
    }

    @Override
    public void onServiceStateChanged(boolean isCallsServiceOn) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:onCallsServiceChanged() callsServiceOn: " + isCallsServiceOn);

        callsServiceOn = isCallsServiceOn;

        refreshConnectivityStatus();
    }

    public void dontShowForNetwork(@NonNull Network network, @NonNull ConnectivityStatus connectivityStatus) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:dontShowForNetwork() blackedNetwork: "
                + network + " connectivityStatus: " + connectivityStatus);

        // Only BAD_CALLS_QUALITY is passed on, to JalvoToManager for that network. Any other
        // status is logged as unsupported and ignored. The current status is not recomputed here.
        switch (connectivityStatus) {
            case BAD_CALLS_QUALITY:
                JalvoToManager.getInstance().dontShowForNetwork(network);
                break;

            default:
                LoggerProvider.getLogger().logWarning(LogCategory.GENERAL, "ConnectivityStatusManager:dontShowForNetwork() connectivityStatus is unsupported");
        }
    }

    public MutableLiveData<StatusUpdate> getStatusLiveData() {
        return statusLiveData;
    }

    @VisibleForTesting
    void onNetworkStateChanged(NetworkStateManager.NetworkState newNetworkState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:onNetworkStateChanged() networkState: " + newNetworkState);
        // Any network change clears the bad-quality flag, whatever the new state is, until the
        // next prediction sets it again. The stored network is kept.
        badJalvoTo = false;

        refreshConnectivityStatus();
    }

    @VisibleForTesting
    void onNewCallPrediction(@NonNull JalvoToManager.PredictionResult predictionResult) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:onNewCallPrediction() isBadCall: " + predictionResult.isBadCall());

        this.badJalvoTo = predictionResult.isBadCall();
        // The prediction's network is stored so that the next bundle reports which network the
        // prediction applied to.
        this.network = predictionResult.getNetwork();

        refreshConnectivityStatus();
    }

    /**
     * Posts a StatusUpdate on every call, even when the status is unchanged.
     * ConnectivityStatusLogger filters out the repeats.
     */
    public void refreshConnectivityStatus() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "ConnectivityStatusManager:refreshConnectivityStatus()");

        updateConnectivityStatus();
        notifyListeners(buildStatusBundle());
    }

}
