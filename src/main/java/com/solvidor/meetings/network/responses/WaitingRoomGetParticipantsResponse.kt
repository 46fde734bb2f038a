/*
 * Wraps the waiting-room participant list, which may be null when absent.
 */
package com.solvidor.meetings.network.responses

data class WaitingRoomGetParticipantsResponse(
    val waitingParticipants: List<WaitingRoomWaitingParticipant>?
)
