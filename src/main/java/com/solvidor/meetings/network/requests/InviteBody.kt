package com.solvidor.meetings.network.requests

/**
 * Data class describing POST body of invite call.
 *
 * @param invitees Array of invitees
 */
data class InviteBody (
        val externalId: String,
        val invitees: Array<String>
) {
    // Arrays are compared by content rather than by identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InviteBody

        // Invitees are compared by content, so two separately built arrays with the same entries
        // match.
        if (!invitees.contentEquals(other.invitees)) return false
        if (externalId != other.externalId) return false

        return true
    }

    override fun hashCode(): Int {
        // Must mirror equals: equal arrays give equal hashes.
        var result = invitees.contentHashCode()
        result = 31 * result + externalId.hashCode()
        return result
    }
}
