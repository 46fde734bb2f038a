/*
 * Shows the whole meeting log, with the empty-state text depending on whether a search is in
 * progress, and can keep rows of running meetings up to date. observeActiveMeetings watches
 * velveRexLiveData. When that value turns true and no refresh loop is running, it starts a loop
 * that runs only while the fragment is resumed. Once a second the loop re-binds the visible active
 * rows, and it stops when the value is no longer true or refreshing is false.
 */
package meetings.log.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.vocalocity.Administration.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class AllMeetingLogsFragment : BaseMeetingsLogFragment() {

  /**
   * Marked volatile so a write from another thread is seen at the loop's next check. Setting it
   * false ends the loop after its current pass.
   */
  @Volatile
  var refreshing: Boolean = true
  private var refreshJob: Job? = null

  override fun getEmptyMessage() =
    if (searchText.isNullOrEmpty()) {
      getString(R.string.meetings_fragment_empty)
    } else {
      getString(R.string.meetings_fragment_empty_search)
    }

  override fun getEmptyDrawableRes() = R.drawable.img_empty_meetings

  fun observeActiveMeetings() {
    // The null and isActive check keeps a second loop from starting when the value emits true
    // again while one is still running.
    meetingsHandlerGetter.load().velveRexLiveData.observe(this) { hasVelveRex ->
      if (hasVelveRex && (refreshJob == null || !refreshJob!!.isActive)) {
        // Redraw active meeting rows every second while a meeting is active
        refreshJob =
                lifecycleScope.launchWhenResumed {
                  while (meetingsHandlerGetter.load().velveRexLiveData.value == true && refreshing) {
                    notifyVelveRexRows()
                    delay(1000)
                  }
                }
      }
    }
  }

  private fun notifyVelveRexRows() {
    var start = layoutManager.findFirstVisibleItemPosition()
    val end = layoutManager.findLastVisibleItemPosition()

    // Both positions are RecyclerView.NO_POSITION (-1) when no row is laid out, so the scan is
    // skipped.
    if (start >= 0 && end >= 0 && start <= end) {
      for (i in start..end) {
        if (adapter.getItemAt(i)?.meetingRecord?.active == true) {
          // notifyItemChanged makes the holder bind again, and bind recomputes the elapsed time
          // from the current clock.
          adapter.notifyItemChanged(i)
        }
      }
    }
  }

  override fun createMeetingsLiveData() = meetingsHandlerGetter.load().searchMeetings(searchText)

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  override fun clearViewCache() {
    viewCache.clear()
  }

  private val viewCache: MutableMap<Int, View> = mutableMapOf()
}
