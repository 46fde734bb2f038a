/*
 * Outcome or current stage of an attachment download.
 */
package com.solvidor.messaging.proxies;

public enum  eDownloadAttachmentStatus {
    SUCCESS,
    FAILED,
    FAILED_PERMANENT,
    FAILED_FILESYSTEM_ERROR,
    DOWNLOADING,
    PAUSED;
}
