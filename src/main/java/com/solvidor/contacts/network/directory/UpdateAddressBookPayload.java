/*
 * Request body for updateAddressBook, grouping contacts to add, delete and update into three
 * arrays of DirectoryResponse.Contact. Each field starts null and changes only through its setter.
 * The getters return the same array that was set, not a copy.
 */
package com.solvidor.contacts.network.directory;

import com.solvidor.contacts.network.directory.DirectoryResponse.Contact;

public class UpdateAddressBookPayload {

    // Instance variables
    private Contact[] add_contacts;
    private Contact[] delete_contacts;
    private Contact[] update_contacts;

    public Contact[] getAdd_contacts() {
        return add_contacts;
    }

    public Contact[] getDelete_contacts() {
        return delete_contacts;
    }

    public Contact[] getUpdate_contacts() {
        return update_contacts;
    }

    public void setAdd_contacts(Contact[] add_contacts) {
        this.add_contacts = add_contacts;
    }

    public void setDelete_contacts(Contact[] delete_contacts) {
        this.delete_contacts = delete_contacts;
    }

    public void setUpdate_contacts(Contact[] update_contacts) {
        this.update_contacts = update_contacts;
    }
}
