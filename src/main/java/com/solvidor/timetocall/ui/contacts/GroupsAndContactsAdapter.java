/*
 * Lists groups ahead of contacts in one selectable list, with one selection limit shared between
 * the groups chosen here and the contacts chosen in the inherited adapter. Groups are sorted by
 * name with the locale's collator when the adapter is built and whenever a new list is supplied.
 * After each group toggle the parent's limit is reset to the maximum minus the selected groups, so
 * contact selection can use only what is left. When built with an account id, contact rows are
 * bound here instead of by the parent, and contacts already in that account's group are shown but
 * left without a click action.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.OverridableReader;
import app.contacts.actions.ContactEntry;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import contacts2.Contact;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.proxies.data.ContactDetailsGroup;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class GroupsAndContactsAdapter extends ContactsMultipleSelectionAdapter {
    private HashSet<ContactEntry> selectedItems;
    private List<ContactEntry> items;
    private int maxSelectionCount = -1;
    private GroupSelectionListener selectionListener;
    private int layoutId;
    private OverridableReader<GroupViewHolder> holderFactory;
    /**
     * Null or empty leaves contact rows to the parent's own binding.
     */
    private String accountId;

    public GroupsAndContactsAdapter(
            List<ContactEntry> groups,
            HashSet<ContactEntry> selectedItems,
            OverridableReader<GroupViewHolder> groupViewHolderFactory,
            OverridableReader<BaseContactViewHolder> baseContactViewHolderFactory,
            ContactsAdapter.SortOrder sortOrder,
            ContactSelection contactSelection,
            int layoutId,
            GroupSelectionListener selectionListener,
            SelectionListener contactSelectionListener) {
        super(baseContactViewHolderFactory,
                layoutId,
                sortOrder,
                contactSelection,
                contactSelectionListener);
        this.items = groups;
        // Sorts the caller's list in place, before anything else is set.
        sortItems();
        this.selectedItems = selectedItems;
        this.holderFactory = groupViewHolderFactory;
        this.layoutId = layoutId;
        this.selectionListener = selectionListener;
    }

    public GroupsAndContactsAdapter(
            List<ContactEntry> groups,
            HashSet<ContactEntry> selectedItems,
            OverridableReader<GroupViewHolder> groupViewHolderFactory,
            OverridableReader<BaseContactViewHolder> baseContactViewHolderFactory,
            ContactsAdapter.SortOrder sortOrder,
            ContactSelection contactSelection,
            int layoutId,
            GroupSelectionListener selectionListener,
            SelectionListener contactSelectionListener,
            String accountId) {
        this(groups
                , selectedItems
                , groupViewHolderFactory
                , baseContactViewHolderFactory
                , sortOrder
                , contactSelection
                , layoutId
                , selectionListener
                , contactSelectionListener);
        // Set after the chained constructor has finished, so the sort there runs without an
        // account id.
        this.accountId = accountId;
    }

    // 0: group row, 1: contact row
    private int getItemType(int position) {
        // With 2 groups, positions 0 and 1 are group rows and position 2 is the first contact row.
        return position < items.size() ? 0
                : 1;
    }

    private boolean isMaxSelectionReached() {
        // Counts selected groups and the parent's selected contacts together; with a limit of 4, 1
        // group and 3 contacts block any further group. The default -1 never matches.
        return maxSelectionCount == (selectedItems.size() + super.getSelectedCount());
    }

    @Override
    protected BaseContactViewHolder.HeaderType getHeaderType(Contact currentContact, int position) {
        // FAVORITE wins when isFavoriteHeader holds; otherwise CONTACTS marks a non-favorite row
        // whose previous row is a favorite, which is where the two sections meet.
        if (isFavoriteHeader(currentContact, position)) {
            return BaseContactViewHolder.HeaderType.FAVORITE;
        }
        if (!isFavoriteAt(position) && isPreviousFavorite(position)) {
            return BaseContactViewHolder.HeaderType.CONTACTS;
        }
        return BaseContactViewHolder.HeaderType.NONE;
    }

    private static boolean isGroupOwnedByUser(final Contact contact, final ContactDetailsGroup contactDetailsGroup) {
        // A member matches a contact when the member's user id equals the contact's hash.
        return contactDetailsGroup.getUserId().equals(contact.getContactHash());
    }

    private void onItemClicked(ContactEntry group, GroupViewHolder holder, View v) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GroupsAndContactsAdapter:onClick() invoked for group: " + group.toString());

        // A label that is blank after trimming counts as none; this flag fills the updateSelection
        // argument that the conversation adapter fills with hasNoContact.
        boolean hasGroupLabel = !StringUtils.isEmpty(group.getLabel().trim());

        // Deselection comes before the limit check, so a selected group can always be cleared.
        if (selectedItems
            .contains(group)) {
            selectedItems.remove(group);
            holder.updateSelection(false, hasGroupLabel, group.getContact(), group.getLabel());
            // Example: a limit of 5 with 1 group left selected gives the parent 4.
            setSelectionLimit(maxSelectionCount - selectedItems.size());
            selectionListener.onGroupDeselected(group, getSelectedCount());
            return;
        }

        if (isMaxSelectionReached()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ConversationsAdapter:onClick() reached max selceted conversations: " + maxSelectionCount);
            // The parent's listener is told of the limit, since GroupSelectionListener has no such
            // callback.
            super.selectionListener.onLimitReached();
            return;
        }

        selectedItems.add(group);
        holder.updateSelection(true, hasGroupLabel, group.getContact(), group.getLabel());
        setSelectionLimit(maxSelectionCount - selectedItems.size());
        selectionListener.onGroupSelected(group, getSelectedCount());
    }

    private static int compareByName(Collator collator, ContactEntry o1, ContactEntry o2) {
        return collator.compare(o1.getValue(), o2.getValue());
    }

    private void setUpClickListener(GroupViewHolder holder, ContactEntry group) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GroupsAndContactsAdapter:setUpClickListener() invoked.");

        holder.getCellRoot().setOnClickListener(v -> onItemClicked(group, holder, v));
    }

    private void sortItems() {
        Collator collator = Collator.getInstance(Locale.getDefault());
        if (!items.isEmpty()) {
            Collections.sort(items, (o1, o2) -> compareByName(collator, o1, o2));
        }
    }

    @Override
    public void deselectAll() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GroupsAndContactsAdapter:onDeselectAll() invoked.");

        super.deselectAll();
        selectedItems.clear();
        // With no limit (-1) there is nothing to pass down; otherwise the parent gets the full
        // maximum back, as no groups remain selected.
        if (maxSelectionCount != -1) {
            setSelectionLimit(maxSelectionCount);
        }
    }

    public void changeDataSet(List<ContactEntry> items) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "GroupsAndContactsAdapter:changeDataSet() invoked.");

        // The same list instance is ignored, so an in-place edit of it is not re-sorted.
        if (this.items != items) {
            this.items = items;
            sortItems();
        }
    }

    public HashSet<ContactEntry> getSelectedItems() {
        return new HashSet<>(selectedItems);
    }

    public int getSelectedCount() {
        return selectedItems == null ? 0 : selectedItems.size();
    }

    public void setMaxSelectionCount(int maxSelectionCount) {
        this.maxSelectionCount = maxSelectionCount;
        // Example: a limit of 6 with 2 groups selected leaves 4 for contacts.
        setSelectionLimit(maxSelectionCount - selectedItems.size());
    }

    @Override
    public int getItemCount() {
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
            // Without an account id the parent binds the contact row as usual.
            if (StringUtils.isEmpty(accountId)) {
                super.onBindViewHolder(holder, position - items.size());
                return;
            }
            final BaseContactViewHolder cvh = (BaseContactViewHolder) holder;
            final int contactPosition = position - items.size();
            // The cursor must be moved to the shifted position before getCurrentContact, which
            // reads the contact from that row.
            cursor.moveToPosition(contactPosition);
            final Contact currentContact = getCurrentContact();
            // Headers are worked out from the contact position, not the adapter position, so
            // section edges are counted among contacts only.
            BaseContactViewHolder.HeaderType headerType = getHeaderType(currentContact, contactPosition);
            cvh.bind(currentContact, isContactSelected(currentContact), headerType, null);
            // The group's members are fetched again on every bind of a contact row.
            final ContactDetailsGroup[] groups = MessagingManager.getMessagingApi().getGroup(accountId).getMembers();
            // Contacts that are already members of the group cannot be selected
            if (!Arrays
                .stream(groups)
                .anyMatch(groupIt -> isGroupOwnedByUser(currentContact, groupIt))) {
                onBindCell(cvh, currentContact);
                setUpClickListener(cvh, currentContact);
            } else {
                // The listener must be cleared because a recycled holder may still carry one set
                // for an earlier, selectable contact.
                cvh.getCellRoot().setOnClickListener(null);
            }
        } else {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            ContactEntry group = items.get(position);
            groupHolder.bindGroup(group, selectedItems
                .contains(group));
            // Only the first group row shows the groups header.
            groupHolder.showHeader(position == 0, R.string.messaging_groups);
            setUpClickListener(groupHolder, group);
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

    public interface GroupSelectionListener {
        void onGroupSelected(ContactEntry group, int selectedCount);

        void onGroupDeselected(ContactEntry group, int selectedCount);
    }
}
