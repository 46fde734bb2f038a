/*
 * Shows the current meeting's participants in two non-scrolling lists, one for active and one for
 * inactive participants, each with a header label. onCreateView builds the views and adapters,
 * then observes the meetings handler's current-meeting LiveData. Each time a meeting is emitted,
 * bindMeetingSubscriptions drops the previous meeting's Rx subscriptions and subscribes to the new
 * meeting's record LiveData and its stream and publisher events. A record change splits the
 * participants again and reloads both adapters. A stream event refreshes a single row in the
 * active adapter on the UI thread. meetingDisposers holds the cancel callbacks for the current
 * meeting and is emptied on rebind and in onDestroyView.
 */
package com.solvidor.timetocall.meetings.active.participants

import participants.adapter.ParticipantsAdapter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vocalocity.Administration.R
import com.solvidor.timetocall.meetings.card.MeetingCardFragment
import com.solvidor.timetocall.utils.RxJavaDisposablesHandler
import lookup.ContactLookup
import app.meetings.db.MeetingWithParticipants
import app.meetings.db.ParticipantRecord
import app.common.ParticipantFilter
import app.account.InfrastructureManager
import app.chat.OverridableLoader
import app.logging.Logger2
import app.logging.LoggerProvider
import meetings.MeetingsHandler2
import meetings.MeetingsHandler
import meeting.session.VelveRex
import utils.CollectionUtils

class ParticipantsTabFragment : Fragment() {

    companion object {
        /**
         * Replaces the content of the active_meeting_participants_base_layout container with a new
         * MeetingCardFragment. When the fragment is not attached, activity is null, so the
         * safe-call chain does nothing.
         */
        private fun openMeetingCard(participantsTabFragment: ParticipantsTabFragment, view: View?) {
            val newFragment = MeetingCardFragment()
            val bundle = Bundle()

            bundle.putString("MEETING_CARD_FRAGMENT_ANALYTICS_SOURCE", "Invite Panel")
            bundle.putBoolean("MEETING_CARD_FRAGMENT_SHOW_MY_ROOM_DETAILS", true)
            newFragment.arguments = bundle

            val transaction: FragmentTransaction? =
                participantsTabFragment.activity?.supportFragmentManager?.beginTransaction()
            // addToBackStack lets Back return to the participants view. commit() schedules the
            // transaction rather than running it immediately.
            transaction?.replace(R.id.active_meeting_participants_base_layout, newFragment, "MEETING_CARD_FRAGMENT_TAG")?.addToBackStack(null)?.commit()

        }

        /**
         * Runs on every current-meeting emission. Clearing first stops events from the previous
         * meeting from refreshing rows. For a null meeting, only the clearing happens.
         */
        private fun bindMeetingSubscriptions(
            fragment: ParticipantsTabFragment,
            velveRex: VelveRex?
        ) {
            fragment.disposeMeetingSubscriptions()
            // This observer is bound to the view lifecycle rather than tracked in
            // meetingDisposers, so a rebind does not remove it.
            velveRex?.meetingRecordLiveData?.observe(fragment.viewLifecycleOwner) {
                fragment.onMeetingRecordChanged(it)
            }

            // Each Rx subscription below is registered with disposablesHandler, which is built
            // from the fragment lifecycle. Its dispose is also added to meetingDisposers, so a
            // meeting switch can cancel it early.
            velveRex?.streamRequestSubject?.subscribe {
                fragment.onParticipantUpdated(it.streamId)
            }?.let {
                fragment.disposablesHandler.addDisposable(it)
                fragment.meetingDisposers.add(it::dispose)
            }

            velveRex?.streamReceivedSubject?.subscribe {
                fragment.onParticipantJoined(it.streamId)
            }?.let {
                fragment.disposablesHandler.addDisposable(it)
                fragment.meetingDisposers.add(it::dispose)
            }

            velveRex?.streamDroppedSubject?.subscribe {
                // Dropped-stream events pass their participantId, not a streamId, to
                // onParticipantLeft.
                fragment.onParticipantLeft(it.participantId)
            }?.let {
                fragment.disposablesHandler.addDisposable(it)
                fragment.meetingDisposers.add(it::dispose)
            }

            velveRex?.publisherController?.stateEvents?.subscribe {
                fragment.onParticipantStateChanged(it.streamId)
            }?.let {
                fragment.disposablesHandler.addDisposable(it)
                fragment.meetingDisposers.add(it::dispose)
            }

            velveRex?.publisherController?.publisherEvents?.subscribe {
                fragment.onParticipantAttributeChanged(it.streamId)
            }?.let {
                fragment.disposablesHandler.addDisposable(it)
                fragment.meetingDisposers.add(it::dispose)
            }
        }
    }

    /**
     * These lateinit views and adapters are assigned in onCreateView. Any callback that reaches
     * them before then throws UninitializedPropertyAccessException.
     */
    private lateinit var activeParticipantsRecyclerView: RecyclerView
    private lateinit var inactiveRecyclerView: RecyclerView
    private lateinit var numOfActiveParticipantsTextView: TextView
    private lateinit var numOfInactiveTextView: TextView

    private lateinit var activeParticipantsAdapter: ParticipantsAdapter
    private lateinit var inactiveParticipantsAdapter: ParticipantsAdapter

    /**
     * Default loader that returns the MeetingsHandler object as a MeetingsHandler2.
     */
    private class DefaultProvider : OverridableLoader<MeetingsHandler2>() {
        override fun load(): MeetingsHandler2 = MeetingsHandler
    }

    /**
     * load() is called each time the handler is needed; the result is never cached in a field.
     */
    private val meetingsHandlerGetter: OverridableLoader<MeetingsHandler2> = DefaultProvider()
    private lateinit var disposablesHandler: RxJavaDisposablesHandler
    /**
     * Cancel callbacks for the subscriptions of the currently bound meeting only.
     */
    private val meetingDisposers: MutableList<() -> Unit> = mutableListOf()

    /**
     * Clearing after invoking keeps a later call from disposing the same subscriptions again.
     */
    private fun disposeMeetingSubscriptions() {
        meetingDisposers.forEach { it() }
        meetingDisposers.clear()
    }

    /**
     * This class never writes entries here; it only empties the map in clearViews.
     */
    val views: MutableMap<Int, View?> = mutableMapOf()

    private fun bindMeetingInfoClick(view: View) {
        view.findViewById<View>(R.id.active_meeting_participants_meeting_info_constraint_layout)
            .setOnClickListener {
                openMeetingCard(this, it) // Invoke openMeetingCard() from ParticipantsTabFragment
            }
    }

    private fun onParticipantJoined(participantStreamId: String?) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES, "ParticipantsTabFragment:onParticipantJoined"
        )
        refreshParticipant(participantStreamId)
    }

    private fun onParticipantLeft(participantStreamId: String?) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES, "ParticipantsTabFragment:onParticipantLeft"
        )
        // No stream-to-participant lookup happens here. The id from the dropped event goes
        // straight to the active adapter. A null id or a detached fragment (null activity) drops
        // the update.
        participantStreamId?.let {
            activity?.runOnUiThread {
                activeParticipantsAdapter.refreshParticipant(it)
            }
        }
    }

    private fun onParticipantUpdated(participantStreamId: String?) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES, "ParticipantsTabFragment:onParticipantUpdated"
        )
        refreshParticipant(participantStreamId)
    }

    private fun onParticipantStateChanged(participantStreamId: String?) {
        refreshParticipant(participantStreamId)
    }

    private fun onParticipantAttributeChanged(participantStreamId: String?) {
        refreshParticipant(participantStreamId)
    }

    private fun observeMeetingState() {
        meetingsHandlerGetter
            .load()
            .currentMeetingLiveData
            .observe(viewLifecycleOwner) {
                bindMeetingSubscriptions(this, it)
            }
    }

    /**
     * A null record is ignored. Example: participants A, B and C with A and C active. The active
     * list is [A, C], the inactive list is [B], and the label shows 2 active with the inactive
     * header visible.
     */
    private fun onMeetingRecordChanged(velveRex: MeetingWithParticipants?) {
        velveRex?.let {
            LoggerProvider.getLogger().logDebugMessage(
                Logger2.LogCategory.ACTIVITIES,
                "ParticipantsTabFragment: meetingDBRecord changed velveRexWithParticipants = $it"
            )

            val activeParticipants: List<ParticipantRecord> = ParticipantFilter.getActiveParticipants(it)

            // The inactive list is every participant minus those the filter reports as active.
            val inactiveParticipants: List<ParticipantRecord> =
                CollectionUtils.minus(CollectionUtils.copyOf(it.participants), activeParticipants)

            updateParticipantsLabels(activeParticipants, it.participants)

            // Both adapters get the same meeting record, account data and contact caches; only the
            // participant list differs.
            activeParticipantsAdapter.refreshParticipants(
                activeParticipants,
                it.meetingRecord,
                InfrastructureManager.getInstance().accountData,
                ContactLookup.getContactsUniqueIdentifierCache(),
                ContactLookup.getContactsNumbersCache()
            )
            inactiveParticipantsAdapter.refreshParticipants(
                inactiveParticipants,
                it.meetingRecord,
                InfrastructureManager.getInstance().accountData,
                ContactLookup.getContactsUniqueIdentifierCache(),
                ContactLookup.getContactsNumbersCache()
            )
        }
    }

    /**
     * The inactive section is judged by count alone, so it assumes the active list is a subset of
     * all participants. Example: 0 of 0 hides both sections. 3 of 5 shows the active count and the
     * inactive header.
     */
    private fun updateParticipantsLabels(
        activeParticipants: List<ParticipantRecord>,
        allParticipants: List<ParticipantRecord>
    ) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "ParticipantsTabFragment:updateParticipantsLabels() invoked with activeParticipants = $activeParticipants"
        )

        val numOfActiveParticipants: Int = activeParticipants.size
        if (numOfActiveParticipants == 0) {
            numOfActiveParticipantsTextView.visibility = View.GONE
            activeParticipantsRecyclerView.visibility = View.GONE
        } else {
            activeParticipantsRecyclerView.visibility = View.VISIBLE
            numOfActiveParticipantsTextView.visibility = View.VISIBLE
            // getQuantityString picks the plural form by count. The same count is also formatted
            // into the text.
            numOfActiveParticipantsTextView.text = resources.getQuantityString(
                R.plurals.active_meeting_participants_num_of_active,
                numOfActiveParticipants,
                numOfActiveParticipants
            )
        }

        // Equal counts mean nobody is inactive, so the inactive header and list are hidden.
        if (numOfActiveParticipants == allParticipants.size) {
            numOfInactiveTextView.visibility = View.GONE
            inactiveRecyclerView.visibility = View.GONE
        } else {
            inactiveRecyclerView.visibility = View.VISIBLE
            numOfInactiveTextView.visibility = View.VISIBLE
            numOfInactiveTextView.text = resources.getString(R.string.active_meeting_participants_inactive)
        }
    }

    /**
     * Reads the meeting's value at call time and maps the stream id to a participant id. A null
     * meeting, a null id or no matching participant leaves the lists untouched. Only the active
     * adapter is refreshed.
     */
    private fun refreshParticipant(participantStreamId: String?) {
        val meeting = this@ParticipantsTabFragment.meetingsHandlerGetter.load().currentMeetingLiveData.value
        // Inside apply, this is the participant id string. The fragment is therefore referenced
        // through the labeled this@ParticipantsTabFragment.
        meeting?.getParticipantByStreamId(participantStreamId)?.participantId?.apply {
            activity?.runOnUiThread {
                updateParticipantItem(this@ParticipantsTabFragment, this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created anew in each onCreateView from the fragment's lifecycle, not the view lifecycle.
        disposablesHandler = RxJavaDisposablesHandler(this@ParticipantsTabFragment.lifecycle)
        val view = inflater.inflate(R.layout.fragment_participants_tab, container, false)

        activeParticipantsRecyclerView = view.findViewById(R.id.active_meeting_participants_active_list_recycler_view)
        inactiveRecyclerView = view.findViewById(R.id.active_meeting_participants_inactive_list_recycler_view)

        numOfActiveParticipantsTextView = view.findViewById(R.id.active_meeting_participants_active_header)
        numOfInactiveTextView = view.findViewById(R.id.active_meeting_participants_inactive_header)

        // Both adapters share the same meetingsHandlerGetter as this fragment.
        activeParticipantsAdapter = ParticipantsAdapter(this@ParticipantsTabFragment, meetingsHandlerGetter)
        inactiveParticipantsAdapter = ParticipantsAdapter(this@ParticipantsTabFragment, meetingsHandlerGetter)

        // A null item animator means refreshed rows update without change animations.
        inactiveRecyclerView.itemAnimator = null
        activeParticipantsRecyclerView.itemAnimator = null

        // Both lists have vertical scrolling disabled
        activeParticipantsRecyclerView.layoutManager = object: LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        inactiveRecyclerView.layoutManager = object: LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        activeParticipantsRecyclerView.adapter = activeParticipantsAdapter
        inactiveRecyclerView.adapter = inactiveParticipantsAdapter

        // Must run after the views and adapters are assigned, because the callbacks it sets up use
        // these lateinit fields.
        observeMeetingState()
        bindMeetingInfoClick(view)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Forces the host activity into portrait every time this fragment resumes.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the current meeting's Rx subscriptions, so stream events stop refreshing
        // adapters of the destroyed view.
        disposeMeetingSubscriptions()
        clearViews()
    }

    /**
     * Refreshes the row for a participant id in the active adapter only.
     */
    private fun updateParticipantItem(participantsTabFragment: ParticipantsTabFragment, participantId: String) {
        participantsTabFragment.activeParticipantsAdapter.refreshParticipant(participantId)
    }
}
