package meetings.log.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import app.format.RelativeDateFormatter
import app.launch.MeetingJoiner
import app.meetings.db.MeetingWithParticipants
import app.util.StringUtils
import com.vocalocity.Administration.R
import meetings.MeetingsHandler2

class MeetingsAdapter constructor(
  private val fragment: BaseMeetingsLogFragment,
  private val meetingsHandler: MeetingsHandler2,
  private val meetingLauncher: MeetingJoiner
) : PagedListAdapter<MeetingWithParticipants, MeetingLogViewHolder>(DIFF_CALLBACK) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingLogViewHolder =
    MeetingLogViewHolder(
      LayoutInflater.from(parent.context)
        .inflate(R.layout.meetings_log_cell, parent, false),
      meetingsHandler,
      meetingLauncher
    )

  override fun onBindViewHolder(holder: MeetingLogViewHolder, position: Int) {
    // The date label is updated only when the row has a start time.
    getItem(position)?.meetingRecord?.startTime?.let {

      // Uses -1 for the first row, or when the row above is not loaded. An empty result hides the
      // label.
      val previousStart = if (position > 0) getItem(position - 1)?.meetingRecord?.startTime ?: -1L else -1L
      val date = RelativeDateFormatter.INSTANCE.getRelativeDate(previousStart, it)

      if(StringUtils.isEmpty(date)) {
        holder.dateLabel.visibility = View.GONE
      } else{
        holder.dateLabel.text = date
        holder.dateLabel.visibility = View.VISIBLE
      }
    }

    // Unloaded paging placeholders are null and are not bound.
    getItem(position)?.let { holder.bind(it, fragment) }
  }

  /**
   * Like getItem, this can trigger loading around i and returns null for unloaded rows.
   */
  fun getItemAt(i: Int): MeetingWithParticipants? = getItem(i)

  companion object {
    private val DIFF_CALLBACK =
      object : DiffUtil.ItemCallback<MeetingWithParticipants>() {
        override fun areItemsTheSame(
          oldItem: MeetingWithParticipants,
          newItem: MeetingWithParticipants
        ): Boolean =
          oldItem.meetingRecord?.localId == newItem.meetingRecord?.localId
        override fun areContentsTheSame(
          oldItem: MeetingWithParticipants,
          newItem: MeetingWithParticipants
        ): Boolean =
          oldItem == newItem
      }
  }
}
