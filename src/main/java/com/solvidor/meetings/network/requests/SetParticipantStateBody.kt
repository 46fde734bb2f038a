package com.solvidor.meetings.network.requests

/**
 * Data class describing PUT body of changing participant state.
 *
 * @param state The state of the participant
 */

data class SetParticipantStateBody(
    val state: String
)
