package jalvoto;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.Observer;

import com.solvidor.calls.CallsManager;
import com.solvidor.calls.CallsSdk;
import com.solvidor.calls.call_quality.Network;

import app.calldata.CallDataEntity;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.net.logging.ConnectionType;
import app.net.logging.NetworkStateManager;
import app.account.InfrastructureManager;
import solnonor.JalvoToManager;
import solnonor.PredictData;
import solnonor.PredictResult;
import conditions.Conditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter between the various modules of the application and the {@link JalvoToManager}
 */
public class JalvoToAdapter
{
  private JalvoToListener listener;

  /**
   * @param listener listener for being notified on call quality stuff
   */
  public JalvoToAdapter(@NonNull JalvoToListener listener)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:JalvoToAdapter() listener: " + listener);
    this.listener = listener;
    // Built here and handed to JalvoToManager.init as the manager's conditions. The manager exists
    // before the telemetry is observed, as observeForever hands over a report it already holds at once.
    Conditions conditions = new Conditions.Builder()
      .setHours(3)
      .build();
    JalvoToManager.init(conditions, CallsSdk.getContext(), new InnerJalvoToListener(this));
    // Null values are skipped; each non-null report still has to pass isRelevantTelemetry before
    // it is stored.
    CallsManager.getInstance().getTelemetryData().observeForever(new Observer<JSONObject>()
    {
      @Override
      public void onChanged(@Nullable final JSONObject telemetryData)
      {
        if (telemetryData != null)
        {
          onNewReport(telemetryData);
        }
      }
    });
  }

  /**
   * Adds the last prediction to the given report and returns that same object. It is left
   * unchanged when the report is irrelevant, no manager exists or there is no prediction yet.
   */
  public static JSONObject addPredictionData(JSONObject skyfallReport)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:addPredictionData()");
    // Static entry point, so the manager instance is null-checked here; it only exists after some
    // adapter has called init.
    if(isRelevantTelemetry(skyfallReport) && JalvoToManager.getInstance()!=null && JalvoToManager.getInstance().getLastPrediction()!=null)
    {
      JalvoToManager.LastPrediction lastPrediction = JalvoToManager.getInstance().getLastPrediction();
      // put can throw partway through, so earlier keys may already have been added when the
      // exception is printed.
      try
      {
        skyfallReport.put("MosPrediction_IsLowQuality", lastPrediction.getResult().getLowQuality());
        skyfallReport.put("MosPrediction_Confidence", lastPrediction.getResult().getConfidence());
        skyfallReport.put("MosPrediction_NetworkType",  lastPrediction.getPredictData().getConnectionType());
        skyfallReport.put("MosPrediction_NetworkMacAddress",  lastPrediction.getPredictData().getMacAddress());
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:addPredictionData() prediction data was added");
      } catch (JSONException exception)
      {
        exception.printStackTrace();
      }
    }else
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:addPredictionData() return object as is");
    }
    return skyfallReport;
  }

  /**
   * Creates a {@link CallDataEntity} from the given report
   *
   * @param skyfallReport the telemetry object
   * @return an instance of {@link CallDataEntity} created from the given report
   */
  private CallDataEntity createCallDataFromReport(@NonNull JSONObject skyfallReport)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:createCallDataFromReport() report: " + skyfallReport);
    // The opt getters never throw: a missing timestamp gives 0, a missing type gives "" and a
    // missing MOS gives NaN.
    long timestamp = skyfallReport.optLong("SIGACCEPTTSTAMP");
    String networkType = skyfallReport.optString("MOBILECONNECTIONTYPE");
    // Taken from the current network state, not from the report, so it reflects the network when
    // the report is observed.
    String macAddress = NetworkStateManager.getInstance().getWifiBSSID();
    double mos = skyfallReport.optDouble("AUDIO_MOS_CALL");
    return new CallDataEntity(timestamp, networkType, macAddress, mos);
  }

  /**
   * relevant telemetry:
   * 1- no telemetry object type
   * 2- successful calls (SIP end cause 200)
   *
   * @param skyfallReport the telemetry object
   * @return true if the given report is relevant,otherwise false
   */
  private static boolean isRelevantTelemetry(@NonNull JSONObject skyfallReport)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:isRelevantTelemetry()");
    // optString returns "" for an absent key, so only reports with no object type pass.
    String type = skyfallReport.optString("TELEMETRY_OBJECT_TYPE");
    if(!type.equals(""))
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:isRelevantTelemetry() telemetry " + type + " is irrelevant");
      return false;
    }
    // optInt returns 0 for an absent key, so a report without an end cause is rejected.
    int status = skyfallReport.optInt("SIGENDSIPCAUSE");
    if(status!=200)
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:isRelevantTelemetry() call connection status " + status + " is irrelevant");
      return false;
    }
    return true;
  }

  /**
   * Called when a new telemetry report is observed
   */
  private void onNewReport(@NonNull JSONObject skyfallReport)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:onNewReport() report: " + skyfallReport);
    if (isRelevantTelemetry(skyfallReport))
    {
      CallDataEntity callDataEntity = createCallDataFromReport(skyfallReport);
      JalvoToManager.getInstance().insert(callDataEntity);
    }
  }

  /**
   * Adds the given network to the black list
   *
   * @param network the network we want to add to the black list
   */
  public void addNetworkToBlackList(@NonNull Network network)
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:addNetworkToBlackList() blackedNetwork: " + network);
    JalvoToManager.getInstance().ignoreNetwork(network);
  }

  /**
   * Clears the call quality manager's data
   */
  public void clear()
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:clear()");
    JalvoToManager.getInstance().clear();
  }

  /**
   * Kept separate so tests can override the clock.
   */
  @VisibleForTesting
  long getCurrentTimeSeconds()
  {
    // Integer division truncates, for example 12345 ms becomes 12 s.
    return System.currentTimeMillis() / 1000;
  }

  /**
   * Runs a prediction. If the client is connected to wifi the mac address must be available
   */
  @RequiresPermission(allOf = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE})
  public void predict()
  {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "JalvoToAdapter:predict()");
    String userId = InfrastructureManager.getInstance().getAccountData().getUserId();
    ConnectionType connectionType = NetworkStateManager.getInstance().getConnectionType();
    String macAddress = NetworkStateManager.getInstance().getWifiBSSID();
    long timestamp = getCurrentTimeSeconds();
    String connectionName = NetworkStateManager.getInstance().getCurrentConnectionName();

    // Only Wi-Fi needs a BSSID; other connection types go on with a null mac address.
    if (connectionType == ConnectionType.WIFI && macAddress == null)
    {
      LoggerProvider.getLogger().logWarning(LogCategory.CALLS, "JalvoToAdapter:predict() mac address can't be null when the connection is wifi");
      return;
    }
    PredictData predictData = new PredictData(userId, connectionType, macAddress, timestamp,connectionName);
    JalvoToManager.getInstance().predict(predictData);
  }


  /**
   * Implementation of {@link prediction.JalvoToListener} that forwards the events to the adapter's listener.
   */
  public static class InnerJalvoToListener implements prediction.JalvoToListener
  {
    private JalvoToAdapter adapter;

    @VisibleForTesting
    InnerJalvoToListener(JalvoToAdapter adapter)
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "InnerJalvoToListener:InnerJalvoToListener()");
      this.adapter = adapter;
    }

    @Override
    public void onNewCall()
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "InnerJalvoToListener:onNewCallCompleted()");
      // Reads the adapter's listener field directly; every event goes to the listener given in the
      // constructor.
      adapter.listener.onNewCallCompleted();
    }

    @Override
    public void onPredictResult(PredictResult predictResult, PredictData predictData)
    {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "InnerJalvoToListener:onPrediction()");
      // Built from predictData, so the listener gets the network the prediction was made for, not
      // the current one.
      Network network = new Network(predictData.getConnectionType(), predictData.getMacAddress(), predictData.getConnectionName());
      adapter.listener.onPrediction(predictResult.getLowQuality(), network);
    }
  }
}
