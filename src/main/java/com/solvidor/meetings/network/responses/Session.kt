/*
 * Converts a session returned by the meetings service into the MeetingWithParticipants record
 * stored in the local database. toSessionRecordWithParticipants first works out the signed-in
 * user's outcome from the participant list and the account data. It then copies the session fields
 * into a MeetingRecord and turns each network Participant into a ParticipantRecord keyed by
 * sessionId. equals and hashCode are written by hand so that the participants array is compared
 * and hashed by content.
 */
package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName
import app.account.InfrastructureManager
import app.meetings.db.MeetingRecord
import app.meetings.db.MeetingWithParticipants
import app.meetings.db.ParticipantRecord
import com.solvidor.meetings.db.CallOutcome
import com.solvidor.meetings.db.ParticipantState as StoredParticipantState
import com.solvidor.meetings.db.ParticipantType as StoredParticipantType
import com.solvidor.meetings.db.RoomType
import meetings.MeetingsPreferences
import java.util.Locale

/**
 * In a data class, an array field is compared by reference in the generated equals and hashCode,
 * which is why both are overridden below.
 */
data class Session(
        @SerializedName("session_id")
        val sessionId: String,
        @SerializedName("room_name")
        val roomName: String?,
        @SerializedName("room_display_name")
        val roomDisplayName: String?,
        @SerializedName("start_time")
        val startTime: Long,
        @SerializedName("end_time")
        val endTime: Long?,
        @SerializedName("is_active")
        val isActive: Boolean?,
        @SerializedName("pin_code")
        val pinCode: Int?,
        @SerializedName("messaging_id")
        val messagingId: String?,
        @SerializedName("session_owner")
        val sessionOwner: String?,
        @SerializedName("room_type")
        val roomType: String?,
        var participants: Array<Participant>) {

    /**
     * Looks for the signed-in user in one of two ways: an APPLICATION participant whose
     * participantId equals the account's externalId, or a PSTN participant whose displayName
     * equals the account's phoneNumber. Because && binds before ||, each pair is tested on its
     * own. Returns null when there is no account data or no participant matches.
     */
    private fun getMeetingStatus(): CallOutcome? {
        val infrastructureManager = InfrastructureManager.getInstance()

        val accountData = infrastructureManager.accountData

        if (accountData != null) {
            val participant = participants.firstOrNull { it.participantType == ParticipantType.APPLICATION && it.participantId == accountData.externalId || it.participantType == ParticipantType.PSTN && it.displayName == accountData.phoneNumber }

            if (participant != null) {
                when (participant.participantState) {
                    ParticipantState.DECLINED -> return CallOutcome.Declined
                    ParticipantState.INVITED -> return CallOutcome.Missed
                    else -> {
                    }
                }
                // Reached for every matched participant whose state is neither DECLINED nor
                // INVITED, including a null state.
                return CallOutcome.Joined
            }

        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (Session::class.java != other?.javaClass) return false

        other as Session

        if (sessionId != other.sessionId) return false
        if (roomName != other.roomName) return false
        if (roomDisplayName != other.roomDisplayName) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (isActive != other.isActive) return false
        if (pinCode != other.pinCode) return false
        if (messagingId != other.messagingId) return false
        if (sessionOwner != other.sessionOwner) return false
        if (roomType != other.roomType) return false
        // contentEquals compares the elements in order, so the same participants listed in a
        // different order make two sessions unequal.
        if (!participants.contentEquals(other.participants)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + (roomName?.hashCode() ?: 0)
        result = 31 * result + (roomDisplayName?.hashCode() ?: 0)
        result = 31 * result + startTime.hashCode()
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + (isActive?.hashCode() ?: 0)
        // An Int's hash is its own value, so pinCode is added directly, and null counts as 0.
        result = 31 * result + (pinCode ?: 0)
        result = 31 * result + (messagingId?.hashCode() ?: 0)
        result = 31 * result + (sessionOwner?.hashCode() ?: 0)
        result = 31 * result + (roomType?.hashCode() ?: 0)
        result = 31 * result + participants.contentHashCode()
        return result
    }

    fun toSessionRecordWithParticipants() : MeetingWithParticipants {
        val sessionRecordWithParticipants = MeetingWithParticipants()

        val meetingOutcome = getMeetingStatus()

        val settings = MeetingsPreferences()

        // This is true on the first sync and for every outcome other than Missed, including a null
        // outcome. Only a missed call found after the first sync gives false.
        val isFirstOrNotMissedCall = settings.isFirstSync() || meetingOutcome != CallOutcome.Missed

        // Unknown room types map to null
        val type  = roomType?.let {
            try {
                // Upper-casing with a fixed locale lets a name in any letter case match its
                // upper-case constant. enumValueOf throws for a name that has no constant, and the
                // catch turns that into null.
                enumValueOf<RoomType>(it.uppercase(Locale.US))
            } catch (e: Exception) {
                null
            }
        }

        sessionRecordWithParticipants.meetingRecord = MeetingRecord(
                sessionId,
                roomName,
                roomDisplayName,
                startTime,
                endTime,
                isActive,
                pinCode,
                messagingId,
                sessionOwner,
                type,
                meetingOutcome,
                isFirstOrNotMissedCall
        )

        participants.forEach {
            sessionRecordWithParticipants.participants.add(
                    ParticipantRecord(
                            it.participantId,
                            it.displayName,
                            if(it.participantState != null) StoredParticipantState.values()[it.participantState!!.ordinal] else null,
                            if(it.participantType != null) StoredParticipantType.values()[it.participantType!!.ordinal] else null,
                            sessionId
                    )
            )
        }

        return sessionRecordWithParticipants
    }
}
