/*
 * Carries the single token returned when joining a whiteboard session.
 */
package com.solvidor.meetings.network.responses

data class JoinWhiteboardSessionResponse(
    val token: String
)
