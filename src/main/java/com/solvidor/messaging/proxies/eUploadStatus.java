/*
 * Result of a message upload, including file-related failure reasons.
 */
package com.solvidor.messaging.proxies;

public enum eUploadStatus {
    SUCCESS,
    FAILED,
    PERMANENT_FAILED,
    PAUSED,
    SAVE_FILE_FAILED,
    GET_FILE_FAILED,
    FILE_SIZE_LIMIT_FAILED;
}
