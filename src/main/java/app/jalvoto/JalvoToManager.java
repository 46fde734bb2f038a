package app.jalvoto;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.solvidor.calls.call_quality.Network;

import jalvoto.JalvoToAdapter;
import jalvoto.JalvoToListener;

/**
 * The app's side of call quality prediction: it listens to the JalvoToAdapter, asks for a new
 * prediction after each completed call, and publishes each prediction for the connectivity status.
 */
public class JalvoToManager implements JalvoToListener {

    private static JalvoToManager instance;

    private final MutableLiveData<PredictionResult> predictionLiveData = new MutableLiveData<>();
    private final JalvoToAdapter adapter;

    public static synchronized JalvoToManager getInstance() {
        if (instance == null) {
            instance = new JalvoToManager();
        }
        return instance;
    }

    private JalvoToManager() {
        adapter = new JalvoToAdapter(this);
    }

    public MutableLiveData<PredictionResult> getPredictionLiveData() {
        return predictionLiveData;
    }

    public void dontShowForNetwork(@NonNull Network network) {
        adapter.addNetworkToBlackList(network);
    }

    public void clear() {
        adapter.clear();
    }

    @Override
    public void onPrediction(boolean isLowQuality, Network network) {
        predictionLiveData.postValue(new PredictionResult(isLowQuality, network));
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onNewCallCompleted() {
        adapter.predict();
    }

    /** One prediction: whether calls on the network are expected to be bad. */
    public static class PredictionResult {
        private final boolean badCall;
        private final Network network;

        PredictionResult(boolean badCall, Network network) {
            this.badCall = badCall;
            this.network = network;
        }

        public boolean isBadCall() {
            return badCall;
        }

        public Network getNetwork() {
            return network;
        }
    }
}
