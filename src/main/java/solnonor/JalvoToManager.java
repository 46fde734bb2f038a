/*
 * Every database call and the prediction request run on one single-thread executor, so insert,
 * ignoreNetwork, clear and predict take effect one at a time in the order they were called, off
 * the caller's thread. init must run before getInstance returns anything but null; calling it
 * again replaces the instance with a new executor and listener. predict skips ignored networks,
 * prunes old history when the conditions ask for it, reads the call history for the connection
 * type and MAC, posts it with the account's bearer token, and on success stores the answer as
 * lastPrediction and passes it to the listener.
 */
package solnonor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solvidor.calls.call_quality.Network;
import com.solvidor.calls.call_quality_sdk.call_data_db.CallDataDatabase;
import com.solvidor.calls.call_quality_sdk.network.JalvoToRequests;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.account.InfrastructureManager;
import app.calldata.CallDataDao;
import app.calldata.CallDataEntity;
import app.calldata.CallDataDatabaseProvider;
import app.calldata.NetworkBlackListEntity;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import conditions.Conditions;
import predict.PredictBody;
import prediction.JalvoToListener;
import retrofit2.Response;

/**
 * Call quality prediction: keeps the MOS of past calls per network (call data database), asks
 * wifai/nethealth whether the current network is likely to give a poor call, and reports the answer
 * to its listener. Networks the user chose to ignore are not predicted.
 */
public class JalvoToManager {

    /**
     * Volatile so that the unsynchronized getInstance sees the instance written inside the
     * synchronized init.
     */
    private static volatile JalvoToManager instance;

    private final Conditions conditions;
    private final CallDataDao dao;
    private final JalvoToListener listener;
    /**
     * One thread keeps tasks in submission order: a predict queued after ignoreNetwork for the
     * same network finds it ignored, and a clear queued after an insert removes that call.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written only on the executor thread and read from any thread; null until the first
     * successful prediction and again after clear.
     */
    private volatile LastPrediction lastPrediction;

    private JalvoToManager(Conditions conditions, Context context, JalvoToListener listener) {
        this.conditions = conditions;
        this.listener = listener;
        // The database is opened on the thread that calls init, not on the executor.
        CallDataDatabase database = new CallDataDatabaseProvider(context).getDatabase();
        this.dao = database.callDataDao();
    }

    public static synchronized void init(@NonNull Conditions conditions, @NonNull Context context, @NonNull JalvoToListener listener) {
        instance = new JalvoToManager(conditions, context, listener);
    }

    public static JalvoToManager getInstance() {
        return instance;
    }

    public LastPrediction getLastPrediction() {
        return lastPrediction;
    }

    public void insert(@NonNull CallDataEntity callData) {
        executor.execute(() -> {
            dao.insertCallData(callData);
            // The listener is called on the executor thread, after the row is stored.
            listener.onNewCall();
        });
    }

    public void ignoreNetwork(@NonNull Network network) {
        // Uses the same key as predict, so connection type T with MAC M is stored as "T/M" and
        // later predictions for that pair return early.
        executor.execute(() -> dao.insertNetwork(new NetworkBlackListEntity(networkName(network.getConnectionType().getId(), network.getMacAddress()))));
    }

    /**
     * The listener is not told; lastPrediction is reset only after both tables are emptied.
     */
    public void clear() {
        executor.execute(() -> {
            dao.deleteAllCallData();
            dao.deleteAllNetworks();
            lastPrediction = null;
        });
    }

    public void predict(@NonNull PredictData predictData) {
        executor.execute(() -> {
            String type = predictData.getConnectionType().getId();
            // An ignored network leaves lastPrediction unchanged and the listener is not called.
            if (dao.findNetwork(networkName(type, predictData.getMacAddress())) != null) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToManager:predict() network is ignored");
                return;
            }
            if (conditions.getConditionsValue() == Conditions.Condition.HOURS_ONLY) {
                // The timestamp is in seconds, so hours are multiplied by 3600: timestamp 100000
                // with 2 hours deletes call data older than 92800. Pruning runs before the history
                // read, so those rows are not sent.
                dao.deleteCallDataOlderThan(predictData.getTimestamp() - conditions.getHours() * 3600L);
            }
            List<CallDataEntity> history = dao.findCallData(type, predictData.getMacAddress());
            try {
                // The call is synchronous on the executor thread, and the access token is read at
                // the time of the request; any exception, from the network or the account lookup,
                // ends in the catch below.
                Response<PredictResult> response = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                        .createService(JalvoToRequests.class)
                        .predict("bearer " + InfrastructureManager.getInstance().getAccountData().getAccessToken(),
                                new PredictBody(history, predictData))
                        .execute();
                if (response.isSuccessful() && response.body() != null) {
                    // Set before the listener runs, so a listener reading getLastPrediction gets
                    // this answer.
                    lastPrediction = new LastPrediction(response.body(), predictData);
                    listener.onPredictResult(response.body(), predictData);
                } else {
                    // On a failed or empty response the previous lastPrediction is kept and the
                    // listener hears nothing.
                    LoggerProvider.getLogger().logWarning(LogCategory.CALLS, "JalvoToManager:predict() failed: " + response.code());
                }
            } catch (Exception e) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "JalvoToManager:predict()", e);
            }
        });
    }

    private static String networkName(String connectionType, String macAddress) {
        // Without a MAC the key is the connection type alone, so all such networks of one type
        // share one ignore entry.
        return macAddress == null ? connectionType : connectionType + "/" + macAddress;
    }

    /** The last prediction made and the network it was made for. */
    public static class LastPrediction {
        private final PredictResult result;
        private final PredictData predictData;

        LastPrediction(PredictResult result, PredictData predictData) {
            this.result = result;
            this.predictData = predictData;
        }

        public PredictResult getResult() {
            return result;
        }

        public PredictData getPredictData() {
            return predictData;
        }
    }
}
