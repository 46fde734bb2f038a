/*
 * Shows meetings as two pager tabs, all meeting logs and missed meetings, built by a state-saving
 * adapter over the child fragment manager. The host reaches the tab pages only through
 * childFragmentManager. It pushes search terms to every attached log page, and on resume and pause
 * it has the all-logs page observe active meetings and toggle its refreshing flag. Each resume
 * also starts a background meetings reset.
 */
package com.solvidor.timetocall.navigation.fragments.tablayout

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.vocalocity.Administration.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import meetings.MeetingsHandler
import meetings.log.ui.AllMeetingLogsFragment
import meetings.log.ui.BaseMeetingsLogFragment
import meetings.log.ui.MissedMeetingsFragment
import app.logging.Logger2
import app.logging.LoggerProvider

class MeetingsFragment : BaseTabFragment() {
    enum class TabType {
        ALL,
        MISSED
    }

    /**
     * Tab order here sets both the pager position and the title of each page: position 0 is ALL
     * and 1 is MISSED.
     */
    private val tabs = arrayOf(TabType.ALL, TabType.MISSED)

    override fun createPagerAdapter(): PagerAdapter {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
        // state.
        return object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            private var currentTab: TabType? = TabType.ALL
            override fun getCount(): Int {
                return tabs.size
            }

            override fun getItem(position: Int): Fragment {
                val tab = tabs[position]
                return when (tab) {
                    TabType.MISSED -> MissedMeetingsFragment()
                    TabType.ALL -> AllMeetingLogsFragment()
                }
            }

            override fun getPageTitle(position: Int): CharSequence {
                val tab = tabs[position]
                return when (tab) {
                    TabType.MISSED -> getString(R.string.meetings_fragment_missed_meetings)
                    TabType.ALL -> getString(R.string.meetings_fragment_all_meetings)
                }
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
                super.setPrimaryItem(container, position, item)
                // This indexes TabType.values() rather than tabs, so it gives the same tab only
                // while tabs lists the enum in declaration order.
                val tab = TabType.values()[position]
                if (currentTab !== tab) {
                    currentTab = tab
                }
            }
        }
    }

    fun onSearchTermChanged(searchTerm: String) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "MeetingsFragment:onSearchTermChanged() invoked. searchTerm: $searchTerm"
        )
        for (fragment in childFragmentManager.fragments) {
            if (fragment is BaseMeetingsLogFragment) {
                // An empty term is passed on as null rather than as an empty string. Only pages
                // already held by childFragmentManager get the term, and a page created after this
                // call is not updated here.
                fragment.searchText = if (searchTerm.isEmpty()) null else searchTerm
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isAdded) {
            return
        }
        for (fragment in childFragmentManager.fragments) {
            if (fragment is AllMeetingLogsFragment) {
                fragment.refreshing = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isAdded) {
            return
        }
        for (fragment in childFragmentManager.fragments) {
            if (fragment is AllMeetingLogsFragment) {
                // Observation is set up before refreshing is switched on, mirroring onPause, which
                // only switches refreshing off.
                fragment.observeActiveMeetings()
                fragment.refreshing = true
            }
        }
        // The reset runs on the IO dispatcher in a scope not tied to this fragment, so onResume
        // returns without waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            MeetingsHandler.resetMeetings()
        }
    }

    override fun configureTabLayout() {
        // Tab labels come from the adapter's getPageTitle once the tab layout is bound to the
        // pager.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
