/*
 * Binds paged MeetingWithParticipants items to rows of the meeting log. MeetingsAdapter compares
 * items by the record's localId and by full equality. For each row it asks RelativeDateFormatter
 * for a header built from this row's start time and the previous row's, and hides the header when
 * the result is empty. MeetingLogViewHolder then fills in the title, the details and the join
 * button. An active meeting shows the time since it started and a join button, and an ended one
 * shows its start time and length.
 */
package meetings.log.ui

import android.view.LayoutInflater
import android.view.View
import com.solvidor.timetocall.meetings.details.MeetingDetailsActivity
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import app.format.RelativeDateFormatter
import app.launch.MeetingJoiner
import app.meetings.db.MeetingWithParticipants
import app.util.StringUtils
import com.vocalocity.Administration.R
import meetings.MeetingsHandler2
import android.text.format.DateUtils
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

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
    // A row whose record or startTime is null skips this step, so its dateLabel is left untouched.
    getItem(position)?.meetingRecord?.startTime?.let {

      // -1 marks "no previous row". This covers the first position and a previous item that is a
      // null placeholder or has no start time.
      val previousStart = if (position > 0) getItem(position - 1)?.meetingRecord?.startTime ?: -1L else -1L
      val date = RelativeDateFormatter.INSTANCE.getRelativeDate(previousStart, it)

      if(StringUtils.isEmpty(date)) {
        holder.dateLabel.visibility = View.GONE
      } else{
        holder.dateLabel.text = date
        holder.dateLabel.visibility = View.VISIBLE
      }
    }

    // bind still runs when startTime is null. It returns early only when meetingRecord is null.
    getItem(position)?.let { holder.bind(it, fragment) }
  }

  /**
   * A public wrapper over the protected getItem. The fragment's refresh loop uses it to find which
   * visible rows are active.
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


/**
 * One meeting of the log: its name, when it started with its length (or the time since it started
 * while it runs) and how many took part. A running meeting can be joined from its row.
 */
class MeetingLogViewHolder(
  itemView: View,
  private val meetingsHandler: MeetingsHandler2,
  private val meetingLauncher: MeetingJoiner
) : RecyclerView.ViewHolder(itemView) {

  /**
   * Public because the adapter sets the date header itself, outside bind.
   */
  val dateLabel: TextView = itemView.findViewById(R.id.meetings_log_cell_date)
  private val titleView: TextView = itemView.findViewById(R.id.meetings_log_cell_title)
  private val detailsView: TextView = itemView.findViewById(R.id.meetings_log_cell_details)
  private val joinButton: Button = itemView.findViewById(R.id.meetings_log_cell_join_button)

  fun bind(meeting: MeetingWithParticipants, fragment: BaseMeetingsLogFragment) {
    val record = meeting.meetingRecord ?: return
    val context = itemView.context
    // Listeners are set again on every bind, because holders are recycled across meetings.
    itemView.setOnClickListener { MeetingDetailsActivity.start(context, meeting) }
    // Falls back from the display name to the room name, and then to an empty title.
    val title = record.roomDisplayName ?: record.roomName ?: ""
    titleView.text = title
    val start = record.startTime ?: 0L
    val participants = context.resources.getQuantityString(
      R.plurals.meetings_log_cell_participants, meeting.participants.size, meeting.participants.size)

    if (record.active == true) {
      // This is the number of seconds since the start. For example, a start 3,725,000 ms ago gives
      // 3725 s, shown as 1:02:05.
      val elapsed = DateUtils.formatElapsedTime((System.currentTimeMillis() - start) / 1000)
      detailsView.text = context.getString(R.string.meetings_log_cell_active, elapsed, participants)
      joinButton.visibility = View.VISIBLE
      joinButton.setOnClickListener {
        // When joinWithSessionId returns a dialog, it is shown in the fragment's child manager
        // under this tag. A null result shows nothing.
        meetingLauncher.joinWithSessionId(record.sessionId, title, context, meetingsHandler)
          ?.show(fragment.childFragmentManager, "meeting_join_error_dialog")
      }
    } else {
      val time = DateUtils.formatDateTime(context, start, DateUtils.FORMAT_SHOW_TIME)
      // With no endTime the length is 0, shown as 00:00. A meeting of 90,000 ms gives 90 s, shown
      // as 01:30.
      val length = DateUtils.formatElapsedTime(((record.endTime ?: start) - start) / 1000)
      detailsView.text = context.getString(R.string.meetings_log_cell_ended, time, length, participants)
      joinButton.visibility = View.GONE
      // Clearing the listener keeps a recycled holder from joining the meeting it showed before.
      joinButton.setOnClickListener(null)
    }
  }
}
