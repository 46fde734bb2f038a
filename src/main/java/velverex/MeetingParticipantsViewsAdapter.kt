/*
 * Maps an ordered list of stream ids to participant tiles in a RecyclerView grid, where each list
 * index is an adapter position. Every mutator first edits streamIds and then issues the matching
 * notify call. Binding sizes a tile from the activity's grid dimensions, fills it through
 * MeetingParticipantUtils, and reports taps to a weakly held ResultListener. Subscription
 * toggling, switchParticipants and getFirstParticipantStreamId read the current meeting from
 * MeetingsHandler.currentMeetingLiveData.
 */
package velverex

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.solvidor.timetocall.meetings.active.meeting.MeetingParticipantView
import com.solvidor.timetocall.meetings.active.meeting.exceptions.IllegalVelveRexValueException
import com.solvidor.timetocall.meetings.active.meeting.exceptions.NoParticipantsError

import app.meeting.conflict.MeetingParticipantUtils
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import meetings.MeetingsHandler

import java.lang.ref.WeakReference

class MeetingParticipantsViewsAdapter(
    activity: Activity,
    meetingParticipantsViewsAdapterListener: ResultListener
) : RecyclerView.Adapter<MeetingParticipantsViewsAdapter.ParticipantViewHolder>() {

    class ParticipantViewHolder(
        val participantView: MeetingParticipantView
    ) : RecyclerView.ViewHolder(participantView)

    /**
     * Nothing prevents duplicates. When an id appears twice, indexOf-based lookups act only on its
     * first occurrence.
     */
    private val streamIds = mutableListOf<String>()
    private var activityRef: WeakReference<Activity>? = WeakReference(activity)
    /**
     * Held weakly. Once the listener is collected, taps do nothing.
     */
    private var listenerRef: WeakReference<ResultListener>? = WeakReference(meetingParticipantsViewsAdapterListener)

    override fun getItemCount(): Int = streamIds.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val context = parent.context
        val participantView = MeetingParticipantView(context)
        return ParticipantViewHolder(participantView)
    }

    fun addParticipant(streamId: String) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "MeetingParticipantsViewsAdapter:addParticipant streamId = $streamId"
        )
        streamIds.add(streamId)
        // The id is appended, so the new position is the last index. For example, the size becomes
        // 3 after the add, which notifies position 2.
        notifyItemInserted(streamIds.size - 1)
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        activityRef?.get()?.apply {
            val gridDimensions = MeetingParticipantUtils.getGridDimensions(this)
            val newWidth = gridDimensions.first
            val newHeight = gridDimensions.second

            if (holder.participantView.layoutParams == null ||
                holder.participantView.layoutParams.width != newWidth ||
                holder.participantView.layoutParams.height != newHeight
            ) {
                // Set the layout params for height and width
                holder.participantView.layoutParams =
                    FrameLayout.LayoutParams(newWidth, newHeight)
            }
        }

        val streamId = streamIds[position]
        MeetingParticipantUtils.showParticipantDetails(streamId, holder.participantView)

        // The tap reports the view's own streamId at click time, not a value captured from this
        // bind's position.
        holder.participantView.setOnClickListener {
            listenerRef?.get()
                ?.notify(holder.participantView.streamId)
        }

        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "MeetingParticipantsViewsAdapter position = $position finished"
        )
    }

    fun refreshParticipant(streamId: String) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "MeetingParticipantsViewsAdapter:refreshParticipant streamId = $streamId"
        )
        // Unknown ids are ignored.
        val participantIndex = streamIds.indexOf(streamId)
        if (participantIndex != -1) {
            notifyItemChanged(participantIndex)
        }
    }

    fun refreshParticipantsSubscribeToVideo(firstVisiblePosition: Int, lastVisiblePosition: Int) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "MeetingParticipantsViewsAdapter:refreshParticipantsSubscribeToVideo firstVisiblePosition = $firstVisiblePosition, lastVisiblePosition = $lastVisiblePosition"
        )
        // With no current meeting, nothing is subscribed or unsubscribed.
        val velveRex =
            MeetingsHandler.currentMeetingLiveData.value ?: return

        for (index in streamIds.indices) {
            val streamId = streamIds[index]
            if (streamId == null) continue
            // The window reaches one item past each visible edge. For example, with visible
            // positions 3..5, indices 2..6 get true and every other index gets false.
            val shouldSubscribe = index in firstVisiblePosition - 1..lastVisiblePosition + 1
            velveRex.setSubscribeToVideo(shouldSubscribe, streamId)
        }
    }

    fun removeParticipant(streamId: String): Boolean {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "MeetingParticipantsViewsAdapter:removeParticipant streamId = $streamId"
        )

        val participantIndex = streamIds.indexOf(streamId)
        // Returns false when the id is absent, and the list stays unchanged.
        if (participantIndex == -1) return false
        streamIds.removeAt(participantIndex)

        val itemCount = getItemCount()
        // With one or two items left, rebind every item so onBindViewHolder
        // recalculates the layout parameters
        notifyItemRemoved(participantIndex)
        if (itemCount == 1 || itemCount == 2) {
            notifyItemRangeChanged(0, getItemCount())
        }
        return true
    }

    /**
     * Swaps the id in place without any notify call, so the tile keeps its old content until
     * something rebinds that position.
     */
    fun replaceParticipant(streamIdToRemove: String, streamIdToAdd: String) {
        val index = streamIds.indexOf(streamIdToRemove)
        if (index < 0) return

        streamIds.removeAt(index)
        streamIds.add(index, streamIdToAdd)
    }

    fun switchParticipants(streamIdToRemove: String, streamIdToAdd: String) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "MeetingParticipantsViewsAdapter:switchParticipants streamIdToRemove = $streamIdToRemove streamIdToAdd = $streamIdToAdd"
        )
        val participantIndex = streamIds.indexOf(streamIdToRemove)
        // If the old id is absent or there is no current meeting, nothing changes.
        if (participantIndex == -1) return
        MeetingsHandler.currentMeetingLiveData.value?.apply {
            val participantTobeAdded = getParticipantByStreamId(streamIdToAdd)
            // A new id whose participant has a publisher moves to the front, and the other id is
            // replaced in place. For example, switching b for d in [a,b,c] gives [d,a,c] with a
            // publisher and [a,d,c] without one.
            if (participantTobeAdded?.publisher != null) {
                streamIds.removeAt(participantIndex)
                streamIds.add(0, streamIdToAdd)
                notifyItemRemoved(participantIndex)
                notifyItemInserted(0)
            } else {
                streamIds[participantIndex] = streamIdToAdd
                notifyItemChanged(participantIndex)
            }
        }
    }

    fun addParticipantToFront(streamId: String) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "MeetingParticipantsViewsAdapter:addParticipantLeft streamId = $streamId"
        )
        // Every existing item shifts one position toward the end.
        streamIds.add(0, streamId)
        notifyItemInserted(0)
    }

    @Throws(NoParticipantsError::class)
    fun getFirstParticipantStreamId(): String {
        // An empty list throws NoParticipantsError. A null active meeting throws
        // IllegalVelveRexValueException.
        if (streamIds.isEmpty()) throw NoParticipantsError("There are no participants in the adapter")
        val velveRex = MeetingsHandler.currentMeetingLiveData.value
            ?: throw IllegalVelveRexValueException("velveRexLiveData.value is null during attempt to use `getFirstParticipantStreamId`")
        // The first id is skipped only when its participant has a publisher and another entry
        // exists. For example, [p,x] returns x, while [p] returns p.
        return if (velveRex.getParticipantByStreamId(streamIds[0])?.publisher != null && streamIds.size > 1) {
            streamIds[1]
        } else {
            streamIds[0]
        }
    }
}
