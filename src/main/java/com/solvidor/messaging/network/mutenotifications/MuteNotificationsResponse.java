/*
 * Immutable result holding the notifySharedMessages flag, which
 * MuteNotificationsResponseGsonDeserializer builds from JSON.
 */
package com.solvidor.messaging.network.mutenotifications;

public class MuteNotificationsResponse {

  private final boolean notifySharedMessages;

  public MuteNotificationsResponse(boolean notifySharedMessages) {
    this.notifySharedMessages = notifySharedMessages;
  }

  public boolean isNotifySharedMessages() {
    return notifySharedMessages;
  }

  @Override
  public String toString() {
    // Prints as MuteNotificationsResponse{notifySharedMessages=true} when the flag is set.
    return "MuteNotificationsResponse{" +
            "notifySharedMessages=" + notifySharedMessages +
            '}';
  }
}
