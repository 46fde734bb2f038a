/*
 * Feeds a RecyclerView with the participants of one meeting, showing either the active list or the
 * merged list depending on the ListType fixed at construction. updateData stores a
 * MeetingHistoryWithParticipants and redraws all rows. getItemCount and getParticipant choose the
 * same list, so positions line up. Each bind fills the name, role detail and avatar, clears the
 * old click handlers, and then installs new ones unless the row is the current user. The fragment
 * is held weakly, so any step that needs it or its context stops quietly once it is gone.
 */
package com.solvidor.timetocall.meetings.details

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.ContactsUtils
import app.meeting.conflict.MeetingHistoryParticipant
import app.meeting.conflict.MeetingHistoryWithParticipants
import menu.ActionItem
import menu.ContactLongClickListener
import com.vocalocity.Administration.R
import com.solvidor.infrastructure.i18n.PhoneUtils
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity
import java.lang.ref.WeakReference
import meetingdetails.ContactViewHolder

class MeetingParticipantAdapter(
    private val listType: ListType,
    infoFragment: MeetingInfoFragment
) : RecyclerView.Adapter<ContactViewHolder>() {

    enum class ListType {ACTIVE, INVITED}

    /**
     * Held weakly so the adapter does not keep the fragment alive. Each use calls get() and backs
     * off on null.
     */
    private val fragmentRef = WeakReference(infoFragment)

    /**
     * Null until updateData is first called. getItemCount returns 0 while it is null, so
     * RecyclerView never asks for a row and the non-null assertion in getParticipant is not
     * reached.
     */
    private var meetingsData: MeetingHistoryWithParticipants? = null

    /**
     * Must choose the same list as getItemCount, or a position could run past the end of the list.
     * INVITED reads mergedParticipants.
     */
    private fun getParticipant(position: Int): MeetingHistoryParticipant {
        val data = meetingsData!!

        return if (listType == ListType.ACTIVE) {
            data.activeParticipants[position]
        } else {
            data.mergedParticipants[position]
        }
    }

    private fun bindContactClick(view: View, item: MeetingHistoryParticipant) {
        val fragment = fragmentRef.get() ?: return
        val context = fragment.context ?: return

        // Participants with no contact get no click handler, so the listener cleared in
        // onBindViewHolder stays cleared.
        if (item.contact == null) return

        view.setOnClickListener { v ->
            openContactDetails(context, item, v)
        }
    }

    private fun openContactDetails(context: Context, participant: MeetingHistoryParticipant, v: View) {
        ContactDetailsActivity.startWithContactAndSource(
            context, participant.contact, "Meeting Info Tab")
    }

    /**
     * Builds the long-press menu, where params is keyed by ActionItem id so each action finds its
     * Bundle. A known contact gets message, then call and, for company contacts, meeting, unless
     * the contact is blocked. A plain number gets copy, message, call and two add-contact actions,
     * with ids 1 and 3 instead of the contact versions' 0 and 2.
     */
    private fun bindLongClickMenu(view: View, item: MeetingHistoryParticipant) {
        val fragment = fragmentRef.get() ?: return
        val items: MutableList<ActionItem> = mutableListOf()
        val params = SparseArray<Bundle>()

        val contact = item.contact
        if (contact != null) {
            items.add(ActionItem(R.drawable.ic_icn_chat,
                R.string.contacts_long_click_message,
                0))

            // A blocked contact keeps only the message action, id 0.
            if (!contact.isBlocked) {
                items.add(ActionItem(
                    R.drawable.icn_phone_black,
                    R.string.contacts_long_click_call,
                    2))

                if (ContactsUtils.isCompanyContact(contact)) {
                    items.add(ActionItem(R.drawable.icn_meeting_call,
                        R.string.contacts_long_click_meeting,
                        8))
                }
            }

            // Each action gets its own Bundle holding the same contact under contact_obj_key.
            for (item in items) {
                val bundle = Bundle()
                bundle.putSerializable("contact_obj_key", contact)
                params.put(item.id, bundle)
            }

        } else { // not a contact
            // Without a display name, or when it cannot be formatted as E.164, no menu is built
            // and the long-click stays cleared. The formatted number only acts as a gate; the raw
            // displayName goes into the bundles.
            val phoneNumber = item.displayName ?: return
            ContactsUtils.getFormattedNumber(
                fragment.requireContext(), phoneNumber, PhoneUtils.PhoneNumberFormat.E164) ?: return

            items.add(ActionItem(
                R.drawable.ic_copy,
                R.string.call_cell_long_click_copy_number,
                4))

            items.add(ActionItem(R.drawable.ic_icn_chat, R.string.contacts_long_click_message, 1))
            items.add(ActionItem(R.drawable.icn_phone_black, R.string.contacts_long_click_call, 3))
            items.add(ActionItem(
                R.drawable.ic_icn_add_user_black,
                R.string.call_cell_dialog_add_contact,
                5))
            items.add(ActionItem(
                R.drawable.ic_icn_add_user_existing,
                R.string.call_cell_dialog_add_existing_contact,
                6))

            for (item in items) {
                val bundle = Bundle()
                bundle.putString("phone_number_key", phoneNumber)
                params.put(item.id, bundle)
            }
        }

        if (params.size() > 0) {
            view.setOnLongClickListener(ContactLongClickListener(
                items, params, fragment))
        }
    }
    /**
     * Visibility is set before the context check, so it is correct even when the fragment is gone.
     * Example: an owner who is also audio-only shows the detail view with the combined
     * owner-and-audio-only string.
     */
    private fun bindParticipant(participant: MeetingHistoryParticipant, holder: ContactViewHolder) {
        holder.detailView.visibility =
            if (participant.isOwner || participant.isAudioOnly) View.VISIBLE else View.GONE

        val context = fragmentRef.get()?.context
        if (context != null) {
            // For the current user, the formatted name is placed into the "you" template through
            // String.format.
            holder.nameView.text = if (participant.isMe) {
                val template = context.getString(R.string.meeting_info_name_you)
                template.format(participant.formatDisplayName(context))
            } else {
                participant.formatDisplayName(context)
            }

            if (participant.isOwner && participant.isAudioOnly) {
                holder.detailView.text = context.getString(
                    R.string.meeting_info_owner_and_audio_only_extra)

            } else if (participant.isOwner) {
                holder.detailView.text = context.getString(R.string.meeting_info_owner_extra)

            } else if (participant.isAudioOnly) {
                holder.detailView.text = context.getString(R.string.meeting_info_audio_only_extra)
            }
        }

        // The avatar is set even without a context, and the participant's contact is passed
        // through unchecked.
        holder.avatarView.setContact(participant.contact)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val fragment = fragmentRef.get()
        val inflater = LayoutInflater.from(fragment?.context)
        val view = inflater.inflate(R.layout.contact_meeting_info_list_cell, parent, false)
        return ContactViewHolder(view)
    }

    override fun getItemCount(): Int {
        val data = meetingsData ?: return 0

        return if (listType == ListType.ACTIVE) {
            data.activeParticipants.size
        } else {
            data.mergedParticipants.size
        }
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val item = getParticipant(position)

        bindParticipant(item, holder)

        // Recycled views keep their old listeners, so both are cleared first. Without this, a row
        // for the current user or a non-contact could inherit handlers from a previous row.
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnLongClickListener(null)
        // The current user's row gets no click or long-click actions.
        if (item.isMe) return

        bindLongClickMenu(holder.itemView, item)

        bindContactClick(holder.itemView, item)
    }

    /**
     * Replaces the whole data set and rebinds every row without diffing.
     */
    fun updateData(meetingWithParticipant: MeetingHistoryWithParticipants) {
        meetingsData = meetingWithParticipant
        notifyDataSetChanged()
    }
}
