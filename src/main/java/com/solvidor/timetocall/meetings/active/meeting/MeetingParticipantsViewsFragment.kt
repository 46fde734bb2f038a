/*
 * Shows a meeting's participants as one large main view above a horizontal strip of tiles, kept in
 * step with the current meeting held in MeetingsHandler.currentMeetingLiveData. When the view is
 * created, it is filled from the publisher and subscribers already present. observeViewModel then
 * routes the meeting's Rx subjects and publisher controller events to handlers, and most of those
 * handlers post to the UI thread. The mainParticipantShown, mainParticipantLocked,
 * publisherPending and publisherReady flags decide whether a stream takes the main view, goes to
 * the strip or only gets refreshed. Video subscriptions follow what is on screen: while the
 * fragment is resumed, refreshVideoSubscriptions subscribes the visible strip range and the main
 * stream, and it runs after scrolls, adds, removals and swaps. Locking goes through the stream
 * activity tracker, and its LOCK and UNLOCK events come back to update the pin icon and swap
 * streams.
 */
package com.solvidor.timetocall.meetings.active.meeting

import app.logging.LoggerProvider
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.Logger2
import app.meeting.conflict.MeetingParticipantUtils
import velverex.LoadingParticipantsAdapter
import velverex.MeetingParticipantsViewsAdapter
import velverex.ResultListener
import velverex.ValueAnimatorBatcher
import com.vocalocity.Administration.R
import com.solvidor.meetings.active.ConnectionState
import com.solvidor.meetings.active.MainParticipantEventArgs
import com.solvidor.timetocall.meetings.active.meeting.exceptions.IllegalVelveRexValueException
import com.solvidor.timetocall.meetings.active.meeting.exceptions.NoParticipantsError
import com.solvidor.timetocall.ui.ItemSpacingDecoration
import com.solvidor.timetocall.utils.RxJavaDisposablesHandler
import meetings.MeetingsHandler
import schedulers.SchedulerProvider

/**
 * The adapter receives this fragment as its ResultListener, so a tap on a tile reaches notify and
 * becomes a lock request.
 */
class MeetingParticipantsViewsFragment : Fragment(), ResultListener {

    /**
     * Shared by checkVisibleRangeChanged and refreshVideoSubscriptions to read the first and last
     * visible strip positions.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Its streamId identifies the main stream, and the update, removal, id-change and swap
     * handlers all compare against it.
     */
    private lateinit var mainParticipant: MeetingParticipantView
    /**
     * This adapter holds the real tiles, and updateConnectionState swaps it with loadingAdapter
     * while the meeting connects.
     */
    private lateinit var adapter: MeetingParticipantsViewsAdapter
    private lateinit var loadingAdapter: LoadingParticipantsAdapter

    /**
     * While false, the next stream added through addStreamOnUiThread may claim the main view
     * instead of a tile. It is set false again when the main stream leaves and no replacement
     * could be taken from the strip.
     */
    private var mainParticipantShown = false
    /**
     * Mirrors the tracker's lock state: it is set from LOCK and UNLOCK events and cleared directly
     * when the locked stream leaves.
     */
    private var mainParticipantLocked = false

    /**
     * Set on the first publisher add, and while true an OPTIMIZED status skips onPublisherAdded
     * and only refreshes.
     */
    private var publisherPending = false
    /**
     * While true, a repeated publisher add is treated as an update. onPublisherRemoved clears it,
     * so the next add creates a tile again.
     */
    private var publisherReady = false

    private lateinit var disposablesHandler: RxJavaDisposablesHandler
    /**
     * Range recorded by the last refreshVideoSubscriptions. The -1 start makes the first scroll
     * with any visible item count as a change.
     */
    private var lastVisiblePosition = -1
    private var firstVisiblePosition = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Subscriptions added in observeViewModel are tied to the view lifecycle through this
        // handler.
        disposablesHandler = RxJavaDisposablesHandler(viewLifecycleOwner.lifecycle)

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_active_meeting_meeting_participants_views, container, false)
        mainParticipant = view.findViewById(R.id.main_participant_view)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val participantsRecyclerView: RecyclerView = view.findViewById(R.id.active_meeting_meeting_participants_recycler_view)
        participantsRecyclerView.layoutManager = layoutManager
        participantsRecyclerView.itemAnimator = null

        // Space between the cells
        val cellSpacing = resources.getDimensionPixelOffset(R.dimen.active_meeting_meeting_participants_cell_spacing)
        participantsRecyclerView.addItemDecoration(ItemSpacingDecoration(0, cellSpacing))

        // Fires on every scrolled pixel, but checkVisibleRangeChanged only refreshes subscriptions
        // when the visible positions differ.
        participantsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkVisibleRangeChanged()
            }
        })
        adapter = MeetingParticipantsViewsAdapter(requireActivity(), this@MeetingParticipantsViewsFragment)
        loadingAdapter = LoadingParticipantsAdapter(requireActivity())
        // Starts on the real adapter, and a CONNECTING or INITIALIZING meeting state later swaps
        // in the loading adapter.
        participantsRecyclerView.adapter = adapter

        // Fills the views from the meeting as it already is, before any subscription exists.
        // onCreateView runs on the UI thread, so runOnUiThread in addStreamOnUiThread runs at
        // once. Because the publisher goes first, it takes the main view when nobody is screen
        // sharing.
        val velveRex = MeetingsHandler.currentMeetingLiveData.value
        if (velveRex != null) {
            if (velveRex.publisherController.connectionStateValue != app.meeting.ConnectionState.CONNECTING) {
                val publisherStreamId = velveRex.publisherController.publisherState?.streamId
                onPublisherAdded(publisherStreamId)
            }

            // Subscribers whose stream or stream id is null get no tile.
            velveRex.subscribers.forEach {
                it.stream?.streamId?.let { streamId -> onParticipantJoined(streamId) }
            }
        }

        observeViewModel(participantsRecyclerView)

        // The click only asks the tracker to lock or unlock. The icon and mainParticipantLocked
        // change when the tracker's event comes back through onMainParticipantEvent.
        mainParticipant.lockViewLayout.setOnClickListener {
            toggleMainSubscription(mainParticipant.streamId)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment:onResume")
        // refreshVideoSubscriptions does nothing before the fragment is resumed, so streams added
        // in onCreateView first get video here.
        refreshVideoSubscriptions()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Maps meeting states to adapters: CONNECTING and INITIALIZING show the loading placeholders
     * and a loading main view, and CONNECTED restores the real adapter. Any other state leaves
     * both views as they are.
     */
    private fun updateConnectionState(state: ConnectionState, participantsRecyclerView: RecyclerView) {
        when (state) {
            ConnectionState.CONNECTING, ConnectionState.INITIALIZING -> {
                // The batch size is set to one more than the number of loading placeholders.
                ValueAnimatorBatcher.setBatchSize(loadingAdapter.itemCount + 1)
                if (participantsRecyclerView.adapter != loadingAdapter) {
                    participantsRecyclerView.adapter = loadingAdapter
                }
                mainParticipant.setLoadingState(true)
            }

            ConnectionState.CONNECTED -> {
                participantsRecyclerView.adapter = adapter
                mainParticipant.setLoadingState(false)
            }

            else -> {
            }
        }
    }

    /**
     * Picks the main view or the strip for a new stream. For example, with no screen sharer and an
     * empty main view, stream "a" fills the main view and the next stream "b" becomes a tile. If
     * "s" is screen sharing, "a" goes to the strip, and the main view waits for "s" unless the
     * view is locked. A null id with no screen sharer still claims the main view.
     */
    private fun addStreamOnUiThread(streamId: String?, isPublisher: Boolean) {
        activity?.runOnUiThread {
            if (!mainParticipantShown) {
                val velveRex = MeetingsHandler.currentMeetingLiveData.value
                val screenSharingStream = velveRex?.getScreenShareParticipant()

                // If there is a screen sharer, we don't want to choose the main view unless it's the same stream as that screen sharer
                if (screenSharingStream == null || (!mainParticipantLocked && screenSharingStream.streamId.equals(streamId))) {
                    MeetingParticipantUtils.showParticipantDetails(streamId, mainParticipant)
                    mainParticipantShown = true

                    // We need to make sure this stream is subscribed to video
                    refreshVideoSubscriptions()
                    // A stream that took the main view gets no tile as well.
                    return@runOnUiThread
                }
            }

            // The local publisher is moved to the front of the strip. Remote participants are
            // added through addParticipant.
            // The strip holds stream ids: a publisher without a stream gets no tile.
            if (streamId == null) return@runOnUiThread
            if (isPublisher) {
                adapter.addParticipantToFront(streamId)
            } else {
                adapter.addParticipant(streamId)
            }
            // Makes sure any streams that are being added are subscribing to video
            refreshVideoSubscriptions()
        }
    }

    /**
     * Only sends requests to the tracker. While the local publisher is screen sharing, its own
     * stream id is never sent as a lock.
     */
    private fun toggleMainSubscription(streamId: String?) {
        if (mainParticipantLocked) {
            MeetingsHandler.currentMeetingLiveData.value?.streamActivityTracker?.unlockMainView()
        } else {
            val velveRex = MeetingsHandler.currentMeetingLiveData.value
            if (velveRex != null) {
                // The local publisher's own screen share stream is not locked onto the main view
                if (!velveRex.publisherController.isScreenSharing() || !velveRex.publisherController.getPublisherStreamId().equals(streamId)) {
                    velveRex.streamActivityTracker.lockMainView(streamId)
                }
            }
        }
    }

    /**
     * Runs on the UI thread because the tracker subscription posts through runOnUiThread. LOCK and
     * UPDATE_DOMINANT require a non-null streamId because of the !! operator.
     */
    private fun onMainParticipantEvent(event: MainParticipantEventArgs) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingParticipantsViewsFragment:onMainParticipantEvent action = ${event.action} streamId = ${event.streamId}"
        )
        when (event.action) {
            MainParticipantEventArgs.MainParticipantAction.LOCK_MAIN_VIEW -> {
                // The lock flag and icon are set before the locked stream is swapped into the main
                // view.
                setMainParticipantLocked(true)
                setDominantParticipant(event.streamId!!)
            }

            MainParticipantEventArgs.MainParticipantAction.UNLOCK_MAIN_VIEW -> {
                setMainParticipantLocked(false)
            }

            MainParticipantEventArgs.MainParticipantAction.UPDATE_DOMINANT -> {
                setDominantParticipant(event.streamId!!)
            }

            else -> {
                // no-op
            }
        }
    }

    private fun onParticipantJoined(streamId: String) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment:onParticipantJoined streamId = $streamId")
        addStreamOnUiThread(streamId, false)
    }

    /**
     * removeParticipant posts its work to the UI thread, and the refresh below runs on the calling
     * thread.
     */
    private fun onParticipantLeft(streamId: String) {
        removeParticipant(streamId)
        refreshVideoSubscriptions()
    }

    /**
     * The main view is refreshed when its id matches, and the strip otherwise. A null id can only
     * match a main view that has no id.
     */
    private fun onParticipantUpdated(streamId: String?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment:onParticipantUpdated streamId = $streamId")

        activity?.runOnUiThread {
            if (mainParticipant.streamId == streamId) {
                MeetingParticipantUtils.showParticipantDetails(streamId, mainParticipant)
            } else {
                streamId?.let { adapter.refreshParticipant(it) }
            }
        }
    }

    /**
     * Ignored while the publisher is screen sharing or when there is no meeting or controller. The
     * first call sets both flags and adds the publisher, and later calls only refresh it until
     * onPublisherRemoved clears publisherReady.
     */
    private fun onPublisherAdded(streamId: String?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment:onPublisherAdded")
        val velveRex = MeetingsHandler.currentMeetingLiveData.value
        velveRex?.publisherController?.let {
            if (it.isScreenSharing()) {
                return
            }
            if (publisherReady) {
                // If the publisher is already added, we just want to display the update
                onPublisherUpdated(streamId)
                return
            } else {
                publisherPending = true
                publisherReady = true
                addStreamOnUiThread(streamId, true)
            }
        }
    }

    private fun onPublisherRemoved(streamId: String) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment:onPublisherRemoved")
        publisherReady = false
        removeParticipant(streamId)
    }

    /**
     * Take a first OPTIMIZED status with publisherPending false: onPublisherAdded adds the tile
     * and sets the flag, then onPublisherUpdated refreshes it. Any later OPTIMIZED status only
     * refreshes.
     */
    private fun onPublisherStatusChanged(streamId: String, state: app.meeting.ConnectionState) {
        when (state) {
            app.meeting.ConnectionState.OPTIMIZED -> {
                if (!publisherPending) {
                    onPublisherAdded(streamId)
                }
                onPublisherUpdated(streamId)
            }

            app.meeting.ConnectionState.DISCONNECTED -> {
                onPublisherRemoved(streamId)
            }

            app.meeting.ConnectionState.CONNECTED -> {
                onPublisherAdded(streamId)
            }

            else -> {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment: publisher status changed to $state")
            }
        }
    }

    private fun onStreamIdChanged(oldStreamId: String?, newStreamId: String?) {
        // A changed stream id is carried over in both the main view and the strip, so later events
        // that use the new id still match. The publisher's first stream has no old id and a
        // destroyed one no new id: the strip holds ids only.
        if (mainParticipant.streamId == oldStreamId) {
            // Without this, later events that carry the new id would no longer match the main
            // view.
            mainParticipant.streamId = newStreamId
        }
        if (oldStreamId != null && newStreamId != null) adapter.replaceParticipant(oldStreamId, newStreamId)
        newStreamId?.let { adapter.refreshParticipant(it) }
    }

    /**
     * A screen-sharing publisher is not refreshed, and a meeting or controller that is null leaves
     * everything unchanged.
     */
    private fun onPublisherUpdated(publisherStreamId: String?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment:onPublisherUpdated streamId=$publisherStreamId")
        val velveRex = MeetingsHandler.currentMeetingLiveData.value
        velveRex?.publisherController?.let {
            if (!it.isScreenSharing()) {
                onParticipantUpdated(publisherStreamId)
            } else {
                return
            }
        }
    }

    /**
     * For example, scrolling from positions 0..2 to 1..3 refreshes subscriptions, while a partial
     * scroll that keeps 0..2 does not. Until the fragment is resumed the stored range is never
     * updated, so every check counts as a change.
     */
    private fun checkVisibleRangeChanged() {
        // Calculate the range of visible items
        val newLastVisible = layoutManager.findLastVisibleItemPosition()
        val newFirstVisible = layoutManager.findFirstVisibleItemPosition()

        // If the range has changed, update the streams
        if (newLastVisible != lastVisiblePosition || newFirstVisible != firstVisiblePosition) {
            refreshVideoSubscriptions()
        }
    }

    /**
     * The range is stored before subscribing so later scroll checks compare against what was just
     * subscribed. Both positions are -1 when the strip is empty. The main stream is subscribed
     * separately because it is not one of the strip's positions.
     */
    private fun refreshVideoSubscriptions() {
        if (!isResumed) {
            return
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment:refreshSubscribeToVideo")

        // Update the visible range
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

        val velveRex = MeetingsHandler.currentMeetingLiveData.value

        velveRex?.also {
            // Subscribe to the video of those streams inside the visible range of the RecyclerView
            adapter.refreshParticipantsSubscribeToVideo(firstVisiblePosition, lastVisiblePosition)

            // Then subscribe to the video of the main participant
            val streamId = mainParticipant.streamId
            if (streamId != null) {
                it.setSubscribeToVideo(true, streamId)
            }
        }
    }

    private fun observeViewModel(participantsRecyclerView: RecyclerView) {
        // Each emission of the meeting observes meetingState with the view lifecycle and adds the
        // stream subscriptions to disposablesHandler. The subscriptions read the meeting from
        // currentMeetingLiveData.value.
        MeetingsHandler.currentMeetingLiveData.observe(viewLifecycleOwner) { velveRex ->
            velveRex?.meetingState?.observe(viewLifecycleOwner) { state ->
                updateConnectionState(state, participantsRecyclerView)
            }

            // Each stream below is subscribed once per emission of currentMeetingLiveData, and each
            // disposable goes to disposablesHandler.
            MeetingsHandler.currentMeetingLiveData.value?.streamActivityTracker?.updates?.observeOn(SchedulerProvider.io())?.subscribe { e -> activity?.runOnUiThread { onMainParticipantEvent(e) } }
                ?.also {
                    disposablesHandler.addDisposable(it)
                }

            // onParticipantUpdated posts itself to the UI thread, so the subject may emit on any
            // thread.
            MeetingsHandler.currentMeetingLiveData.value?.streamRequestSubject?.subscribe { onParticipantUpdated(it.streamId) }?.also {
                disposablesHandler.addDisposable(it)
            }

            // A joined stream goes through addStreamOnUiThread, which places it in the main view
            // or the strip.
            MeetingsHandler.currentMeetingLiveData.value?.streamReceivedSubject?.subscribe { onParticipantJoined(it.streamId) }?.also {
                disposablesHandler.addDisposable(it)
            }

            MeetingsHandler.currentMeetingLiveData.value?.streamDroppedSubject?.subscribe { onParticipantLeft(it.streamId) }?.also {
                disposablesHandler.addDisposable(it)
            }

            // State events without a stream id are dropped.
            MeetingsHandler.currentMeetingLiveData.value?.publisherController?.stateEvents?.subscribe { e -> e.streamId?.let { onPublisherStatusChanged(it, e.state) } }?.also {
                disposablesHandler.addDisposable(it)
            }

            // Publisher events only refresh the existing tile or main view and never add one.
            MeetingsHandler.currentMeetingLiveData.value?.publisherController?.publisherEvents?.subscribe { onPublisherUpdated(it.streamId) }?.also {
                disposablesHandler.addDisposable(it)
            }

            // Id changes are applied directly, without a runOnUiThread hop.
            MeetingsHandler.currentMeetingLiveData.value?.publisherController?.streamEvents?.subscribe { onStreamIdChanged(it.oldStreamId, it.newStreamId) }?.also {
                disposablesHandler.addDisposable(it)
            }

            MeetingsHandler.currentMeetingLiveData.value?.publisherController?.stateEvents?.subscribe { e -> e.streamId?.let { onPublisherStatusChanged(it, e.state) } }?.also {
                disposablesHandler.addDisposable(it)
            }
        }
    }

    /**
     * If the main stream leaves, the view is unlocked and the adapter's first participant is
     * promoted. For example, with main "a" and strip [p, b], "a" leaving gives main p and strip
     * [b]. If the adapter reports no participants, mainParticipantShown turns false, so the next
     * added stream claims the main view. A stream that is not the main one only loses its tile.
     */
    private fun removeParticipant(streamId: String) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MeetingParticipantsViewsFragment:removeStreamId streamId = $streamId")
        activity?.runOnUiThread {
            // If the stream being removed happens to be the one for the visible participant view, then we have to
            // select a different stream to be visible and make sure that the participant view is populated.
            if (mainParticipantShown && mainParticipant.streamId == streamId) {

                // Unlock the main view before another participant takes it
                if (mainParticipantLocked) {
                    // The flag is cleared locally at once, and the tracker's UNLOCK event that
                    // follows sets it false again with no further effect.
                    setMainParticipantLocked(false)
                    val velveRex = MeetingsHandler.currentMeetingLiveData.value
                    velveRex?.streamActivityTracker?.unlockMainView()
                }

                var success = false
                try {
                    // Promote the most relevant participant to the Main Participant View
                    val mostRelevantStreamId = adapter.getFirstParticipantStreamId()

                    success = adapter.removeParticipant(mostRelevantStreamId)

                    // Even if removing the selected participant failed, put the main participant in the main participant view
                    MeetingParticipantUtils.showParticipantDetails(
                        mostRelevantStreamId,
                        mainParticipant
                    )
                } catch (e: NoParticipantsError) {
                    LoggerProvider.getLogger().logWarning(Logger2.LogCategory.ACTIVITIES, "Odd behavior - the main participant was removed while there are no other participants in the meeting")
                } catch (e: IllegalVelveRexValueException) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "Failed to remove participant with streamId=$streamId from main participant view because of error", e)
                }

                // The promoted stream is already shown, but if the adapter could not remove its
                // tile, the next added stream may replace it in the main view.
                if (!success) {
                    mainParticipantShown = false
                }
            } else {
                adapter.removeParticipant(streamId)
            }
        }
    }

    /**
     * Changes only the flag and the pin icon. Tracker calls stay with the callers.
     */
    private fun setMainParticipantLocked(locked: Boolean) {
        mainParticipantLocked = locked

        // We need to show a different lock icon if the stream is locked
        if (locked) {
            mainParticipant.lockViewLayout.setImageResource(R.drawable.active_meeting_main_participant_pin_on)
        } else {
            mainParticipant.lockViewLayout.setImageResource(R.drawable.active_meeting_main_participant_pin_off)
        }
    }

    /**
     * The main view must already have a stream id because of the !! operator. The adapter's
     * switchParticipants gets both ids, the main view shows the new stream, and the refresh
     * subscribes its video.
     */
    private fun setDominantParticipant(streamId: String) {
        adapter.switchParticipants(streamId, mainParticipant.streamId!!)
        MeetingParticipantUtils.showParticipantDetails(streamId, mainParticipant)
        refreshVideoSubscriptions()
    }

    /**
     * Called from onDestroyView.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Lock this users view onto the stream given
     * @param userStreamId The stream to display in the main view
     */
    override fun notify(userStreamId: String?) {
        // A null id is passed on to lockMainView unchanged. The view updates only when the
        // tracker's LOCK event comes back.
        val velveRex = MeetingsHandler.currentMeetingLiveData.value
        velveRex?.streamActivityTracker?.lockMainView(userStreamId)
    }

    /**
     * Emptied through clearViewCache in onDestroyView, so entries do not carry over to a recreated
     * view.
     */
    private val viewCache = mutableMapOf<Int, View>()
}
