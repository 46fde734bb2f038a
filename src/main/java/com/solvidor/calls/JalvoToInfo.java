/*
 * Immutable snapshot of call quality taken from a VoIP state record's JSON data. The call id and
 * quality level are required. Jitter, packet loss, codec, kbps, RTT and connection info fall back
 * to the text UnKnown when their keys are absent. toString prints the metrics only when a codec
 * was present.
 */
package com.solvidor.calls;

import org.json.JSONException;
import org.json.JSONObject;

import app.torsarix.VoipStateRecordCopy;

public class JalvoToInfo {

    private final boolean isQualityChange;
    private final String callId;
    private final JalvoTo quality;
    private final String packetLossFraction;
    private final String codec;
    private final String jitter;
    private final String kbps;
    private final String rtt;
    private final String connectionInfo;

    /**
     * Throws JSONException when CID or CalculatedQuality is missing. The optional keys are checked
     * with has before they are read, so their absence never throws.
     */
    public JalvoToInfo(final VoipStateRecordCopy record, boolean isQualityChange) throws JSONException {

        this.callId = record.getData().getString("CID");
        this.quality = JalvoTo.fromString(record.getData().getString("CalculatedQuality"));
        this.isQualityChange = isQualityChange;
        JSONObject data = record.getData();
        // For data holding only CID and CalculatedQuality, every metric becomes UnKnown, and
        // toString prints just callId, quality and isQualityChange.
        jitter = data.has("Jitter") ? record.getData().getString("Jitter") : "UnKnown";
        packetLossFraction = data.has("PacketLossFraction") ? record.getData().getString("PacketLossFraction") : "UnKnown";
        codec = data.has("Codec") ? record.getData().getString("Codec") : "UnKnown";
        kbps = data.has("KBPS") ? record.getData().getString("KBPS") : "UnKnown";
        rtt = data.has("RTT") ? record.getData().getString("RTT") : "UnKnown";
        connectionInfo = data.has("ConnectionInfo") ? record.getData().getString("ConnectionInfo") : "UnKnown";
    }

    public String getCallId() {
        return callId;
    }
    public String getCodec() {
        return codec;
    }
    public String getConnectionInfo() {
        return connectionInfo;
    }
    public String getJitter() {
        return jitter;
    }
    public String getKbps() {
        return kbps;
    }
    public String getPacketLossFraction() {
        return packetLossFraction;
    }
    public String getRtt() {
        return rtt;
    }
    public boolean isQualityChange() {
        return isQualityChange;
    }

    /**
     * Declaration order gives ordinals Poor 0, Average 1 and Good 2, which isLowerQuality
     * compares, so reordering the constants changes its answers.
     */
    public enum JalvoTo{
        JalvoToPoor,
        JalvoToAverage,
        JalvoToGood;

        /**
         * Any unrecognised name maps to JalvoToGood. A null name throws NullPointerException
         * in the switch.
         */
        public static JalvoTo fromString(String qualityName) {
            switch (qualityName) {
                case "JalvoToPoor":
                    return JalvoToPoor;
                case "JalvoToAverage":
                    return JalvoToAverage;
                default:
                    return JalvoToGood;
            }
        }

        /**
         * True only when quality1 is strictly worse. For example, Poor against Good is 0 < 2, so
         * true; Good against Average is 2 < 1, so false; equal levels give false.
         */
        public static boolean isLowerQuality(JalvoTo quality1, JalvoTo quality2) {
            return quality1.ordinal() < quality2.ordinal();
        }

    }

    @Override
    public String toString() {
        // The choice rests on codec alone: if Codec is missing but other metrics exist, they are
        // still left out. jitter and connectionInfo are printed in neither branch.
        return codec.equals("UnKnown") ?
            "callId=" + callId +
                    ", quality=" + quality +
                    ", isQualityChange=" + isQualityChange :
            "callId=" + callId +
                ", quality=" + quality +
                ", isQualityChange=" + isQualityChange +
                ", codec=" + codec +
                ", PL=" + packetLossFraction +
                ", kbps=" + kbps +
                ", rtt=" + rtt;
    }
}
