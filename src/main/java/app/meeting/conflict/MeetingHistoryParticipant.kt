package app.meeting.conflict

import android.content.Context
import app.chat.ContactsUtils
import com.solvidor.meetings.db.ParticipantState as ParticipantState2
import contacts2.Contact

/**
 * Meeting history row. Identity (equals/hashCode) rests only on participantId and
 * externalId. Ordering (compareTo) also uses owner, audio-only and name.
 */
class MeetingHistoryParticipant(
    /**
     *Unique identifier for participant.
     */
    val participantId: String?,

    /**
     *Does the participant represent the current user of the app.
     */
    val isMe: Boolean,

    /**
     *Is the participant the organizer of the current meeting.
     */
    val isOwner: Boolean,

    /**
     *The unique identifier that we use to identify a user.
     *For an audio-only participant without a matching contact this is null.
     */
    private val externalId: String?,

    /**
     *App defined enum to indicate if participant is invited, has declined, has left, or is joined.
     */
    var state: ParticipantState2?,

    /**
     *Was the participant on an audio-only call.
     */
    var isAudioOnly: Boolean,
    val contact: Contact?,
    val displayName: String?
) : Comparable<MeetingHistoryParticipant> {

    /**
     * A matched contact's name wins over the stored name. Used only for sorting.
     */
    private fun resolveDisplayName(): String? {
        return contact?.displayName ?: displayName
    }

    /**
     * state and isAudioOnly are mutable and left out, so changing them keeps the object's place in
     * a hash set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != MeetingHistoryParticipant::class.java) return false
        other as MeetingHistoryParticipant
        if (participantId != other.participantId) return false
        if (externalId != other.externalId) return false
        return true
    }

    /**
     * Without a contact, an audio-only participant's displayName holds a phone number, so it is
     * formatted.
     */
    fun formatDisplayName(context: Context): String? {
        return if (contact != null) {
            contact.displayName
        } else {
            if (isAudioOnly) {
                ContactsUtils.getDisplayNameOrNumber(displayName, context)
            } else {
                displayName
            }
        }
    }

    /**
     * Order: owner first, then non-audio before audio-only, then by resolved name.
     */
    override fun compareTo(other: MeetingHistoryParticipant): Int {
        if (this.isOwner && !other.isOwner) {
            return -1
        }
        if (!this.isOwner && other.isOwner) {
            return 1
        }
        if (isAudioOnly && !other.isAudioOnly) {
            return 1
        }
        if (!isAudioOnly && other.isAudioOnly) {
            return -1
        }

        val thisDisplayName = resolveDisplayName()
        val otherDisplayName = other.resolveDisplayName()
        // A null name sorts first. An equal name falls through to the id check.
        if (thisDisplayName != otherDisplayName) {
            return compareValues(thisDisplayName, otherDisplayName)
        }

        // Only a matching externalId yields 0, which a SortedSet treats as a duplicate
        // and drops.
        return compareValues(this.externalId, other.externalId)
    }

    override fun hashCode(): Int {
        var result = participantId?.hashCode() ?: 0
        result = 31 * result + (externalId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MeetingHistoryParticipant(" +
                "id=$participantId, " +
                "isMe=$isMe, " +
                "isOwner=$isOwner, " +
                "ExtensionExternalId=$externalId, " +
                "state=$state, " +
                "isAudioOnly=$isAudioOnly, " +
                "contact=$contact, " +
                "displayName=$displayName" +
                ")"
    }
}
