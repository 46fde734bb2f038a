/*
 * Holds total and used minute counts plus a display text, all kept as strings, with plain
 * accessors and a debug string.
 */
package com.solvidor.vbs.account.network.login;

public class Usage {
  /**
   * Minute values are never parsed here, so any numeric checks belong to the caller.
   */
  private String totalMinutes;

  private String displayText;

  private String usedMinutes;

  public String getDisplayText() {
    return displayText;
  }

  public String getTotalMinutes() {
    return totalMinutes;
  }

  public String getUsedMinutes() {
    return usedMinutes;
  }

  public void setDisplayText(String displayText) {
    this.displayText = displayText;
  }

  public void setTotalMinutes(String totalMinutes) {
    this.totalMinutes = totalMinutes;
  }

  public void setUsedMinutes(String usedMinutes) {
    this.usedMinutes = usedMinutes;
  }

  @Override
  public String toString() {
    return "ClassPojo [totalMinutes = "
        + totalMinutes
        + ", displayText = "
        + displayText
        + ", usedMinutes = "
        + usedMinutes
        + "]";
  }
}
