package com.solvidor.meetings.active

/**
 * The args sent with a main participant event
 * @param streamId The stream ID
 * @param action The action that occurred with respect to the main participant
 */
class MainParticipantEventArgs(val streamId: String?, val action: MainParticipantAction) {

    enum class MainParticipantAction {
        LOCK_MAIN_VIEW,
        UNLOCK_MAIN_VIEW,
        UPDATE_DOMINANT
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MainParticipantEventArgs) return false

        // Two null stream IDs compare equal.
        if (streamId != other.streamId) return false
        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        // A null stream ID hashes as 0, consistent with equals treating two nulls as equal.
        var result = streamId?.hashCode() ?: 0
        result = 31 * result + action.hashCode()
        return result
    }

    override fun toString(): String {
        return "MainParticipantEventArgs(streamId=$streamId, action=$action)"
    }
}
