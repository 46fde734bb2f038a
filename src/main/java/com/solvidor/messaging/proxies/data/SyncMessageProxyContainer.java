/*
 * Holds sync entries split into shared and non-shared collections, with an emptiness check for
 * each.
 */
package com.solvidor.messaging.proxies.data;

import androidx.annotation.NonNull;

import java.util.Collection;

public class SyncMessageProxyContainer {
    /**
     * Both collections are kept by reference and the getters return them as they are, so changes
     * made by the caller or through a getter are visible in the container.
     */
    public SyncMessageProxyContainer(@NonNull Collection<SyncMessageProxy> sharedMessages, @NonNull Collection<SyncMessageProxy> nonSharedMessage) {
        this.sharedMessages = sharedMessages;
        this.nonSharedMessage = nonSharedMessage;
    }

    public boolean hasNonSharedMessages() {
        return !nonSharedMessage.isEmpty();
    }

    public boolean hasSharedMessages() {
        return !sharedMessages.isEmpty();
    }

    private final Collection<SyncMessageProxy> sharedMessages;
    private final Collection<SyncMessageProxy> nonSharedMessage;

    public Collection<SyncMessageProxy> getNonSharedMessages() {
        return nonSharedMessage;
    }

    public Collection<SyncMessageProxy> getSharedMessages() {
        return sharedMessages;
    }
}
