/*
 * Maps a participant's id and display name from snake_case JSON keys and keeps its type and state
 * as private strings, which are parsed into enum values again on every read. toString prints all
 * four values.
 */
package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class Participant(
    @field:SerializedName("participant_id") val participantId: String?,
    @field:SerializedName("display_name") val displayName: String?
) {

    /**
     * Raw type name that participantType parses; starts as "Application".
     */
    private var type: String? = "Application"
    private var participantTypeField: ParticipantType = ParticipantType.APPLICATION

    private var state: String? = "Invited"
    private var participantStateField: ParticipantState = ParticipantState.INVITED

    // Unknown state names fall back to LEFT
    val participantState: ParticipantState?
        get() = state?.let {
            try {
                // Uppercasing with Locale.US keeps the match independent of the device locale, so
                // "joined" becomes JOINED.
                ParticipantState.valueOf(it.uppercase(Locale.US))
            } catch (ignored: Exception) {
                ParticipantState.LEFT
            }
        }

    // Unknown type names fall back to GUEST
    val participantType: ParticipantType?
        get() = type?.let {
            try {
                // A null type gives null here; "pstn" parses to PSTN.
                ParticipantType.valueOf(it.uppercase(Locale.US))
            } catch (ignored: Exception) {
                ParticipantType.GUEST
            }
        }

    override fun toString(): String {
        return "participantId = ${participantId}, " +
                "displayName = ${displayName}, " +
                "participantType = ${participantType}, " +
                "participantState = ${participantState}"
    }
}
