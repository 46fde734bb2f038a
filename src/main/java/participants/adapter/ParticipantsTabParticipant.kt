/*
 * Row model for one participant: its data-class equality over all fields decides redraws in
 * ParticipantsDiffCallback, and the var fields let state and media flags change in place.
 */
package participants.adapter

import android.content.Context
import app.chat.ContactsUtils
import com.solvidor.meetings.db.ParticipantState as ParticipantState2
import com.solvidor.meetings.db.ParticipantType as ParticipantType2
import contacts2.Contact

data class ParticipantsTabParticipant(
    val id: String?,
    val isMe: Boolean,
    val isOwner: Boolean,
    val ExtensionExternalId: String?,
    var state: ParticipantState2?,
    val contact: Contact?,
    val displayName: String?,
    val type: ParticipantType2?,
    var hasAudio: Boolean,
    var hasVideo: Boolean,
    var isSharingScreen: Boolean
) {
    /**
     * Prefers the matched contact's name. Without a contact, a PSTN name goes through
     * ContactsUtils.getDisplayNameOrBlocked, and any other type returns the raw displayName.
     */
    fun resolveDisplayName(context: Context): String? {
        return if (contact != null) {
            contact.displayName
        } else if (type == ParticipantType2.PSTN) {
            ContactsUtils.getDisplayNameOrBlocked(displayName, context)
        } else {
            displayName
        }
    }
}
