/*
 * Describes one waiting participant. SerializedName maps its snake_case JSON keys to camelCase
 * properties, while type and state keep their own names.
 */
package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName
import waitingroom.JoinStatus

data class WaitingRoomWaitingParticipant(
    @SerializedName("participant_id") val participantId: String?,
    @SerializedName("display_name") val displayName: String?,
    val type: String?,
    @SerializedName("call_id") val callId: String?,
    val state: JoinStatus?,
    @SerializedName("absolute_expiration") val absoluteExpiration: String?
)
