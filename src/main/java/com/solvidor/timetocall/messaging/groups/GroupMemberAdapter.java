/*
 * Shows a group's participants in a RecyclerView: each non-null entry of the participants list
 * becomes a contact row with an avatar and a role-tagged name, and each null entry becomes a
 * spinner row. getItemViewType picks the row kind and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder fills only contact rows. Taps on rows other than the current user's go
 * to the OnContactClickListener given at construction. The list is kept by reference, so whoever
 * changes it must then call one of the adapter's notify methods for the rows to update.
 */
package com.solvidor.timetocall.messaging.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.ui.AvatarView;

import contacts2.Contact;

import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; a null element stands for a loading row. If the field itself is null,
     * getItemCount reports zero rows.
     */
    private final List<GroupParticipant> participants;
    private final OnContactClickListener listener;

    public GroupMemberAdapter(List<GroupParticipant> participants, OnContactClickListener listener) {
        this.participants = participants;
        this.listener = listener;
    }

    /**
     * Chooses one of five labels. For the current user, owner is checked before admin, then the
     * plain "you" form; for anyone else, owner, then admin, otherwise the name is returned
     * unchanged. For example, an admin who is not the current user gets group_info_name_admin
     * formatted with their name. The name is the single String.format argument to the chosen
     * resource string.
     */
    private String buildDisplayName(GroupParticipant participant, String displayName) {
        // Reads resources through the application singleton, so the adapter needs no Context of
        // its own.
        Context context = SolvidorMobile.getInstance().getApplicationContext();
        if (participant.isYou()) {
            if (participant.isOwner()) {
                return String.format(context.getString(R.string.group_info_name_you_owner), displayName);
            }
            if (participant.isAdmin()) {
                return String.format(context.getString(R.string.group_info_name_you_admin), displayName);
            }
            return String.format(context.getString(R.string.group_info_name_you), displayName);
        }
        if (participant.isOwner()) {
            return String.format(context.getString(R.string.group_info_name_owner), displayName);
        }
        if (participant.isAdmin()) {
            return String.format(context.getString(R.string.group_info_name_admin), displayName);
        }
        return displayName;
    }

    private void onContactClicked(GroupParticipant participant, View view) {
        listener.onContactClick(view, participant);
    }

    private void bindContactCell(final ContactViewHolder holder, int position) {
        GroupParticipant participant = participants.get(position);
        Contact groupMemberContact = participant.getContact();
        // Falls back to the raw extension when no contact is known, so members missing from
        // contacts still get a label.
        String defaultName = groupMemberContact != null ? groupMemberContact.getDisplayName() : participant.getExtension();
        String displayName = buildDisplayName(participant, defaultName);
        holder.nameText.setText(displayName);
        // The contact passed here may be null, for members with no known contact.
        holder.avatar.setContact(groupMemberContact);
        // The click listener is set or cleared on every bind because holders are recycled. Without
        // the else branch, a row reused for the current user would keep the previous member's
        // click handler.
        if (!participant.isYou()) {
            holder.itemView.findViewById(R.id.contact_cell_root).setOnClickListener((view) -> onContactClicked(participant, view));
        } else {
            holder.itemView.findViewById(R.id.contact_cell_root).setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a contact row and type 1 a progress row for a null entry; onCreateViewHolder
        // and onBindViewHolder rely on exactly these values.
        return participants.get(position) == null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows have nothing to bind.
        if (holder instanceof ContactViewHolder) {
            bindContactCell((ContactViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.contacts_name_based_fragment_list_cell, parent, false);
            return new ContactViewHolder(view);
        }

        // Any view type other than 0 inflates the spinner layout.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.spinner_dialog_fragment, parent, false);
        return new ProgressViewHolder(view);
    }

    public interface OnContactClickListener {
        void onContactClick(View view, GroupParticipant participant);
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView nameText;
        AvatarView avatar;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameText = itemView.findViewById(R.id.contacts_fragment_list_cell_text);
            this.avatar = itemView.findViewById(R.id.contact_avatar);
            // Hides the contacts_fragment_icn view of the shared contact cell layout for every
            // member row.
            itemView.findViewById(R.id.contacts_fragment_icn).setVisibility(View.GONE);
        }
    }
}
