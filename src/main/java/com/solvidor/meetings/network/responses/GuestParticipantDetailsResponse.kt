package com.solvidor.meetings.network.responses

/**
 * Guest participant details response
 */
data class GuestParticipantDetailsResponse(
    val apiKey: String?,
    val sessionId: String?,
    val token: String?,
    val vbcAccessToken: String?,
    val guestId: String?,
    val accountId: String?
)
