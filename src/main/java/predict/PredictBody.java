/*
 * Builds a Gson-serialized body with two keys. "history" maps each past call's timestamp string to
 * an object holding its network MOS. "current" holds the present call's id, connection type, MAC
 * address, timestamp and connection name. All values are computed in the constructor, so the body
 * reflects the inputs at creation time.
 */
package predict;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.NonNull;

import app.calldata.CallDataEntity;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import solnonor.PredictData;

import com.google.gson.JsonObject;

import java.util.List;

public class PredictBody {

    @SerializedName("history")
    private JsonObject history;
    @SerializedName("current")
    private CurrentCallInfo current;

    public PredictBody(
            @NonNull List<CallDataEntity> stats, @NonNull PredictData currentCallStats
    ) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "PredictBody:PredictBody() callDataList size: " + stats.size());
         fillHistory(stats);

        current = new CurrentCallInfo(currentCallStats);
    }

    /**
     * Keys come from toString of each timestamp; a later entry with the same string replaces an
     * earlier one, because JsonObject.add puts into a map. One stat with MOS 4.2 gives
     * {"<timestamp>":{"mos":4.2}}, and an empty list gives {}.
     */
    private void fillHistory(@NonNull List<CallDataEntity> stats) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "PredictBody:fillHistory()");

        history = new JsonObject();
        for (CallDataEntity stat : stats) {
            JsonObject entry = new JsonObject();
            entry.addProperty("mos", stat.getMosNetwork());
            history.add(stat.getTimestamp().toString(), entry);
        }
    }

    public CurrentCallInfo getCurrent() {
        return current;
    }

    /**
     * Non-static inner class whose annotated fields serialize under the upper-case JSON keys.
     */
    public class CurrentCallInfo {

        @SerializedName("SIPID")
        private String sipId;
        @SerializedName("MOBILECONNECTIONTYPE")
        private String connectionType;
        @SerializedName("MAC_ID_START")
        private String macAddress;
        @SerializedName("TIMESTAMP")
        private String timestamp;
        @SerializedName("CONNECTIONNAME")
        private String connectionName;

        CurrentCallInfo(@NonNull PredictData data) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "Current:Current()");
            sipId = data.getId();
            connectionType = data.getConnectionType().getId();
            // A null MAC becomes an empty string, while the other values are copied as returned.
            // getConnectionType() and getTimestamp() are dereferenced, so a null there throws.
            macAddress = data.getMacAddress() == null ? "" : data.getMacAddress();
            timestamp = data.getTimestamp().toString();
            connectionName = data.getConnectionName();
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "Current:Current() completed with sipid: " + sipId + " connectionType: "+ connectionType + " macAddress: " + macAddress+ " timestamp: "+ timestamp + " connectionName: " + connectionName);
        }

        public String getConnectionType() {
            return connectionType;
        }

        public String getMacAddress() {
            return macAddress;
        }

    }

}
