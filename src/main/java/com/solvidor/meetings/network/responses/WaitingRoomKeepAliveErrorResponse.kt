/*
 * Describes a failed waiting-room keep-alive, with optional nested state data.
 */
package com.solvidor.meetings.network.responses

data class WaitingRoomKeepAliveErrorResponse(
    val message: String?,
    val name: String?,
    val status: String?,
    val data: KeepAliveErrorData?
)
