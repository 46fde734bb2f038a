/*
 * A base screen for a paged meeting list: a vertical RecyclerView with a text placeholder, where
 * subclasses supply the LiveData source and the empty-state message and drawable. The source is
 * observed when the view is created and again each time searchText is set. The old LiveData's
 * observers are removed first, so only one source feeds the adapter. Each emitted PagedList either
 * shows the placeholder, when it is empty, or is submitted to MeetingsAdapter.
 */
package meetings.log.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.chat.OverridableLoader
import app.launch.MeetingJoiner
import app.meetings.db.MeetingWithParticipants
import com.vocalocity.Administration.R
import meetings.MeetingsHandler
import meetings.MeetingsHandler2

abstract class BaseMeetingsLogFragment : Fragment() {

  private lateinit var recyclerView: RecyclerView
  protected lateinit var adapter: MeetingsAdapter
  protected lateinit var layoutManager: LinearLayoutManager

  private lateinit var placeholderView: TextView
  private var meetingsLiveData: LiveData<PagedList<MeetingWithParticipants>>? = null

  private val meetingLauncher = MeetingJoiner()
  /**
   * By default load() returns the MeetingsHandler object. The adapter and subclasses reach the
   * handler through this loader.
   */
  val meetingsHandlerGetter: OverridableLoader<MeetingsHandler2> = MeetingsHandlerGetter()

  /**
   * Size of the last list that caused a scroll to the top. It lets onMeetingsChanged tell a list
   * that grew or shrank from a refresh of the same size.
   */
  private var previousSize = 0

  var searchText: String? = null
    set(value) {
      field = value
      // Every assignment queries again, even with the same text, and replaces the previous
      // LiveData.
      observeMeetings()
    }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val rootView = inflater.inflate(R.layout.fragment_base_meetings_log, container, false)
    recyclerView = rootView.findViewById(R.id.meetings_recycler_view)

    var recyclerViewAnimator = recyclerView.itemAnimator as SimpleItemAnimator
    // With change animations off, rows do not cross-fade each time notifyItemChanged binds them
    // again, such as during the once-a-second refresh of active meetings.
    recyclerViewAnimator.supportsChangeAnimations = false

    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    recyclerView.layoutManager = layoutManager

    placeholderView = rootView.findViewById(R.id.meetings_log_place_holder)

    adapter = MeetingsAdapter(this, meetingsHandlerGetter.load(), meetingLauncher)
    // This must come after the adapter is created, because onMeetingsChanged submits lists to it.
    // Lists arrive only once the view lifecycle has started.
    observeMeetings()
    recyclerView.adapter = adapter

    return rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  /**
   * Text for the placeholder. It is read each time the placeholder is shown, so it can reflect the
   * current searchText.
   */
  protected abstract fun getEmptyMessage(): String

  @DrawableRes
  protected abstract fun getEmptyDrawableRes(): Int

  @MainThread
  private fun showPlaceholder() {
    recyclerView.setVisibility(View.GONE)
    placeholderView.setVisibility(View.VISIBLE)
    // The drawable goes in the top slot, above the message.
    placeholderView.setCompoundDrawablesWithIntrinsicBounds(
      null, ContextCompat.getDrawable(requireActivity(), getEmptyDrawableRes()), null, null
    )
    placeholderView.text = getEmptyMessage()
  }

  @MainThread
  private fun showRecyclerView() {
    recyclerView.setVisibility(View.VISIBLE)
    placeholderView.setVisibility(View.GONE)
  }

  private fun observeMeetings() {
    // Observing with viewLifecycleOwner drops observers when the view is destroyed, so a recreated
    // view gets fresh ones.
    meetingsLiveData?.removeObservers(viewLifecycleOwner)
    meetingsLiveData = createMeetingsLiveData()?.apply {
      observe(viewLifecycleOwner, Observer(::onMeetingsChanged))
    }
  }

  protected abstract fun createMeetingsLiveData(): LiveData<PagedList<MeetingWithParticipants>>?

  private fun onMeetingsChanged(list: PagedList<MeetingWithParticipants>) {
    if (list.isEmpty()) {
      showPlaceholder()
    } else {
      showRecyclerView()
      adapter.submitList(list) {
        // The callback runs after the diff is applied. Only a change in count scrolls to the top
        // and binds every row again, for example going from 20 to 21 items. Binding every row
        // refreshes the date headers, which depend on the row above. A refresh that stays at 20
        // items leaves the scroll position alone.
        if (list.size != previousSize) {
          recyclerView.scrollToPosition(0)
          adapter.notifyItemRangeChanged(0, list.size)
          previousSize = list.size
        }
      }
    }
  }

  open fun clearViewCache() {
    viewCache.clear()
  }

  private val viewCache: MutableMap<Int, View> = mutableMapOf()

  class MeetingsHandlerGetter : OverridableLoader<MeetingsHandler2>() {
    override fun load(): MeetingsHandler2 = MeetingsHandler
  }
}
