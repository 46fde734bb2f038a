/*
 * Converts a recordings search response into database rows for the signed-in account.
 * createCallRecordingList maps each Recording through getCallRecording, which calls calcDirection
 * to fold intra-PBX calls into incoming or outgoing relative to the user's phone number.
 */
package com.solvidor.callRecording.impl.network

import com.solvidor.api.account.IAccountData
import com.solvidor.callRecording.impl.database.CallRecordingRow
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import logging.Logger

data class RecordingsListResponse(
    @SerializedName("RecordingsExtList")
    val recordingsExtList: List<Recording> = emptyList()
) {
    @Throws(ParseException::class)
    private fun getCallRecording(recording: Recording, user: IAccountData): CallRecordingRow {
        val direction = calcDirection(recording, user)

        // The stored number is the other party: callerId for incoming calls, dnis otherwise; a
        // non-numeric recordingId or duration throws here.
        return CallRecordingRow(
            recording.recordingId.toLong(),
            if (direction == CallRecordingRow.DIRECTION_INCOMING) recording.callerId else recording.dnis,
            recording.duration.toInt(),
            direction,
            cnam = recording.cnam,
            createTime = recording.epochRecordingStarted
        )
    }

    private fun calcDirection(recording: Recording, user: IAccountData) =
        when (val direction = recording.callDirection.toInt()) {
            // For example, callDirection "3" with a dnis equal to the user's number gives 1
            // (incoming), and any other dnis gives 2 (outgoing).
            Recording.CALL_DIRECTION_INTRA_PBX -> {
                if (user.getPhoneNumber() == recording.dnis) {
                    CallRecordingRow.DIRECTION_INCOMING
                } else {
                    CallRecordingRow.DIRECTION_OUTGOING
                }
            }

            else -> direction
        }

    fun createCallRecordingList(user: IAccountData): List<CallRecordingRow> {
        val callRecordingsList = ArrayList<CallRecordingRow>(recordingsExtList.size)
        recordingsExtList.forEach {
            // A recording that fails to convert is logged and dropped, so the result can be
            // shorter than recordingsExtList.
            try {
                callRecordingsList.add(getCallRecording(it, user))
            } catch (e: Exception) {
                Logger.getInstance().error("RecordingsListResponse.createCallRecordingList()", e)
            }
        }
        return callRecordingsList
    }
}
