package prediction;

import solnonor.PredictData;
import solnonor.PredictResult;

/**
 * What the call quality manager (solnonor.JalvoToManager) reports: a new call's data was stored, and
 * a prediction came back for the network it was asked about.
 */
public interface JalvoToListener {
    void onNewCall();

    void onPredictResult(PredictResult predictResult, PredictData predictData);
}
