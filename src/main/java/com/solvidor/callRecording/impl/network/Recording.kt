/*
 * Gson model of one entry from the recordings search. It keeps the server's string fields as they
 * arrive and derives an epoch start time from the GMT timestamp through one formatter shared by
 * all instances.
 */
package com.solvidor.callRecording.impl.network

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

data class Recording(
    @SerializedName("RecordingId")
    val recordingId: String,
    @SerializedName("Dnis")
    val dnis: String?,
    @SerializedName("CallerId")
    val callerId: String?,
    @SerializedName("Cnam")
    val cnam: String?,
    @SerializedName("Duration")
    val duration: String,
    @SerializedName("CallDirection")
    val callDirection: String,
    @SerializedName("RecordingStartedInGMT")
    val recordingStartedInGMT: String,
    @SerializedName("RemoteObjectName")
    val remoteObjectName: String?
) {
    /**
     * Pins the shared formatter to GMT, so the timestamp is read as GMT rather than in the
     * device's zone.
     */
    init {
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
    }

    /**
     * Swaps the 'T' separator for a space to fit the formatter's pattern, then returns epoch
     * milliseconds; text that does not match the pattern throws ParseException.
     */
    val epochRecordingStarted: Long
        @Throws(ParseException::class)
        get() = simpleDateFormat.parse(recordingStartedInGMT.replace('T', ' '))?.time ?: 0

    companion object {
        const val CALL_DIRECTION_INCOMING = 1
        const val CALL_DIRECTION_OUTGOING = 2
        const val CALL_DIRECTION_INTRA_PBX = 3

        private val simpleDateFormat: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    }
}
