/*
 * Pairs a Settings object with a Usage object for the icr field of Extensions, and toString prints
 * both through their own toString.
 */
package com.solvidor.vbs.account.network.login;

public class Icr {
  private Settings settings;
  private Usage usage;

  public Settings getSettings() {
    return settings;
  }

  public Usage getUsage() {
    return usage;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  public void setUsage(Usage usage) {
    this.usage = usage;
  }

  @Override
  public String toString() {
    return "ClassPojo [settings = " + settings + ", usage = " + usage + "]";
  }
}
