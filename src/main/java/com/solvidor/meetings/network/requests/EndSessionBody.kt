package com.solvidor.meetings.network.requests

/**
 * Data class describing POST body of end meeting call
 */

data class EndSessionBody (
    val externalId: String
)
