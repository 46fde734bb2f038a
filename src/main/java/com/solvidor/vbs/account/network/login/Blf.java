package com.solvidor.vbs.account.network.login;

/**
 * Holds a device's enabled flag, its monitored extension list and its sidecar flag as strings for
 * a Devices entry, with plain getters and setters and a toString for logging.
 */
public class Blf {
  private String enabled;
  /**
   * The array is stored and returned by reference, without copying.
   */
  private String[] monitoredExtensions;
  private String sidecarOnly;

  public String getEnabled() {
    return enabled;
  }

  public String[] getMonitoredExtensions() {
    return monitoredExtensions;
  }

  public String getSidecarOnly() {
    return sidecarOnly;
  }

  public void setEnabled(String enabled) {
    this.enabled = enabled;
  }

  public void setMonitoredExtensions(String[] monitoredExtensions) {
    this.monitoredExtensions = monitoredExtensions;
  }

  public void setSidecarOnly(String sidecarOnly) {
    this.sidecarOnly = sidecarOnly;
  }

  @Override
  public String toString() {
    return "ClassPojo [enabled = " + enabled + ", monitoredExtensions = " + monitoredExtensions + ", sidecarOnly = " + sidecarOnly + "]";
  }
}
