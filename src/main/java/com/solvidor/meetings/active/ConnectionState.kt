package com.solvidor.meetings.active

/**
 * State of the meeting session as VelveRex tracks it: from the first request (INITIALIZING) to the
 * session's end (DISCONNECTED).
 */
enum class ConnectionState {
    INITIALIZING,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTED
}
