/*
 * Holds the nullable state string nested inside a keep-alive error response.
 */
package com.solvidor.meetings.network.responses

data class KeepAliveErrorData(
    val state: String?
)
