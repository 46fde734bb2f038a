package jalvoto;

import com.solvidor.calls.call_quality.Network;

/**
 * Listener notified by the {@link JalvoToAdapter} on call quality events
 */
public interface JalvoToListener
{
  /**
   * Called when a prediction result is available
   *
   * @param isLowQuality true if the predicted quality for the current network is low,otherwise false
   * @param network      the network the prediction was made for
   */
  void onPrediction(boolean isLowQuality, Network network);

  /**
   * Called when a new telemetry report is added
   */
  void onNewCallCompleted();
}
