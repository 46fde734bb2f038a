/*
 * Holds the numbers to ring, each a NumbersToRing entry with its number and ring time, together
 * with a voicemail extension.
 */
package com.solvidor.vbs.account.network.login;

public class FollowMe {
  /**
   * The array is stored and returned by reference.
   */
  private NumbersToRing[] numbersToRing;
  private String voicemailExtension;

  public NumbersToRing[] getNumbersToRing() {
    return numbersToRing;
  }

  public String getVoicemailExtension() {
    return voicemailExtension;
  }

  public void setNumbersToRing(NumbersToRing[] numbersToRing) {
    this.numbersToRing = numbersToRing;
  }

  public void setVoicemailExtension(String voicemailExtension) {
    this.voicemailExtension = voicemailExtension;
  }

  @Override
  public String toString() {
    return "ClassPojo [numbersToRing = " + numbersToRing + ", voicemailExtension = " + voicemailExtension + "]";
  }
}
