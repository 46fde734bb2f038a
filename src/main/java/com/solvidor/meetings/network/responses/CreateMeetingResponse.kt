package com.solvidor.meetings.network.responses

import ac.c_2

/**
 * All three fields are nullable, so callers must null-check each before use.
 */
data class CreateMeetingResponse(
    @field:c_2("apiKey") val apiKey: String?,
    @field:c_2("sessionId") val sessionId: String?,
    @field:c_2("token") val token: String?
)
