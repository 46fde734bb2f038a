/*
 * Reads the JSON id field into the whiteboardId property through SerializedName.
 */
package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName

data class Whiteboard(
    @SerializedName("id") val whiteboardId: String?
)
