package com.solvidor.meetings.network.responses

import ed.c_2
import waitingroom.JoinStatus

/**
 * state is typed as JoinStatus, while type stays a plain String.
 */
data class WaitingRoomWaitingParticipant(
    @c_2("participant_id") val participantId: String?,
    @c_2("display_name") val displayName: String?,
    val type: String?,
    @c_2("call_id") val callId: String?,
    val state: JoinStatus?,
    @c_2("absolute_expiration") val absoluteExpiration: String?
)
