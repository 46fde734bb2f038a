package meetings.log.ui

import com.vocalocity.Administration.R

/**
 * The missed-meetings page of the meetings tab: missed or declined meetings that are no longer
 * active, newest first, filtered by the search text.
 */
class MissedMeetingsFragment : BaseMeetingsLogFragment() {

  override fun getEmptyMessage() =
    if (searchText.isNullOrEmpty()) {
      getString(R.string.meetings_fragment_missed_empty)
    } else {
      getString(R.string.meetings_fragment_empty_search)
    }

  override fun getEmptyDrawableRes() = R.drawable.img_empty_meetings

  override fun createMeetingsLiveData() = meetingsHandlerGetter.load().getMeetingsPaged(searchText)
}
