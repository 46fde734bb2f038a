package com.solvidor.contacts.network.directory.pagedDirectoryResponse;

/**
 * Represents an aggregated page that contains Cuid to delete parsed from directory sync API.
 */
public class DeletionDirectoryPageResponse extends DirectoryPageResponse {
    /**
     * Holds one cuid to delete from a directory sync page. Null is stored unchecked.
     */
    private String cuidToDelete;

    public DeletionDirectoryPageResponse(String cuidToDelete) {
        this.cuidToDelete = cuidToDelete;
    }

    public String getCuidToDelete() {
        return cuidToDelete;
    }
}
