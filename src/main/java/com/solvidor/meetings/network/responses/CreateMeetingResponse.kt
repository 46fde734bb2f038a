/*
 * Gson fills the API key, session id and token from same-named JSON keys; each may be null.
 */
package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName

data class CreateMeetingResponse(
    @field:SerializedName("apiKey") val apiKey: String?,
    @field:SerializedName("sessionId") val sessionId: String?,
    @field:SerializedName("token") val token: String?
)
