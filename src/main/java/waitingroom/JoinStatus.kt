package waitingroom

import com.google.gson.annotations.SerializedName

/**
 * Where a participant stands in a meeting's waiting room, as the room service reports it.
 */
enum class JoinStatus {
    @SerializedName("pending")
    PENDING,
    @SerializedName("admitted")
    ADMITTED,
    @SerializedName("denied")
    DENIED,
    @SerializedName("cleared")
    CLEARED
}
