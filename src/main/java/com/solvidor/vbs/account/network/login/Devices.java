/*
 * Describes one device in the Extensions.devices array, with nested Blf and Sip objects for its
 * settings. The flags and the creation timestamp are kept as strings, so callers parse them as
 * needed. Getters and setters pass values straight through, without validation or copying.
 */
package com.solvidor.vbs.account.network.login;

public class Devices {
  private Blf blf;
  private String createdTimestamp;
  private String enabled;
  private String forwardToHandset;
  private String macAddress;
  private String mobileId;
  private String name;
  private String provisioningModel;
  private Sip sip;

  public Blf getBlf() {
    return blf;
  }

  public String getCreatedTimestamp() {
    return createdTimestamp;
  }

  public String getEnabled() {
    return enabled;
  }

  public String getForwardToHandset() {
    return forwardToHandset;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public String getMobileId() {
    return mobileId;
  }

  public String getName() {
    return name;
  }

  public String getProvisioningModel() {
    return provisioningModel;
  }

  public Sip getSip() {
    return sip;
  }

  public void setBlf(Blf blf) {
    this.blf = blf;
  }

  public void setCreatedTimestamp(String createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  public void setEnabled(String enabled) {
    this.enabled = enabled;
  }

  public void setForwardToHandset(String forwardToHandset) {
    this.forwardToHandset = forwardToHandset;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public void setMobileId(String mobileId) {
    this.mobileId = mobileId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setProvisioningModel(String provisioningModel) {
    this.provisioningModel = provisioningModel;
  }

  public void setSip(Sip sip) {
    this.sip = sip;
  }

  @Override
    public String toString() {
      // Nested sip and blf values print through their own toString, and a null one prints as null.
      return "ClassPojo [enabled = "+enabled+", createdTimestamp = "+createdTimestamp+", sip = "+sip+", blf = "+blf+", name = "+name+", macAddress = "+macAddress+", provisioningModel = "+provisioningModel+", forwardToHandset = "+forwardToHandset+", mobileId = "+mobileId+"]";
    }
}
