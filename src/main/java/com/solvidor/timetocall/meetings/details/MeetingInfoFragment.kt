/*
 * Shows one meeting's start time, its duration and two participant lists, active and invited, from
 * a MeetingDetailsViewModel scoped to the host activity. It also routes long-click menu choices to
 * message, call, copy-number, add-contact and start-meeting actions. onCreate builds the helpers
 * through the private creator classes and starts observing the view model, and onCreateView binds
 * the views and adapters. The observer uses the fragment as its lifecycle owner, so LiveData only
 * delivers values once the fragment is started. By then onCreateView has set every view the
 * observer writes to.
 */
package com.solvidor.timetocall.meetings.details

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.OverridableReader
import app.contacts.actions.BaseContactActions
import app.contacts.actions.DefaultContactActions
import app.format.TimeFormatUtils
import app.launch.CallLauncher
import app.launch.MessageLauncher
import app.logging.Logger2
import app.logging.LoggerProvider
import app.meeting.conflict.MeetingHistoryWithParticipants
import app.meeting.conflict.MeetingParticipantUtils
import app.messaging.ConversationDestination
import analytics.StartCallReporter
import menu.ContactLongClickListener
import com.vocalocity.Administration.R
import com.vocalocity.Administration.R.id as ViewId
import com.solvidor.contacts.Reader
import com.solvidor.timetocall.contacts.editor.ContactEditorActivity
import com.solvidor.timetocall.ui.contacts.AddToExistingContactActivity
import contacts2.Contact
import contacts2.ContactType
import meetingdetails.MeetingDetailsViewModel

class MeetingInfoFragment : Fragment(), ContactLongClickListener.OptionSelectedListener {
    /**
     * Each creator builds one helper, and onCreate stores the result in a lateinit field. The call
     * and message launcher creators use read(). The reader and both contact-action creators use
     * readWithContext() with the host context.
     */
    private val callLauncherCreator: OverridableReader<CallLauncher> = CallLauncherCreator()
    private val messageLauncherCreator: OverridableReader<MessageLauncher> =
        MessageLauncherCreator()
    private val defaultContactActionsCreator: OverridableReader<BaseContactActions> =
        DefaultContactActionsCreator()
    private val companyContactActionsCreator: OverridableReader<DefaultContactActions> =
        CompanyContactActionsCreator()
    private val readerCreator: OverridableReader<Reader> = ReaderCreator()

    /**
     * Set in onCreate. Any use before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var messageLauncher: MessageLauncher
    private lateinit var callLauncher: CallLauncher
    private lateinit var viewModel: MeetingDetailsViewModel

    // Views
    private lateinit var numOfParticipantsView: TextView
    /**
     * The views and adapters below are assigned in onCreateView. The meeting time and duration
     * views are assigned there too.
     */
    private lateinit var participantsRecyclerView: RecyclerView
    private lateinit var numOfInvitedView: TextView
    private lateinit var invitedRecyclerView: RecyclerView
    private lateinit var activeParticipantsAdapter: MeetingParticipantAdapter
    private lateinit var invitedParticipantsAdapter: MeetingParticipantAdapter

    private lateinit var meetingTimeView: TextView
    private lateinit var meetingDurationView: TextView
    private lateinit var defaultContactActions: BaseContactActions

    private lateinit var companyContactActions: DefaultContactActions
    private lateinit var reader: Reader

    /**
     * When the fragment has no activity, for example after it is detached, the message is silently
     * skipped and only the debug log remains.
     */
    private fun sendMessageToNumber(phoneNumber: String) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:sendMessage() invoked with phoneNumber - $phoneNumber"
        )
        val activity = this.activity
        if (activity != null) {
            val destination = ConversationDestination(phoneNumber)
            messageLauncher.startMessageThread(destination, activity)
        }
    }

    private fun sendMessageToContact(contact: Contact) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:sendMessage() invoked with contact = $contact"
        )
        // The contact from the menu bundle is looked up again by contactHash, so the action
        // receives the reader's copy. The actions are still chosen by the type of the contact from
        // the bundle.
        val contactReloaded = reader.getContactByContactHash(contact.contactHash)
        getContactActions(contact).message(contactReloaded, null)
    }

    private fun startMeetingWithContact(contact: Contact) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:startMeeting() invoked with contact = $contact"
        )
        val contactReloaded = reader.getContactByContactHash(contact.contactHash)
        // The label "Meeting details" is passed as the second argument of meeting().
        getContactActions(contact).meeting(contactReloaded, "Meeting details")
    }

    private fun updateMeetingTime(history: MeetingHistoryWithParticipants) {
        // Nothing is updated if the meeting or its startTime is null, and the two views keep their
        // earlier text. The duration is built from the start time and the end time, and the end
        // time may be null.
        history.meeting?.startTime?.toLong()?.let { time ->
            val date = TimeFormatUtils.formatDate(time)
            val timeStr = TimeFormatUtils.formatTime(time, requireContext())
            meetingTimeView.text =
                getString(R.string.contact_details_last_call_card_date, date, timeStr)
            meetingDurationView.text =
                MeetingParticipantUtils.formatMeetingDuration(time, history.meeting?.endTime)
        }
    }

    /**
     * Company directory contacts use the DefaultContactActions instance. Every other contact type
     * uses the BaseContactActions instance.
     */
    private fun getContactActions(contact: Contact): BaseContactActions =
        if (contact.contactType == ContactType.COMPANY_DIRECTORY_CONTACT) {
            companyContactActions
        } else {
            defaultContactActions
        }

    private fun updateParticipants(meetingHistory: MeetingHistoryWithParticipants) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:updateParticipants() invoked with meetingHistory = $meetingHistory"
        )
        // Any count above zero fills in the meeting_info_num_of_participants format and shows both
        // the label and the list.
        val activeParticipants = meetingHistory.activeParticipants.size

        // The label and list are hidden when there are no active participants and shown again
        // when a later update has some.
        if (activeParticipants == 0) {
            numOfParticipantsView.visibility = View.GONE
            participantsRecyclerView.visibility = View.GONE
        } else {
            val participantsFormat =
                resources.getString(R.string.meeting_info_num_of_participants)
            val formattedParticipants = String.format(participantsFormat, activeParticipants)
            numOfParticipantsView.text = formattedParticipants
            numOfParticipantsView.visibility = View.VISIBLE
            participantsRecyclerView.visibility = View.VISIBLE
        }

        // The invited count is the total minus the active ones. With 5 participants and 3 active,
        // the label shows 2 and the invited list is visible. With 3 of 3 active, the label and
        // list are hidden.
        if ((activeParticipants == meetingHistory.participants.size)) {
            numOfInvitedView.visibility = View.GONE
            invitedRecyclerView.visibility = View.GONE
        } else {
            val invitedFormat = resources.getString(R.string.meeting_info_num_of_invited)
            val formattedInvited = String.format(
                invitedFormat,
                (meetingHistory.participants.size - activeParticipants)
            )
            numOfInvitedView.text = formattedInvited
            numOfInvitedView.visibility = View.VISIBLE
            invitedRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun makeCallToNumber(phoneNumber: String) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:makeCall() invoked with phoneNumber - $phoneNumber"
        )
        val activity = this.activity
        if (activity != null) {
            // The phone number is passed with an empty string and two null arguments. When
            // executeCall returns a dialog, the fragment shows it.
            val dialog = callLauncher.executeCall(activity, phoneNumber, "", null, null)
            if (dialog != null) {
                // commitAllowingStateLoss lets the dialog be added even after the state has been
                // saved, where a plain commit would throw.
                parentFragmentManager.beginTransaction()
                    .add(dialog, "company_contact_actions_no_internet_for_torsarix_call")
                    .commitAllowingStateLoss()
            }
            // The start is reported whether or not a dialog came back, but only when an activity
            // was present.
            StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.MEETING_INFO)
        }
    }

    private fun makeCallToContact(contact: Contact) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:makeCall() invoked with contact = $contact"
        )
        // The reloaded contact also chooses the action set here. sendMessageToContact and
        // startMeetingWithContact choose it from the bundle's copy instead.
        val contactWithData: Contact = reader.getContactByContactHash(contact.contactHash)
        getContactActions(contactWithData).call(contactWithData, null)
        StartCallReporter.reportStartCall(StartCallReporter.StartCallSource.MEETING_INFO)
    }

    private fun copyNumber(number: String) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:copyNumber() invoked with number - $number"
        )
        // A Context is enough for clipboard access and the label string, so the Context is used
        // rather than the Activity.
        val activity = this.context
        if (activity != null) {
            val clipboard =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(
                ClipData.newPlainText(
                    activity.getString(R.string.call_cell_long_click_copy_number_clip_number),
                    number
                )
            )
        }
    }

    private fun observeViewModel() {
        // Each call registers a new observer. LiveData hands the latest value to a newly active
        // observer, so a call after a result redraws the screen from the current meeting.
        viewModel.getMeeting().observe(this) { meetingHistory ->
            meetingHistory?.let {
                updateMeetingTime(it)
                updateParticipants(
                    meetingHistory = it
                )

                // Both adapters get the same history object. They differ only in the ListType
                // passed when they were built.
                activeParticipantsAdapter.updateData(meetingHistory)
                invitedParticipantsAdapter.updateData(meetingHistory)
            }
        }
    }

    /**
     * The mapping is 0 message contact, 1 message number, 2 call contact, 3 call number, 4 copy
     * number, 5 new contact, 6 add to existing contact and 8 start meeting. Code 7 and any other
     * value fall to the throwing branch.
     */
    override fun onOptionSelected(requestCode: Int, data: Bundle) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:onCellLongClicked() invoked with requestCode = $requestCode data = $data"
        )
        // Request codes identify the option picked from the long-click menu
        when (requestCode) {
            0 -> {
                // The cast throws if "contact_obj_key" is missing or holds another type. The phone
                // number branches work the same way with "phone_number_key".
                val contact = data.getSerializable("contact_obj_key") as Contact
                sendMessageToContact(
                    contact = contact
                )
            }

            1 -> {
                val phoneNumber =
                    data.getSerializable("phone_number_key") as String
                sendMessageToNumber(
                    phoneNumber = phoneNumber
                )
            }

            2 -> {
                val contact = data.getSerializable("contact_obj_key") as Contact
                makeCallToContact(
                    contact = contact
                )
            }

            3 -> {
                val phoneNumber =
                    data.getSerializable("phone_number_key") as String
                makeCallToNumber(
                    phoneNumber = phoneNumber
                )
            }

            4 -> {
                val phoneNumber =
                    data.getSerializable("phone_number_key") as String
                copyNumber(
                    number = phoneNumber
                )
            }

            5 -> {
                val activity = this.activity
                // show new contact editor
                if (activity != null) {
                    val phoneNumber =
                        data.getSerializable("phone_number_key") as String
                    // The request code 7 is passed on to the contact editor when it is started.
                    ContactEditorActivity.startForResultAtAddMode(activity, phoneNumber, 7)
                }
            }

            6 -> {
                val activity = this.activity
                // show contact selection view
                if (activity != null) {
                    val phoneNumber =
                        data.getSerializable("phone_number_key") as String
                    // The same request code 7 is passed on to the contact picker when it is
                    // started.
                    AddToExistingContactActivity.startForResult(activity, phoneNumber, 7)
                }
            }

            8 -> {
                val contact = data.getSerializable("contact_obj_key") as Contact
                startMeetingWithContact(
                    contact = contact
                )
            }

            else -> throw RuntimeException("MeetingInfoFragment:onCellLongClicked() Case not handled!")
        }
    }


    /**
     * The view model is re-observed only for result codes 2 or 3. Any other result leaves the
     * screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.ACTIVITIES,
            "MeetingInfoFragment:onActivityResult() invoked with requestCode = $requestCode resultCode = $resultCode data = $data"
        )
        if (2 == resultCode ||
            3 == resultCode
        ) {
            observeViewModel()
        }
    }

    /**
     * requireContext throws if the fragment is not attached. Both contact-action creators cast
     * that context to AppCompatActivity, so the host activity must be one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reader =
            readerCreator.readWithContext(
                requireContext()
            )
        defaultContactActions =
            defaultContactActionsCreator.readWithContext(
                requireContext()
            )
        companyContactActions =
            companyContactActionsCreator.readWithContext(
                requireContext()
            )
        messageLauncher = messageLauncherCreator.read()
        callLauncher = callLauncherCreator.read()
        // The guard fetches the view model only once per fragment instance. Because it is scoped
        // to the activity, other users of the same activity's provider get the same instance.
        if (!this::viewModel.isInitialized) {
            // With no activity there is no scope for the view model, so the method throws.
            this.activity?.let {
                viewModel = ViewModelProvider(it)
                    .get(MeetingDetailsViewModel::class.java)
            } ?: throw Exception("MeetingInfoFragment: Invalid Activity while getting view model")
        }
        // Observing starts before the views exist. The lifecycle-bound observer only runs after
        // onCreateView has assigned them.
        observeViewModel()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_meeting_info, container, false)

        numOfParticipantsView = view.findViewById(ViewId.number_of_participants_label)
        participantsRecyclerView = view.findViewById(ViewId.participants_list_recycler_view)
        numOfInvitedView = view.findViewById(ViewId.number_of_invited_label)
        invitedRecyclerView = view.findViewById(ViewId.invited_list_recycler_view)

        meetingTimeView = view.findViewById(ViewId.meeting_info_cell_meeting_time)
        meetingDurationView = view.findViewById(ViewId.meeting_info_cell_duration)

        // The second argument is this fragment, which implements
        // ContactLongClickListener.OptionSelectedListener.
        activeParticipantsAdapter =
            MeetingParticipantAdapter(
                MeetingParticipantAdapter.ListType.ACTIVE,
                this
            )
        invitedParticipantsAdapter =
            MeetingParticipantAdapter(
                MeetingParticipantAdapter.ListType.INVITED,
                this
            )

        // Both lists have vertical scrolling disabled
        participantsRecyclerView.layoutManager =
            object : LinearLayoutManager(context) {
                // Returning false here is what turns off vertical scrolling for the active
                // participants list.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

        invitedRecyclerView.layoutManager =
            object : LinearLayoutManager(context) {
                // The invited list gets the same override, so it does not scroll vertically
                // either.
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

        // Each list is paired with the adapter built for its ListType. Swapping them would show
        // active participants under the invited label and the other way round.
        participantsRecyclerView.adapter = activeParticipantsAdapter
        invitedRecyclerView.adapter = invitedParticipantsAdapter

        return view
    }

    /**
     * Nothing is released here. The view fields keep pointing at the old views until onCreateView
     * assigns them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds a new MessageLauncher on every read(). Only onCreate calls it, and only once per
     * fragment instance.
     */
    private class MessageLauncherCreator : OverridableReader<MessageLauncher>() {
        override fun read(): MessageLauncher {
            return MessageLauncher()
        }
    }

    private class ReaderCreator :
        OverridableReader<Reader>() {
        override fun readWithContext(
            context: Context
        ): Reader {
            // The reader is built from whatever context it is given. Here that is the fragment's
            // host context.
            return Reader(context)
        }
    }

    private class DefaultContactActionsCreator :
        OverridableReader<BaseContactActions>() {
        override fun readWithContext(
            activity: Context
        ): BaseContactActions {
            // The cast throws ClassCastException if the context is not an AppCompatActivity.
            return BaseContactActions(
                activity as AppCompatActivity
            )
        }
    }

    private class CompanyContactActionsCreator :
        OverridableReader<DefaultContactActions>() {
        override fun readWithContext(
            activity: Context
        ): DefaultContactActions {
            // This creator needs the same AppCompatActivity host as the default-actions creator,
            // and the same cast fails otherwise.
            return DefaultContactActions(
                activity as AppCompatActivity
            )
        }
    }

    private class CallLauncherCreator :
        OverridableReader<CallLauncher>() {
        override fun read(): CallLauncher {
            // Like the message creator, this one builds a fresh CallLauncher on each read().
            return CallLauncher()
        }
    }
}
