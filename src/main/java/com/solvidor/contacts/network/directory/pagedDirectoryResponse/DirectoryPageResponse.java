package com.solvidor.contacts.network.directory.pagedDirectoryResponse;

/**
 * common abstract class for directory sync response pages.
 */
public abstract class DirectoryPageResponse {

}
