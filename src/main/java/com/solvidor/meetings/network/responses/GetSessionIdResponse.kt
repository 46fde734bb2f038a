package com.solvidor.meetings.network.responses

/**
 * Retrieve Session Id response
 */
data class GetSessionIdResponse(
    val sessionId: String?
)
