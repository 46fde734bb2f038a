/*
 * Holds one recording's order index and two formatted time strings, built from a JSON object's
 * session_start and session_duration and written back as JSON.
 */
package recording

import app.session2.TimeFormatter
import org.json.JSONObject
import serialization.JsonSerializable

data class RecordData(val index: Int, val timeStart: String, val timeClose: String) : JsonSerializable {

    companion object RecordDataFactory {
        fun create(recordingOrder: String, json: JSONObject): RecordData {
            // A missing or non-numeric session_start or session_duration makes getLong throw
            // JSONException.
            val rec = RecordData(recordingOrder, json.getLong("session_start"), json.getLong("session_duration"))

            return rec
        }
    }


    /**
     * A non-numeric recordingOrder throws NumberFormatException; timeClose holds the formatted
     * duration, not an end time.
     */
    constructor(recordingOrder: String, sessionStart: Long, sessionDuration: Long): this(recordingOrder.toInt(), TimeFormatter.format(sessionStart), TimeFormatter.format(sessionDuration))

    override fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("index",index)
        json.put("timeStart", timeStart)
        json.put("timeClose", timeClose)

        return json
    }
}
