/*
 * Tracks which contacts a picker has chosen, keyed by a string built from each contact, with an
 * optional cap on how many may be held. Contacts the builder adds go into the selected map, while
 * the preselected map counts toward the total and toward isSelected. Adapters call toggle, select
 * and deselect, and read the counts and sets back for the UI.
 */
package com.solvidor.timetocall.ui.contacts;

import androidx.annotation.NonNull;

import contacts2.Contact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ContactSelection implements Serializable {

    public enum SelectionResult {
        SELECT,
        DESELECT,
        /**
         * Returned by select when the cap is reached; the contact is not stored.
         */
        LIMIT_CAPACITY_FAILURE
    }

    private HashMap<String, Contact> selected;
    private HashMap<String, Contact> preselected;

    private int limit;
    private boolean keyWithNumber;

    private ContactSelection() {
        this.selected = new HashMap<>();
        this.preselected = new HashMap<>();
        // -1 means no limit; select checks for it before comparing counts.
        this.limit = -1;
    }

    private void addAllContacts(List<Contact> contacts) {
        for (Contact contact : contacts) {
            this.selected.put(getKey(contact), contact);
        }
    }

    void clearSelection() {
        this.selected.clear();
    }

    SelectionResult deselect(Contact contact) {
        this.selected.remove(getKey(contact));
        return SelectionResult.DESELECT;
    }

    protected String getKey(Contact contact) {
        // With keyWithNumber set, the key appends the first data entry's value to the contact
        // hash, so the same contact reached through two numbers gives two keys; a contact with no
        // data falls back to the bare hash, as does every contact when the flag is off.
        return this.keyWithNumber && contact.getData().size() > 0 ? contact.getContactHash() + contact.getData().get(0).getData() : contact.getContactHash();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactSelection that = (ContactSelection) o;

        if (limit != that.limit) return false;

        if (!selected.equals(that.selected)) return false;

        return preselected.equals(that.preselected);

    }

    public HashSet<Contact> getSelectedSet() {
        return new HashSet<>(this.selected.values());
    }

    public int getSelectedCount() {
        return this.selected.size();
    }

    int getTotalCount() {
        return this.selected.size() + this.preselected.size();
    }

    @Override
    public int hashCode() {
        int result = selected.hashCode();
        result = 31 * result + preselected.hashCode();
        result = 31 * result + limit;
        return result;
    }

    HashSet<Contact> getAllContacts() {
        HashSet<Contact> totalSelected = new HashSet<>(this.selected.values());
        totalSelected.addAll(this.preselected.values());

        return totalSelected;
    }

    boolean isPreselected(Contact contact) {
        return this.preselected.containsKey(getKey(contact));
    }

    public boolean isSelected(Contact contact) {
        return this.selected.containsKey(getKey(contact)) || this.preselected.containsKey(getKey(contact));
    }

    public SelectionResult select(Contact contact) {
        // The cap counts selected plus preselected entries before adding: with limit 3, one
        // preselected and two selected, the total is 3 and the call fails. A contact already held
        // still hits this check when the selection is full.
        if (this.limit != -1 && this.limit <= getTotalCount())
            return SelectionResult.LIMIT_CAPACITY_FAILURE;
        this.selected.put(getKey(contact), contact);
        return SelectionResult.SELECT;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    SelectionResult toggle(Contact contact) {
        SelectionResult result;
        // Only the selected map decides the direction, so toggling a preselected contact goes to
        // select rather than deselect.
        if (this.selected.containsKey(getKey(contact))) {
            result = deselect(contact);
        } else {
            result = select(contact);
        }
        return result;
    }

    static void setKeyWithNumber(ContactSelection selection, boolean keyWithNumber) {
        selection.keyWithNumber = keyWithNumber;
    }

    static void addAll(ContactSelection selection, List<Contact> contacts) {
        selection.addAllContacts(contacts);
    }

    public static class Builder {

        private final ContactSelection selection;

        public Builder() {
            this.selection = new ContactSelection();
        }

        public ContactSelection build() {
            return this.selection;
        }

        public Builder addContacts(@NonNull List<Contact> contacts) {
            ContactSelection.addAll(this.selection, contacts);
            return this;
        }

        public Builder setKeyWithNumber(boolean keyWithNumber) {
            ContactSelection.setKeyWithNumber(this.selection, keyWithNumber);
            return this;
        }

        public Builder setLimit(int limit) {
            selection.setLimit(limit);
            return this;
        }
    }
}
