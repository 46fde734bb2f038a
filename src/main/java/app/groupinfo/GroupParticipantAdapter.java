/*
 * RecyclerView adapter that lists group participants, rendering a null list entry as a spinner row
 * and every other entry as a contact row. Contact rows show the contact's display name, or the
 * extension when there is no contact, plus an avatar and the extension. Tapping a contact row
 * reports the participant at the row's current position to the ItemClickListener given in the
 * constructor.
 */
package app.groupinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.messaging.groups.GroupParticipant;
import com.solvidor.timetocall.ui.AvatarView;

import contacts2.Contact;

import java.util.List;

public class GroupParticipantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list itself, so the caller can append or replace entries and then notify
     * the adapter.
     */
    private final List<GroupParticipant> items;
    private final ItemClickListener mClickListener;

    // data is passed into the constructor
    public GroupParticipantAdapter(List<GroupParticipant> data, ItemClickListener listener) {
        this.items = data;
        this.mClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        GroupParticipant item = items.get(position);
        // View type 1 marks a null entry shown as a spinner; 0 is a participant row, and
        // onCreateViewHolder branches on the same two values.
        return item == null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return items == null ? 0 : items.size();
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_name_based_fragment_mention_list_cell, parent, false);
            return new ContactViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dialog_fragment, parent, false);
            return new SpinnerViewHolder(view);
        }
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spinner rows have nothing to bind.
        if (holder instanceof ContactViewHolder) {
            bindContact((ContactViewHolder) holder, position);
        }
    }

    private void bindContact(ContactViewHolder holder, int position) {
        GroupParticipant groupParticipant = items.get(position);
        // A participant may have no contact; it is then named by its extension, with the default avatar.
        Contact contact = groupParticipant.getContact();

        holder.nameText.setText(contact != null ? contact.getDisplayName() : groupParticipant.getExtension());
        // A null contact is passed on as is, leaving the avatar view to handle it.
        holder.avatar.setContact(contact);
        // Holders are recycled, so the background is reset to transparent on every bind.
        holder.itemView.setBackgroundColor(0);
        // The holder itself handles the click, so it looks the item up at click time instead of
        // capturing it here.
        holder.cellRoot.setOnClickListener(holder);

        holder.extensionText.setText(groupParticipant.getExtension());
        // Set on every bind so a recycled cell always shows the extension line.
        holder.extensionText.setVisibility(View.VISIBLE);
    }

    // stores and recycles views as they are scrolled off screen
    private class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        AvatarView avatar;
        View itemView;
        TextView extensionText;
        View cellRoot;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            cellRoot = itemView.findViewById(R.id.contact_cell_root);
            nameText = itemView.findViewById(R.id.contacts_fragment_list_cell_text);
            avatar = itemView.findViewById(R.id.contact_avatar);
            extensionText = itemView.findViewById(R.id.extension_text);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition reads the row's current position, so a tap after items moved
            // reports the item now shown there.
            mClickListener.onItemClick(view, items.get(getLayoutPosition()));
        }
    }


    // stores and recycles views as they are scrolled off screen
    private static class SpinnerViewHolder extends RecyclerView.ViewHolder {
        public SpinnerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        /**
         * Receives the tapped participant, never a null spinner entry, because only contact rows
         * have a click listener.
         */
        void onItemClick(View view, GroupParticipant context);
    }
}
