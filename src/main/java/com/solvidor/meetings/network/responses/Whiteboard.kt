package com.solvidor.meetings.network.responses

import ed.c_2

/**
 * The property is whiteboardId, but its annotation names it "id".
 */
data class Whiteboard(
    @c_2("id") val whiteboardId: String?
)
