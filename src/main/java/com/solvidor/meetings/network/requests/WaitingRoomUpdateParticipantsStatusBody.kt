/*
 * Request body pairing externalId with participant ids and one status string.
 */
package com.solvidor.meetings.network.requests

data class WaitingRoomUpdateParticipantsStatusBody(
    val externalId: String,
    val participantIds: List<String>,
    val status: String
)
