/*
 * Turns the contacts list into a picker that keeps its choices in a ContactSelection, taken from
 * the caller or created empty. Row clicks toggle the contact, redraw only that holder, and report
 * the outcome with the running total to the SelectionListener. Bulk calls such as selectAll and
 * deselectAll change the selection without touching holders or notifying the adapter, so the
 * caller must refresh the list. Preselected rows are dimmed and ignore clicks.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;

import androidx.annotation.LayoutRes;

import app.chat.OverridableReader;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import contacts2.Contact;

import java.util.HashSet;

public class ContactsMultipleSelectionAdapter extends ContactsAdapter {

    private ContactSelection selection;

    protected SelectionListener selectionListener;

    public ContactsMultipleSelectionAdapter(OverridableReader<BaseContactViewHolder> holderFactory, @LayoutRes int layout, SortOrder sortOrder, ContactSelection selection, SelectionListener listener) {
        super(holderFactory, layout, sortOrder);

        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:ContactsMultipleSelectionAdapter() invoked.");

        // A passed-in selection is used as is, so changes made here are visible to whoever else
        // holds it.
        this.selection = selection == null ? new ContactSelection.Builder().build() : selection;
        this.selectionListener = listener;
    }

    private void onContactClicked(Contact contact, BaseContactViewHolder holder, View view) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:onClick() invoked for contact: " + contact);

        // Preselected contacts cannot be toggled; the click is logged and no listener is told.
        if (selection.isPreselected(contact)) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:onClick() contact is preselected");

            return;
        }

        ContactSelection.SelectionResult result = this.selection.toggle(contact);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:onClick() clickResult is " + result);

        // Counted after the toggle, so onSelected gets a total that includes this contact and any
        // preselected ones.
        int selected = getTotalSelectionCount();
        switch (result) {
            case SELECT:
                // Only this holder is redrawn; the adapter is not notified.
                holder.updateSelection(true, contact);

                this.selectionListener.onSelected(contact, selected);
                break;
            case DESELECT:
                holder.updateSelection(false, contact);

                this.selectionListener.onDeselected(contact, selected);
                break;
            case LIMIT_CAPACITY_FAILURE:
                // On failure the holder keeps its unselected look.
                this.selectionListener.onLimitReached();
                break;
            default:
                throw new IllegalStateException("undefined result: " + result);
        }
    }

    @Override
    void onBindCell(BaseContactViewHolder holder, Contact contact) {
        View v = holder.getCellRoot();
        if (selection.isPreselected(contact)) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:setCellBackground() contact: " + contact + " is preselected.");

            // Half alpha marks rows that are already fixed in the selection.
            v.setAlpha(0.5f);
        } else {
            v.setAlpha(1f);
        }
    }

    @Override
    void setUpClickListener(BaseContactViewHolder holder, Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:setUpClickListener() invoked.");

        View cellRoot = holder.getCellRoot();

        // Disabled holders get a null listener, replacing any listener left from the row's
        // previous contact.
        cellRoot.setOnClickListener(holder.isDisabled() ? null : (view -> onContactClicked(contact, holder, view)));
    }

    @Override
    boolean isContactSelected(Contact contact) {
        // Preselected contacts bind as unselected; their only cue is the dimming from onBindCell.
        return selection.isSelected(contact) && !selection.isPreselected(contact);
    }

    public void deselectContact(Contact contact) {
        this.selection.deselect(contact);
    }

    public ContactSelection getSelection() {
        return this.selection;
    }

    public HashSet<Contact> getSelectedContacts() {
        return this.selection.getSelectedSet();
    }

    public int getSelectedCount() {
        return this.selection.getSelectedCount();
    }

    public int getTotalSelectionCount() {
        return this.selection.getTotalCount();
    }

    public HashSet<Contact> getAllSelected() {
        return this.selection.getAllContacts();
    }

    public void deselectAll() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:onDeselectAll() invoked.");

        // Clears explicit picks only; preselected entries stay counted in the total.
        this.selection.clearSelection();
    }

    public void selectAll() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:onSelectAll() invoked.");

        // The early return compares contact count with the explicit selection only. Once the limit is
        // hit, select refuses further contacts without any signal.
        int count = cursor == null ? 0 : cursor.getCount();
        if (count == this.selection.getSelectedCount())
            return;

        // Each pass moves the cursor, leaving it on the last row.
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            Contact contact = getCurrentContact();

            this.selection.select(contact);
        }
    }

    public void removeContact(Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ContactsMultipleSelectionAdapter:removeContact() contact: " + contact);

        this.selection.deselect(contact);
    }

    public void selectContact(Contact contact) {
        // Goes through the same limit check as a click but discards the result.
        this.selection.select(contact);
    }

    protected void setSelectionLimit(int limit) {
        this.selection.setLimit(limit);
    }

    public interface SelectionListener {
        void onSelected(Contact selectedContact, int selectedTotal);

        void onLimitReached();

        void onDeselected(Contact unselectedContact, int selectedTotal);
    }
}
