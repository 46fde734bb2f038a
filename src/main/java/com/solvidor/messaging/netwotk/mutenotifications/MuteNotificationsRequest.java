/*
 * Immutable request carrying a single notifySharedMessages flag, set in the constructor and read
 * back through its getter.
 */
package com.solvidor.messaging.netwotk.mutenotifications;

public class MuteNotificationsRequest {
    private final boolean notifySharedMessages ;

    public MuteNotificationsRequest(boolean notifySharedMessages) {
        this.notifySharedMessages = notifySharedMessages;
    }

    public boolean isNotifySharedMessages() {
        return notifySharedMessages;
    }
}
