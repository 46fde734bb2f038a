/*
 * Immutable request carrying one flag, notifySharedMessages, set at construction and read back
 * through its getter.
 */
package com.solvidor.messaging.network.mutenotifications;

public class MuteNotificationsRequest {

  private final boolean notifySharedMessages;

  public MuteNotificationsRequest(boolean notifySharedMessages) {
    this.notifySharedMessages = notifySharedMessages;
  }

  public boolean isNotifySharedMessages() {
    return notifySharedMessages;
  }
}
