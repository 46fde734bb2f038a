/*
 * Feeds the active meeting's participants into a RecyclerView. refreshParticipants turns database
 * participant records into row models, finding contacts through the two caches and reading audio,
 * video and screen-share flags from the current live meeting. It then swaps the list in, with a
 * DiffUtil diff or, on first load, a full reset. refreshParticipant later re-reads only the media
 * flags of one row by id and redraws it, and onBindViewHolder maps each model onto a
 * ParticipantViewHolder.
 */
package participants.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cache.ContactsNumbersCache
import cache.ContactsUniqueIdentifierCache
import app.chat.OverridableLoader
import com.vocalocity.Administration.R
import com.solvidor.api.account.IAccountData
import com.solvidor.meetings.db.ParticipantState as ParticipantState2
import com.solvidor.meetings.db.ParticipantType as ParticipantType2
import com.solvidor.timetocall.meetings.active.participants.ParticipantsTabFragment
import app.logging.Logger2
import app.logging.LoggerProvider
import app.meeting.conflict.MeetingParticipantUtils
import meetings.MeetingsHandler2
import app.meetings.db.MeetingRecord
import app.meetings.db.ParticipantRecord
import meeting.session.VelveRex
import java.lang.ref.WeakReference

class ParticipantsAdapter(
    participantsFragment: ParticipantsTabFragment,
    private val meetingsHandlerGetter: OverridableLoader<MeetingsHandler2>
) : RecyclerView.Adapter<ParticipantViewHolder>() {

    /**
     * Held weakly so the adapter does not keep the fragment reachable; only its context is used,
     * to inflate rows.
     */
    private val fragment: WeakReference<ParticipantsTabFragment> = WeakReference(participantsFragment)
    /**
     * Null until the first refreshParticipants call; until then getItemCount reports 0, and that
     * first call resets the list instead of diffing.
     */
    private var participants: List<ParticipantsTabParticipant>? = null

    /**
     * The contact is found by unique id for application participants and by phone number, taken
     * from displayName, for PSTN ones. ExtensionExternalId is the participant id for application
     * users, the matched contact's hash for PSTN users and null otherwise.
     * ParticipantsDiffCallback uses it in row identity.
     */
    private fun createParticipant(
        participant: ParticipantRecord,
        meeting: MeetingRecord?,
        externalId: String,
        contactsUniqueIdentifierCache: ContactsUniqueIdentifierCache,
        contactsNumbersCache: ContactsNumbersCache
    ): ParticipantsTabParticipant {
        // Only an application participant can be the signed-in user; a PSTN participant whose id
        // equals the external id is not matched.
        val isMe = participant.type == ParticipantType2.APPLICATION && participant.participantId == externalId
        val isOwner = participant.participantId == meeting?.sessionOwner
        val contact = when (participant.type) {
            ParticipantType2.APPLICATION -> contactsUniqueIdentifierCache.findContactByUniqueId(participant.participantId)
            ParticipantType2.PSTN -> {
                MeetingParticipantUtils.findContactByNumber(participant.displayName, contactsNumbersCache)
            }
            else -> null
        }
        val ExtensionExternalId = when (participant.type) {
            ParticipantType2.APPLICATION -> participant.participantId
            ParticipantType2.PSTN -> contact?.contactHash
            else -> null
        }
        // Precondition: participantId is non-null, or the !! throws and the whole refresh stops.
        val (hasAudio, hasVideo, isSharingScreen) = computeParticipantFlags(participant.participantId!!)
        return ParticipantsTabParticipant(participant.participantId,
            isMe,
            isOwner,
            ExtensionExternalId,
            participant.state,
            contact,
            participant.displayName,
            participant.type,
            hasAudio,
            hasVideo,
            isSharingScreen)
    }

    /**
     * ORs the flags over every live stream of this participant in the current meeting, with null
     * answers counting as false. Example: a stream with audio and video plus a screen-share stream
     * with video give (true, true, true), but a lone screen-share stream with video gives (false,
     * false, true). With no current meeting or no matching streams, all three stay false.
     */
    private fun computeParticipantFlags(participantId: String): Triple<Boolean, Boolean, Boolean> {
        var hasAudio = false
        var hasVideo = false
        var isSharingScreen = false
        val activeParticipants = meetingsHandlerGetter.load().currentMeetingLiveData.value?.getParticipantsById(participantId)
        activeParticipants?.forEach { activeParticipant ->
            if (activeParticipant.hasAudio() == true) {
                hasAudio = true
            }
            // A video stream only counts as camera when it is not a screen share
            if (activeParticipant.hasVideo() == true && activeParticipant.isScreenShare() != true) {
                hasVideo = true
            }
            if (activeParticipant.isScreenShare() == true) {
                isSharingScreen = true
            }
        }
        return Triple(hasAudio, hasVideo, isSharingScreen)
    }

    /**
     * Null before the first list is set, in which case onBindViewHolder leaves the row as it is.
     */
    private fun getParticipant(position: Int): ParticipantsTabParticipant? {
        return participants?.get(position)
    }

    override fun getItemCount(): Int {
        return participants?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: ParticipantViewHolder, position: Int) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ParticipantsAdapter:onBindViewHolder")
        val participant = getParticipant(position) ?: return
        val context = viewHolder.nameText.context

        // Both branches set the selected state and the content description, so a recycled row
        // never keeps the previous participant's values.
        if (participant.hasVideo) {
            viewHolder.cameraIcon.isSelected = true
            viewHolder.cameraIcon.contentDescription = context.getString(R.string.active_meeting_participants_camera_on_cd)
        } else {
            viewHolder.cameraIcon.isSelected = false
            viewHolder.cameraIcon.contentDescription = context.getString(R.string.active_meeting_participants_camera_off_cd)
        }

        if (participant.hasAudio) {
            viewHolder.micIcon.isSelected = true
            viewHolder.micIcon.contentDescription = context.getString(R.string.active_meeting_participants_mic_on_cd)
        } else {
            viewHolder.micIcon.isSelected = false
            viewHolder.micIcon.contentDescription = context.getString(R.string.active_meeting_participants_mic_off_cd)
        }

        viewHolder.shareScreenIcon.visibility = if (participant.isSharingScreen == true) View.VISIBLE else View.GONE

        // The detail line shows for owners and for invited or left participants. The name gets one
        // line when the detail line is visible and two otherwise.
        viewHolder.extraDetailText.visibility = if (participant.isOwner || participant.state == ParticipantState2.INVITED || participant.state == ParticipantState2.LEFT) View.VISIBLE else View.GONE
        viewHolder.nameText.maxLines = if (viewHolder.extraDetailText.visibility == View.VISIBLE) 1 else 2

        // State wins over ownership: an invited or left owner shows the state label. When no case
        // applies, the old text stays, but the view is already GONE.
        if (participant.state == ParticipantState2.INVITED) {
            viewHolder.extraDetailText.text = context.getString(R.string.active_meeting_participants_invited)
            viewHolder.extraDetailText.setTextColor(ContextCompat.getColor(context, R.color.active_meeting_participants_invited_font_color))
        } else if (participant.state == ParticipantState2.LEFT) {
            viewHolder.extraDetailText.text = context.getString(R.string.active_meeting_participants_left)
            viewHolder.extraDetailText.setTextColor(ContextCompat.getColor(context, R.color.meetings_light_grey))
        } else if (participant.isOwner) {
            viewHolder.extraDetailText.text = context.getString(R.string.active_meeting_participants_owner)
            viewHolder.extraDetailText.setTextColor(ContextCompat.getColor(context, R.color.active_meeting_participants_owner_font_color))
        }

        val name = if (participant.isMe) {
            String.format(context.getString(R.string.active_meeting_participants_name_you), participant.resolveDisplayName(context))
        } else {
            participant.resolveDisplayName(context)
        }
        viewHolder.nameText.text = name

        // The contact is set on every bind, null included, so a recycled row drops its old avatar;
        // PSTN rows then also get a fixed custom icon.
        viewHolder.avatar.setContact(participant.contact)
        if (participant.type == ParticipantType2.PSTN) {
            viewHolder.avatar.setCustomIcon(R.drawable.meeting_patricipants_tab_pstn_user)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ParticipantsAdapter:onCreateViewHolder")
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved.
        val inflater = LayoutInflater.from(fragment.get()?.context)
        val itemView = inflater.inflate(R.layout.active_meeting_participants_tab_participant_list_cell, parent, false)
        return ParticipantViewHolder(itemView)
    }

    /**
     * Ids that are not in the list, and calls made before the first list is set, are ignored.
     * Otherwise the flags are written into the existing model in place.
     */
    fun refreshParticipant(participantId: String) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ParticipantsAdapter:refreshParticipant participantId = $participantId")
        val participants = participants ?: return
        val index = participants.indexOfFirst { it.id == participantId }
        if (index != -1) {
            // Non-null because it equalled participantId, which is a non-null String.
            val id = participants[index].id!!
            val (hasAudio, hasVideo, isSharingScreen) = computeParticipantFlags(id)
            participants[index].hasAudio = hasAudio
            participants[index].hasVideo = hasVideo
            participants[index].isSharingScreen = isSharingScreen
            notifyItemChanged(index)
        }
    }

    fun refreshParticipants(
        participants: List<ParticipantRecord>,
        meeting: MeetingRecord?,
        iAccountData: IAccountData,
        contactsUniqueIdentifierCache: ContactsUniqueIdentifierCache,
        contactsNumbersCache: ContactsNumbersCache
    ) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ParticipantsAdapter:refreshParticipants")
        val newList = participants.map { participant ->
            createParticipant(participant,
                meeting,
                iAccountData.externalId,
                contactsUniqueIdentifierCache,
                contactsNumbersCache)
        }
        // The diff is computed before the field is replaced, and the field is replaced before
        // dispatch, so the adapter callbacks fired by dispatchUpdatesTo see the new list and its
        // size.
        val oldList = this.participants
        if (oldList != null) {
            val diffCallback = ParticipantsDiffCallback(oldList, newList)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            this.participants = newList
            diffResult.dispatchUpdatesTo(this)
        } else {
            this.participants = newList
            notifyDataSetChanged()
        }
    }
}
