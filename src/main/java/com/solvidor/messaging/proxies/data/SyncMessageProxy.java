/*
 * Immutable pair of a message id and the kind of request to perform on it during sync.
 */
package com.solvidor.messaging.proxies.data;

import androidx.annotation.NonNull;

import com.solvidor.messaging.netwotk.eRequestType;

public class SyncMessageProxy {
    public SyncMessageProxy(@NonNull String messageId, @NonNull eRequestType requestType) {
        this.messageId = messageId;
        this.requestType = requestType;
    }

    public final String messageId;
    public final eRequestType requestType;

}
