/*
 * Request body holding one eMuteDuration under the mute_duration key, with equality and hashing
 * based on that single value. The no-argument constructor leaves the duration null, which equals
 * and hashCode both accept as an ordinary value.
 */
package com.solvidor.messaging.network.mutenotifications;

import serialization.JsonKey;

public class MuteConversationRequest {
    @JsonKey("mute_duration")
    private eMuteDuration muteDuration;

    public MuteConversationRequest(eMuteDuration muteDuration) {
        this.muteDuration = muteDuration;
    }

    public MuteConversationRequest() {
    }

    public eMuteDuration getMuteDuration() {
      return muteDuration;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        else if (!(obj instanceof MuteConversationRequest)) return false;
        final MuteConversationRequest muteConversationRequest = (MuteConversationRequest) obj;

        // The reverse canEqual check lets a subclass refuse to equal a plain
        // MuteConversationRequest.
        if (!(muteConversationRequest.canEqual(this))) return false;

        final Object muteDuration = this.getMuteDuration();
        final Object other$muteDuration = muteConversationRequest.getMuteDuration();

        return muteDuration == null ? other$muteDuration == null : muteDuration.equals(other$muteDuration);
    }

    protected boolean canEqual(Object muteConversationRequest) {
        return muteConversationRequest instanceof MuteConversationRequest;
    }

    @Override
    public int hashCode() {
      final int primaryNumber = 59;
      int result = 1;

      final Object muteDuration = this.getMuteDuration();
      // result starts at 1 and is multiplied by 59 plus the duration's hash, so a null duration
      // gives 1 × (59 + 43) = 102.
      result *= primaryNumber + (muteDuration == null ? 43 : muteDuration.hashCode());

      return result;
    }
}
