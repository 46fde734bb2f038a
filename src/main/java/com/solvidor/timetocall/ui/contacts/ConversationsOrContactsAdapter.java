/*
 * Builds one selectable list that shows conversation rows first and hands every later position to
 * the inherited contact adapter, keeping a set of chosen conversations beside the contact
 * selection the parent tracks. Position and view type both come from the size of the conversation
 * list: positions below it are conversations, and the rest are shifted down by that size and bound
 * by the parent. Tapping a conversation row toggles it in the set, redraws the row, reports to the
 * listener and, when the conversation carries a contact, selects or clears that contact in the
 * parent as well. setMaxSelectionCount sets the limit and passes the room left to the parent.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.OverridableReader;
import app.contacts.actions.ContactEntry;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import java.text.Collator;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;

public class ConversationsOrContactsAdapter extends ContactsMultipleSelectionAdapter {
    /**
     * Stored as passed in, so the caller's set and this adapter's set are the same object and
     * changes show on both sides.
     */
    private HashSet<ContactEntry> selectedItems;
    private List<ContactEntry> items;
    /**
     * -1 means no limit, because isMaxSelectionReached compares it with a set size, which is never
     * negative.
     */
    private int maxSelectionCount = -1;
    private ConversationSelectionListener selectionListener;
    private int layoutId;
    private OverridableReader<GroupViewHolder> holderFactory;

    public ConversationsOrContactsAdapter(
            List<ContactEntry> conversations,
            HashSet<ContactEntry> selectedItems,
            ConversationSelectionListener selectionListener,
            OverridableReader<GroupViewHolder> groupViewHolderFactory,
            OverridableReader<BaseContactViewHolder> baseContactViewHolderFactory,
            ContactsAdapter.SortOrder sortOrder,
            ContactSelection contactSelection,
            int layoutId,
            SelectionListener contactSelectionListener) {
        super(baseContactViewHolderFactory,
                layoutId,
                sortOrder,
                contactSelection,
                contactSelectionListener);
        this.items = conversations;
        this.selectedItems = selectedItems;
        this.holderFactory = groupViewHolderFactory;
        this.layoutId = layoutId;
        this.selectionListener = selectionListener;
    }

    // 0: conversation row, 1: contact row
    private int getItemType(int position) {
        // With 3 conversations, positions 0 to 2 give 0 and position 3 onward gives 1, where the
        // first contact row sits.
        return position < items.size() ? 0
                : 1;
    }

    private boolean isMaxSelectionReached() {
        // True only when the selected count equals the limit exactly; with the default -1 it never
        // is.
        return maxSelectionCount == selectedItems.size();
    }

    private void onItemClicked(ContactEntry conversation, GroupViewHolder holder, View v) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationsOrContactsAdapter:onClick() invoked for conversation: " + conversation.toString());

        // Deselection is handled before the limit check, so a selected row can always be cleared
        // even when the limit has been reached.
        if (selectedItems
            .contains(conversation)) {
            selectedItems.remove(conversation);
            holder.updateSelection(false, conversation.hasNoContact(), conversation.getContact(), conversation.getLabel());
            // The count passed to the listener is taken after the removal.
            selectionListener.onConversationDeselected(conversation, getSelectedCount());
            // A conversation tied to a contact also clears that contact in the parent's selection,
            // keeping the two lists in step.
            if (!conversation.hasNoContact()) {
                deselectContact(conversation.getContact());
            }
            return;
        }

        // Only a new selection is blocked here; the listener hears of the limit and nothing
        // changes.
        if (isMaxSelectionReached()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationsOrContactsAdapter:onClick() reached max selected conversations: " + maxSelectionCount);
            selectionListener.onLimitReached();
            return;
        }

        selectedItems.add(conversation);
        holder.updateSelection(true, conversation.hasNoContact(), conversation.getContact(), conversation.getLabel());
        selectionListener.onConversationSelected(conversation, getSelectedCount());

        // Mirrors the deselect branch: the linked contact joins the parent's selection too.
        if (!conversation.hasNoContact()) {
            selectContact(conversation.getContact());
        }
    }

    private static int compareByName(Collator collator, ContactEntry o1, ContactEntry o2) {
        return collator.compare(o1.getValue(), o2.getValue());
    }

    private void setUpClickListener(GroupViewHolder holder, ContactEntry conversation) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationsOrContactsAdapter:setUpClickListener() invoked.");

        // The lambda captures this entry; since holders are recycled, every bind replaces the
        // listener with one for the new row.
        holder.getCellRoot().setOnClickListener(v -> onItemClicked(conversation, holder, v));
    }

    private void sortItems() {
        Collator collator = Collator.getInstance(Locale.getDefault());
        // Sorts the list in place by getValue, using the default locale's collation rules.
        if (!items.isEmpty()) {
            Collections.sort(items, (o1, o2) -> compareByName(collator, o1, o2));
        }
    }

    @Override
    public void deselectAll() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationsOrContactsAdapter:onDeselectAll() invoked.");

        // The parent's contact selection is cleared first, then the conversation set; this method
        // itself reports nothing to selectionListener.
        super.deselectAll();
        selectedItems.clear();
    }

    public void changeDataSet(List<ContactEntry> items, boolean sort) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationsOrContactsAdapter:changeDataSet() invoked.");

        // Passing the same list instance does nothing, not even a sort, so an in-place edit of
        // that list is not re-sorted here.
        if (this.items != items) {
            this.items = items;
            if (sort) {
                sortItems();
            }
        }
    }

    public HashSet<ContactEntry> getSelectedItems() {
        // Returns a copy, so callers cannot change the adapter's selection through it.
        return new HashSet<>(selectedItems);
    }

    public int getSelectedCount() {
        return selectedItems == null ? 0 : selectedItems.size();
    }

    public void removeGroupContact(ContactEntry item) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationsOrContactsAdapter:removeGroupContact() conversation: " + item.toString());

        // Changes the set only: no row is redrawn and no listener is told, so the row shows the
        // change on its next bind.
        selectedItems.remove(item);
    }

    public void selectGroupContact(ContactEntry item) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationsOrContactsAdapter:selectGroupContact() conversation: " + item.toString());

        selectedItems.add(item);
    }

    public void setMaxSelectionCount(int maxSelectionCount) {
        this.maxSelectionCount = maxSelectionCount;
        // Example: a limit of 5 with 2 conversations selected leaves 3 for the parent's contact
        // selection.
        setSelectionLimit(maxSelectionCount - selectedItems.size());
    }

    @Override
    public int getItemCount() {
        // A null conversation list leaves only the parent's contact rows in the count.
        return items == null ? super.getItemCount() : items.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemType(position);

        if (itemType == 1) {
            // Contact rows are shifted by the number of conversations so the parent sees its own
            // 0-based positions.
            super.onBindViewHolder(holder, position - items.size());
        } else {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            ContactEntry conversation = items.get(position);
            // Selection state is read from the set on every bind, so a recycled holder always
            // shows the current state.
            boolean isSelected = selectedItems.contains(conversation);
            groupHolder.bindGroup(conversation, isSelected);
            setUpClickListener(groupHolder, conversation);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (viewType == 0) {
            return holderFactory.readView(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public interface ConversationSelectionListener {
        void onLimitReached();

        void onConversationSelected(ContactEntry conversation, int selectedCount);

        void onConversationDeselected(ContactEntry item, int selectedCount);
    }
}
