/*
 * Shows the host a prompt about who is waiting in the waiting room and lets them admit one person,
 * deny one person, admit everyone, or open the room view. The first room-state emission for a view
 * starts observation of the meeting's view model. Its participant list then redraws the prompt,
 * and its action and update streams switch the buttons on and off. Each button click either goes
 * to the view model for the selected participant or for everyone, or goes to the host, and is then
 * tracked with Analytics.
 */
package com.solvidor.timetocall.meetings.active.waitingRoom

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import session.MeetingHolder
import com.vocalocity.Administration.R
import com.solvidor.meetings.network.responses.WaitingRoomWaitingParticipant
import com.solvidor.timetocall.utils.RxJavaDisposablesHandler
import utils.CollectionUtils
import events.WaitingRoomOwnerModalFragmentEvents
import repository.WaitingRoomRepository
import roomstate.RoomStateEvent
import analytics.Analytics
import waitingroom.JoinStatus
import waitingroom.WaitingRoomAction
import waitingroom.WaitingRoomViewModel

/**
 * Call Owner modal communications
 */
class WaitingRoomOwnerModalFragment : Fragment() {
    /**
     * Set in onAttach from the host context; openRoom calls viewRoom on it.
     */
    private lateinit var events: WaitingRoomOwnerModalFragmentEvents

    // Always one participant waiting, unless there are multiple waiting
    // If there is only one participant waiting, it will be the selected
    // one for the approve and deny actions.
    private lateinit var textHeader: TextView
    private lateinit var approveButton: Button
    private lateinit var approveAllButton: Button
    private lateinit var denyButton: Button
    private lateinit var viewRoomButton: Button
    /**
     * Set only when exactly one participant waits and null otherwise, so approve and deny then
     * send no request.
     */
    private var selectedParticipant: WaitingRoomWaitingParticipant? = null
    /**
     * Makes sure the view model is observed once per view; onDestroyView resets it so a recreated
     * view registers again.
     */
    private var viewModelObserved = false
    /**
     * Built per view from the view lifecycle, so the Rx subscriptions added in observeViewModel
     * end with that view.
     */
    private lateinit var disposablesHandler: RxJavaDisposablesHandler

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here makes a host without the events interface fail at attach time rather than
        // on a later click.
        if (context !is WaitingRoomOwnerModalFragmentEvents) {
            throw ClassCastException("$activity must implement WaitingRoomOwnerModalFragmentEvents")
        }
        events = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.active_meeting_waiting_room_owner_modal,
            container,
            false
        )

        textHeader = view.findViewById(R.id.active_meeting_waiting_room_owner_modal_header)
        approveButton = view.findViewById(R.id.active_meeting_waiting_room_owner_modal_approve_button)
        approveAllButton = view.findViewById(R.id.active_meeting_waiting_room_owner_modal_approve_all_button)
        denyButton = view.findViewById(R.id.active_meeting_waiting_room_owner_modal_deny_button)
        viewRoomButton = view.findViewById(R.id.active_meeting_waiting_room_owner_modal_view_room_button)

        // Actions
        approveButton.setOnClickListener { onApproveClicked(it) }
        approveAllButton.setOnClickListener { onApproveAllClicked(it) }
        denyButton.setOnClickListener { onDenyClicked(it) }
        viewRoomButton.setOnClickListener { onViewRoomClicked(it) }

        // Must exist before the observers below run, since observeViewModel adds its disposables
        // to it.
        disposablesHandler = RxJavaDisposablesHandler(viewLifecycleOwner.lifecycle)

        // Waiting room participants
        WaitingRoomRepository.roomState().observe(viewLifecycleOwner) { state ->
            observeWaitingRoomState(state)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModelObserved = false
    }

    /**
     * The state value is not read; its first emission per view only triggers observing the view
     * model.
     */
    private fun observeWaitingRoomState(state: RoomStateEvent) {
        if (viewModelObserved) {
            return
        }
        viewModelObserved = true
        MeetingHolder.viewModel().observe(
            viewLifecycleOwner,
            { viewModel -> observeViewModel(viewModel) }
        )
    }

    /**
     * A null view model registers nothing. Each new emission of the view model subscribes again
     * and adds more disposables to the same handler.
     */
    private fun observeViewModel(viewModel: WaitingRoomViewModel?) {
        // Action results arrive after a request is sent; update results arrive when a
        // participant's status changes. Both subscriptions end with the view.
        viewModel?.actionResults()?.subscribe { result ->
            handleRequestResult(result)
        }?.also { disposablesHandler.addDisposable(it) }

        viewModel?.updateResults()?.subscribe { result ->
            handleUpdateResult(result)
        }?.also { disposablesHandler.addDisposable(it) }

        viewModel?.waitingParticipants()?.observe(
            viewLifecycleOwner,
            { waitingParticipants -> onParticipantsChanged(waitingParticipants) }
        )
    }

    /**
     * Failed requests leave the buttons as they are. For admit and deny only the first entry of
     * participants is compared with the selection.
     */
    private fun handleRequestResult(result: WaitingRoomViewModel.ActionResult) {
        val action = result.action()
        val error = result.hasError()
        val participants = result.participants()

        if (error) {
            return
        }

        // Since setActionsEnabled disables on true, passing false here switches the buttons back
        // on once the request result arrives.
        when (action) {
            WaitingRoomAction.ADMIT_ALL_PARTICIPANTS -> setActionsEnabled(false)
            WaitingRoomAction.ADMIT_PARTICIPANT -> updateParticipantState(participants?.get(0)?.participantId, false)
            WaitingRoomAction.DENY_PARTICIPANT -> updateParticipantState(participants?.get(0)?.participantId, false)
            else -> {
            }
        }
    }

    private fun handleUpdateResult(result: WaitingRoomViewModel.UpdateResult) {
        val action = result.action()
        val participant = result.participant()

        // Here true switches the buttons off. After an admit-all update all three go off; after an
        // admit or deny update they go off only when it concerns the selected participant.
        when (action) {
            WaitingRoomAction.ADMIT_ALL_PARTICIPANTS -> setActionsEnabled(true)
            WaitingRoomAction.ADMIT_PARTICIPANT -> updateParticipantState(participant?.participantId, true)
            WaitingRoomAction.DENY_PARTICIPANT -> updateParticipantState(participant?.participantId, true)
            else -> {
            }
        }
    }

    private fun onParticipantsChanged(waitingParticipants: List<WaitingRoomWaitingParticipant>) {
        showParticipants(waitingParticipants)
    }

    private fun onApproveClicked(view: View) {
        approveSelected()
    }

    private fun onApproveAllClicked(view: View) {
        approveAll()
    }

    private fun onDenyClicked(view: View) {
        deny()
    }

    private fun onViewRoomClicked(view: View) {
        openRoom()
    }

    /**
     * With no selected participant or no current view model no request goes out, but the click is
     * still tracked.
     */
    private fun approveSelected() {
        selectedParticipant?.participantId?.let {
            MeetingHolder.viewModel().value?.updateParticipantStatus(
                it,
                JoinStatus.ADMITTED
            )
        }

        Analytics.track(
            "Approve",
            "Owner modal"
        )
    }

    /**
     * The outcome returns through the view model's action and update streams, which toggle the
     * buttons.
     */
    private fun approveAll() {
        MeetingHolder.viewModel().value?.approveAll()

        Analytics.track(
            "Approve all",
            "Owner modal"
        )
    }

    /**
     * Same flow as approveSelected, with DENIED: nothing is sent without a selection, yet the
     * click is tracked.
     */
    private fun deny() {
        selectedParticipant?.participantId?.let {
            MeetingHolder.viewModel().value?.updateParticipantStatus(
                it,
                JoinStatus.DENIED
            )
        }

        Analytics.track(
            "Deny",
            "Owner modal"
        )
    }

    /**
     * The flag is applied negated: true disables all three buttons and greys the deny text, false
     * enables them with black deny text. Without an attached context only the enabled states
     * change.
     */
    private fun setActionsEnabled(enabled: Boolean) {
        approveButton.isEnabled = !enabled
        denyButton.isEnabled = !enabled
        approveAllButton.isEnabled = !enabled

        context?.let {
            val denyTextColor = if (enabled) R.color.warm_grey else R.color.black_text
            denyButton.setTextColor(ContextCompat.getColor(it, denyTextColor))
        }
    }

    /**
     * The ids are compared with ==, so a null id matches when nobody is selected. For example,
     * with two people waiting (selection null) and a result that has no participant, the buttons
     * still toggle.
     */
    private fun updateParticipantState(participantId: String?, enable: Boolean) {
        if (participantId == selectedParticipant?.participantId) {
            setActionsEnabled(enable)
        }
    }

    /**
     * Navigation is left to the host activity through the events interface.
     */
    private fun openRoom() {
        events.viewRoom()

        Analytics.track(
            "View room",
            "Owner modal"
        )
    }

    private fun showParticipants(waitingParticipants: List<WaitingRoomWaitingParticipant>) {
        // An empty list keeps the previous header, button visibility and selection.
        if (waitingParticipants.isEmpty()) {
            return
        }

        // The first participant's name is used in both the single and the multiple layout.
        val singleName = CollectionUtils.firstOf(waitingParticipants).displayName

        if (waitingParticipants.size == 1) {
            selectedParticipant = CollectionUtils.firstOf(waitingParticipants)
            textHeader.text = String.format(
                getString(R.string.active_meeting_waiting_room_owner_modal_single_waiting_participant),
                singleName
            )
            approveButton.visibility = View.VISIBLE
            denyButton.visibility = View.VISIBLE
            approveAllButton.visibility = View.GONE
            viewRoomButton.visibility = View.GONE
        } else {
            selectedParticipant = null
            // For example, with three waiting the header shows the first name and the count 2.
            textHeader.text = String.format(
                getString(R.string.active_meeting_waiting_room_owner_modal_multiple_waiting_participants),
                singleName,
                waitingParticipants.size - 1 // Substract the one that is displayed
            )
            approveButton.visibility = View.GONE
            denyButton.visibility = View.GONE
            approveAllButton.visibility = View.VISIBLE
            viewRoomButton.visibility = View.VISIBLE
        }

        // Passing false enables the visible buttons each time the list redraws.
        setActionsEnabled(false)
    }
}
