/*
 * Pairs a choice string with a Settings object for the nmac field of Extensions, and toString
 * prints both, delegating to Settings for its part.
 */
package com.solvidor.vbs.account.network.login;

public class Nmac {
  private String choice;
  private Settings settings;

  public String getChoice() {
    return choice;
  }

  public Settings getSettings() {
    return settings;
  }

  public void setChoice(String choice) {
    this.choice = choice;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  @Override
  public String toString() {
    return "ClassPojo [choice = " + choice + ", settings = " + settings + "]";
  }
}
