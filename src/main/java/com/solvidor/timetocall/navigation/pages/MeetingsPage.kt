/*
 * Plugs the meetings tab into the main navigation by creating the MeetingsFragment, giving the
 * shared toolbar a title plus search and info actions, and setting up the floating button. A
 * button tap opens a menu activity with two items, start a meeting and join a meeting. The picked
 * index comes back through handleFabMenuItemClicked2, which starts the matching activity. The
 * click handlers get their activity or context from the fragment field that getFragment2 sets, so
 * that method must run before any of them.
 */
package com.solvidor.timetocall.navigation.pages

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.vocalocity.Administration.R
import com.solvidor.timetocall.fab.FabItemData
import com.solvidor.timetocall.fab.FabMenuActivity
import com.solvidor.timetocall.features.FeaturesManager
import com.solvidor.timetocall.meetings.card.MeetingsCardActivity
import com.solvidor.timetocall.meetings.create.CreateMeetingActivity
import com.solvidor.timetocall.meetings.join.JoinMeetingWithPinActivity
import com.solvidor.timetocall.navigation.fragments.tablayout.MeetingsFragment
import app.logging.Logger2
import app.logging.LoggerProvider

class MeetingsPage(
    position: Int,
    unreadBadgeCounterListener: Page.UnreadBadgeListener,
    searchListener: Page.SearchListener,
) : Page(position, unreadBadgeCounterListener, searchListener, "Meetings Tab") {

    override fun getFragment2(): Fragment {
        LoggerProvider.getLogger()
            .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingsPage:getFragment().")
        // Each call builds a new MeetingsFragment and replaces the stored one, which the click
        // handlers then use.
        fragment = MeetingsFragment()
        return fragment!!
    }

    private fun onFabClick(view: View?) {
        LoggerProvider.getLogger()
            .logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingsPage:onClick() fab clicked")
        val startAMeetingItem = FabItemData(
            R.drawable.ic_meetings_tab_start_meeting_fab,
            R.string.meetings_page_start_a_meeting,
            null
        )
        val joinMeetingItem = FabItemData(
            R.drawable.ic_meetings_tab_join_meeting_fab,
            R.string.meetings_page_join_a_meeting,
            null
        )
        // The array order fixes the indices handled in handleFabMenuItemClicked2: 0 starts a
        // meeting and 1 joins one.
        val items = arrayOf(startAMeetingItem, joinMeetingItem)
        // The !! throws if getFragment2 has not yet stored a fragment.
        FabMenuActivity.startForResult(fragment!!.activity, 672, items)
    }

    override fun setupFab(fab: FloatingActionButton) {
        // Hiding first keeps the button hidden whenever messaging is disabled, even if an earlier
        // page had shown it.
        fab.hide()

        if (!FeaturesManager.isMessagingEnabled()) return

        fab.setImageDrawable(
            ContextCompat.getDrawable(fab.context, R.drawable.ic_vlt_icon_plus_bold)
        )
        fab.setOnClickListener { view: View -> onFabClick(view) }
        fab.show()
    }

    private fun setupInfoButton(toolbar: Toolbar) {
        val menuItem = toolbar.menu.findItem(R.id.meetings_info_button)
        menuItem.setOnMenuItemClickListener { item: MenuItem -> onInfoClicked(item) }
    }

    private fun setupSearchButton(toolbar: Toolbar) {
        val menuItem = toolbar.menu.findItem(R.id.meetings_search_button)
        menuItem.setOnMenuItemClickListener { item: MenuItem -> onSearchClicked(item) }
    }

    override fun setTitle(toolbar: Toolbar) {
        val textView = toolbar.findViewById<TextView>(R.id.toolbar_title)
        val name = toolbar.resources.getString(R.string.meetings_page_title)
        textView.text = name
    }

    override fun setupToolbar(mainNavigationToolBar: Toolbar) {
        setTitle(mainNavigationToolBar)
        // The shared toolbar may still carry another page's menu, so it is cleared before this
        // page's menu is inflated. The search and info items can only be looked up after
        // inflation.
        mainNavigationToolBar.menu.clear()
        mainNavigationToolBar.inflateMenu(R.menu.meetings_page_menu)
        setupSearchButton(mainNavigationToolBar)
        setupInfoButton(mainNavigationToolBar)
    }

    override fun release() {}

    override fun handleFabMenuItemClicked2(data: Intent) {
        val clickedItem = data.extras?.getInt("EXTRA_FAB_CLICKED_INDEX")
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingsPage:handleFabMenuItemClicked() $clickedItem"
        )
        // Without an attached context nothing is launched and the result is dropped.
        val context = fragment?.context ?: return
        when (clickedItem) {
            // For example, an index of 1 opens the PIN entry for joining. Any other value,
            // including null when the intent has no extras, is only logged.
            0 -> CreateMeetingActivity.start(context, null, "Meetings Tab")
            1 -> JoinMeetingWithPinActivity.start(context)
            else -> LoggerProvider.getLogger().logError(
                Logger2.LogCategory.ACTIVITIES,
                "MeetingsPage:handleFabMenuItemClicked() invalid clickedItem"
            )
        }
    }

    private fun onInfoClicked(item: MenuItem): Boolean {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingsPage:onMenuItemClick() invoked"
        )
        val context = fragment?.context
        if (context != null) {
            MeetingsCardActivity.start(context)
        }
        // Returns true to mark the click as handled, even when no context was available.
        return true
    }

    private fun onSearchClicked(item: MenuItem): Boolean {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingsPage:onMenuItemClick() invoked"
        )
        // The page's own position tells the listener which page asked for search.
        searchListener.onSearchRequested(position)
        return true
    }
}
