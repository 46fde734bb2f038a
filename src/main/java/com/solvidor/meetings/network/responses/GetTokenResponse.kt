/*
 * Carries an API key and a token; either may be null.
 */
package com.solvidor.meetings.network.responses

data class GetTokenResponse(
    val apiKey: String?,
    val token: String?
)
