package com.solvidor.contacts.network.directory.pagedDirectoryResponse;

import com.solvidor.contacts.network.directory.DirectoryResponse;

/**
 * Represents a response page that contains contact data parsed from directory sync API.
 */
public class ContactDirectoryPageResponse extends DirectoryPageResponse {
    /**
     * Holds one contact parsed from a directory sync page. The constructor stores whatever it is
     * given, including null.
     */
    private DirectoryResponse.Contact contact;

    public ContactDirectoryPageResponse(DirectoryResponse.Contact contact) {
        this.contact = contact;
    }

    public DirectoryResponse.Contact getContact() {
        return contact;
    }
}
