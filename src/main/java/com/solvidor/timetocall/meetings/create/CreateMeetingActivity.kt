/*
 * Lets the user pick company contacts for a new meeting and starts it, building on
 * BrowseContactsBaseActivity for search, tags and selection. onCreate() sets the contact filter
 * and any preselected contacts before the base setup runs, then fills in a default meeting name
 * and wires the start button. Each selection change reruns updateOkButton(), which swaps the
 * button icon at the maxContacts limit. Pressing the button sends the selected contacts' hashes
 * and an analytics source to StartMeetingHandler and closes the screen once the start completes.
 */
package com.solvidor.timetocall.meetings.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import app.chat.OverridableLoader
import app.common.NoOpSubscriber
import app.contacts.actions.ContactEntry
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.meetings.start.StartMeetingHandler

import com.vocalocity.Administration.R
import com.solvidor.timetocall.activities.BrowseContactsBaseActivity
import com.solvidor.timetocall.ui.OverlayBase

import contacts.fragments.ContactsListFragment.DisplayedContacts
import contacts2.Contact

import meetings.MeetingsHandler
import meetings.MeetingsHandler2

import java.util.ArrayList
import java.util.EnumSet
import java.util.HashSet

class CreateMeetingActivity : BrowseContactsBaseActivity(), OverlayBase.OverlayListener {

    /**
     * The handler is resolved through a loader whose load() returns the MeetingsHandler object.
     * onCreate() calls it only when the name field is empty.
     */
    private val meetingsHandlerLoader: OverridableLoader<MeetingsHandler2> =
        object : OverridableLoader<MeetingsHandler2>() {
            override fun load(): MeetingsHandler2 = MeetingsHandler
        }

    private lateinit var meetingName: TextView
    private lateinit var okButton: ImageView

    /**
     * Runs from onCreate() and after each selection change. With maxContacts at 50, 49 selected
     * shows the normal start icon. 50 or more shows the disabled icon and calls onLimitReached()
     * again on every run.
     */
    private fun updateOkButton() {
        if (contactsAdapter.getSelectedContacts().size >= maxContacts) {
            onLimitReached()
            okButton.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_start_button_disabled,
                    null
                )
            )
        } else {
            okButton.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_start_button,
                    null
                )
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_create_meeting

    private fun createMeetingPressed() {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES,
            "CreateMeetingActivity:createMeetingPressed() contacts.size()=" +
                contactsAdapter.getSelectedCount()
        )
        // This uses the same threshold as updateOkButton(). At 50 selected contacts only the limit
        // handling runs, so a started meeting carries at most 49 contacts.
        if (contactsAdapter.getSelectedContacts().size >= maxContacts) {
            LoggerProvider.getLogger().logDebugMessage(
                LogCategory.ACTIVITIES,
                "CreateMeetingActivity:createMeetingPressed() capacity reached"
            )
            onLimitReached()
            return
        }
        val selectedContacts = contactsAdapter.getSelectedContacts()
        val extensions: MutableList<String> = ArrayList()
        for (selectedContact in selectedContacts) {
            extensions.add(selectedContact.contactHash)
        }
        // If the extra is missing, or start() stored it as null, the source falls back to "New
        // Button".
        var source: String? = null

        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("extra_analytics_source")) {
                source = intent.getStringExtra("extra_analytics_source")
            }
        }
        if (source == null) {
            source = "New Button"
        }
        val startMeetingHandler = StartMeetingHandler(this, extensions, source)
        // Only onComplete is overridden, so finish() runs only when the start completes.
        startMeetingHandler.startMeeting()
            .subscribe(object : NoOpSubscriber<Void?>() {
                override fun onComplete() {
                    finish()
                }
            })
    }

    /**
     * Assigns the view fields the base class works with, plus this screen's name field and start
     * button. maxContacts is fixed at 50 here.
     */
    override fun initViews() {
        backButton = findViewById(R.id.activity_create_meeting_back_button)

        okButton = findViewById(R.id.activity_create_meeting_start_button)
        tagLayout =
            findViewById(R.id.activity_create_meeting_contacts_flag_flow)
        searchContainer =
            findViewById(R.id.contacts_search_container_contacts_recycler)
        searchEditText = findViewById(
            R.id.contacts_search_container_search_for_contacts
        )
        searchBox = findViewById(R.id.contacts_search_container_layout)
        placeholderText = findViewById(R.id.activity_create_meeting_forward_tags_view)
        listContainer = findViewById(R.id.contacts_search_container_frag_recycler)
        showAllButton =
            findViewById(R.id.contacts_search_container_show_all_contacts_layout)
        meetingName = findViewById(R.id.activity_create_meeting_meeting_name)

        capacityReachedPluralResId =
            R.plurals.strings_activity_create_meeting_capacity_reached
        maxContacts = 50
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The filter and preselected contacts are set before super.onCreate(), so they are in
        // place when the base setup runs. The extra is cast unchecked to HashSet<Contact?>, the
        // type start() puts in.
        displayedContactsSet = EnumSet.of<DisplayedContacts>(
            DisplayedContacts.COMPANY
        )

        val serializableExtra = intent.getSerializableExtra(selectedContactsExtra)
        if (serializableExtra != null) {
            selectedContacts = serializableExtra as HashSet<Contact?>
        }
        super.onCreate(savedInstanceState)

        // meetingName and okButton are lateinit and assigned only in initViews(), so this code
        // depends on super.onCreate() having called it. Text that is already present is kept.
        // Otherwise the room's display name is used, or null text when there is no room.
        if (meetingName.text.isEmpty()) {
            val meetingsHandler = meetingsHandlerLoader.load()
            val name = if (meetingsHandler.getMyRoom() != null) meetingsHandler.getMyRoom()!!.displayName else null
            meetingName.text = name
        }
        okButton.setOnClickListener { createMeetingPressed() }
        okButton.visibility = View.VISIBLE
        setMessagingSupported(false)
        updateOkButton()
    }

    /**
     * The base class applies the change first, so the count updateOkButton() reads already
     * includes it.
     */
    override fun updateSelection(conversationSelectableData: ContactEntry, isChecked: Boolean, position: Int) {
        super.updateSelection(conversationSelectableData, isChecked, position)

        updateOkButton()
    }

    override fun isGroupMessagingEnabled(): Boolean {
        return false
    }

    companion object {
        private val selectedContactsExtra = "extra_selected_contacts"

        val selectedContactsExtraKey: String
            get() = selectedContactsExtra

        @JvmStatic
        fun start(context: Context, selectedContacts: HashSet<Contact?>?, source: String?) {
            val intent = Intent(context, CreateMeetingActivity::class.java)
            if (selectedContacts != null) {
                intent.putExtra(selectedContactsExtraKey, selectedContacts)
            }
            intent.putExtra("extra_analytics_source", source)
            context.startActivity(intent)
        }
    }

    override fun getMaxTagsVisible(): Int {
        return 8
    }
}
