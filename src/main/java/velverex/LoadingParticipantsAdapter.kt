/*
 * Fills a participant grid with four placeholder tiles that are all in the loading state. Each
 * tile is sized to the grid dimensions that MeetingParticipantUtils computes from the activity.
 * The activity is held only weakly, and the tiles themselves are built from the application
 * context.
 */
package velverex

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.solvidor.timetocall.meetings.active.meeting.MeetingParticipantView

import app.meeting.conflict.MeetingParticipantUtils

import java.lang.ref.WeakReference

class LoadingParticipantsAdapter(activity: Activity) : RecyclerView.Adapter<LoadingParticipantsAdapter.LoadingParticipantViewHolder>() {

    private var activityRef: WeakReference<Activity>? = WeakReference(activity)
    /**
     * Taken once at construction. onCreateViewHolder builds every tile from this context rather
     * than from parent.context.
     */
    private val appContext : Context = activity.applicationContext

    /**
     * Always four placeholders, whatever the meeting holds.
     */
    override fun getItemCount(): Int = 4

    override fun onCreateViewHolder (
        parent: ViewGroup,
        viewType: Int
    ): LoadingParticipantViewHolder {
        val participantView = MeetingParticipantView(appContext)
        return LoadingParticipantViewHolder(participantView)
    }

    class LoadingParticipantViewHolder(
        val participantView: MeetingParticipantView
    ) : RecyclerView.ViewHolder(participantView)

    override fun onBindViewHolder(holder: LoadingParticipantViewHolder, position: Int) {
        /**
         * If the activity has been collected, sizing is skipped and the tile keeps its existing
         * layoutParams. The loading state below is still applied.
         */
        activityRef?.get() ?.apply {
            val gridDimensions = MeetingParticipantUtils.getGridDimensions(this)
            val newWidth = gridDimensions.first
            val newHeight = gridDimensions.second
            // New params are only created when the tile has none or its size differs. For example,
            // a 300x400 grid cell over a tile already at 300x400 leaves that tile untouched.
            if (holder.participantView.layoutParams == null ||
                holder.participantView.layoutParams.width != newWidth ||
                holder.participantView.layoutParams.height != newHeight) {
                // Set the layout parameters for height and width
                holder.participantView.layoutParams =
                    FrameLayout.LayoutParams(newWidth, newHeight)
            }
        }

        /**
         * Set on every bind, so recycled holders also end up in the loading state.
         */
        holder.participantView.setLoadingState(true)
    }
}
