/*
 * Value type for a pair of participant ids, me and other, with equality and hashing over both
 * fields so it fits as a map or set key; toString writes a JSON-like form.
 */
package com.solvidor.messaging.network.mutenotifications;

public class MuteByParticipants {

  private final String me;
  private final String other;

  public MuteByParticipants(String me, String other) {
    this.me = me;
    this.other = other;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof MuteByParticipants)) return false;
    final MuteByParticipants other = (MuteByParticipants) o;
    // The reverse canEqual check lets a subclass that overrides it refuse equality, which keeps
    // equals symmetric.
    if (!other.canEqual((Object) this)) return false;
    final Object this$me = this.getMe();
    final Object other$me = other.getMe();
    if (this$me == null ? other$me != null : !this$me.equals(other$me)) return false;
    final Object this$other = this.getOther();
    final Object other$other = other.getOther();
    if (this$other == null ? other$other != null : !this$other.equals(other$other)) return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof MuteByParticipants;
  }

  @Override
  public int hashCode() {
    // Each null field adds 43, so with both null the hash is (1 × 59 + 43) × 59 + 43 = 6061.
    final int PRIME = 59;
    int result = 1;
    final Object $me = this.getMe();
    result = result * PRIME + ($me == null ? 43 : $me.hashCode());
    final Object $other = this.getOther();
    result = result * PRIME + ($other == null ? 43 : $other.hashCode());
    return result;
  }

  public String getMe() {
    return this.me;
  }

  public String getOther() {
    return this.other;
  }

  @Override
  public String toString() {
    // The other entry is left out when it is null, so new MuteByParticipants("a", null) prints
    // {"me":"a"}; a null me still prints as "null" inside quotes.
    String otherField = "";
    if (this.other != null) {
      otherField = ",\"other\":\"" + this.other + "\"";
    }
    return "{" +
            "\"me\":\"" + this.me + "\"" +
            otherField +
            "}";
  }
}
