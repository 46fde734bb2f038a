/*
 * Immutable result carrying one notifySharedMessages flag, built by
 * MuteNotificationsResponseGsonDeserializer from either boolean or numeric JSON; toString prints
 * the flag's value.
 */
package com.solvidor.messaging.netwotk.mutenotifications;

public class MuteNotificationsResponse {
    private final boolean notifySharedMessages ;

    public MuteNotificationsResponse(boolean notifySharedMessages) {
        this.notifySharedMessages = notifySharedMessages;
    }

    public boolean isNotifySharedMessages() {
        return notifySharedMessages;
    }

    @Override
    public String toString() {
        return "MuteNotificationsResponse{" +
                "notifySharedMessages=" + notifySharedMessages +
                '}';
    }
}
