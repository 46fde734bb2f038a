package com.solvidor.messaging.api.attachments;

/**
 * Per-type rule for automatic downloads; only AUTOMATIC and WIFI_ONLY allow them.
 */
public enum DownloadPolicy {
    MANUAL, AUTOMATIC, WIFI_ONLY
}
