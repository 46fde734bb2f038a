package com.solvidor.meetings.network.requests

/**
 * Data class describing POST body of create meeting call.
 */

data class CreateMeetingBody(
    val externalId: String?
)
