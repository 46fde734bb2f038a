/*
 * Models one extension from the account data: its call blocking rules, devices, Icr and Nmac
 * settings, didList, and flags such as dnd and isDefault. Objects are filled through setters or a
 * deserializer that matches the field names. Getters return the stored arrays and nested objects
 * without copying. toString expands each array with Arrays.toString, so nested CallBlocking and
 * Devices entries print through their own toString.
 */
package com.solvidor.vbs.account.network.login;

import androidx.annotation.VisibleForTesting;

import java.util.Arrays;

public class Extensions {
  /**
   * These are the same CallBlocking type that blockNumber and unblockNumber take as request
   * bodies, so an entry read here has the shape those calls expect.
   */
  private CallBlocking[] callBlocking;
  private Devices[] devices;
  private Icr icr;
  private Nmac nmac;
  private String externalId;
  private String extension;
  /**
   * Kept as text, unlike the boolean dnd and isDefault, so callers compare its string value.
   */
  private String isVirtual;
  private String kitId;
  private String[] didList;
  private String locale;
  private boolean dnd;
  private boolean isDefault;
  private int locationId;
  private String accountServiceId;

  public String getAccountServiceId() {
    return accountServiceId;
  }

  public CallBlocking[] getCallBlocking() {
    return callBlocking;
  }

  public Devices[] getDevices() {
    return devices;
  }

  public String[] getDidList() {
    return didList;
  }

  public boolean getDnd() {
    return dnd;
  }

  public String getExtension() {
    return extension;
  }

  public String getExternalId() {
    return externalId;
  }

  public Icr getIcr() {
    return icr;
  }

  public boolean getIsDefault() {
    return isDefault;
  }

  public String getIsVirtual() {
    return isVirtual;
  }

  public String getKitId() {
    return kitId;
  }

  public String getLocale() {
    return locale;
  }

  public int getLocationId() {
    return locationId;
  }

  public Nmac getNmac() {
    return nmac;
  }

  public void setAccountServiceId(String accountServiceId) {
    this.accountServiceId = accountServiceId;
  }

  public void setCallBlocking(CallBlocking[] callBlocking) {
    this.callBlocking = callBlocking;
  }

  public void setDevices(Devices[] devices) {
    this.devices = devices;
  }

  public void setDidList(String[] didList) {
    this.didList = didList;
  }

  public void setDnd(boolean dnd) {
    this.dnd = dnd;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public void setExternalId(String externalId) {
    this.externalId = externalId;
  }

  public void setIcr(Icr icr) {
    this.icr = icr;
  }

  public void setIsDefault(boolean isDefault) {
    this.isDefault = isDefault;
  }

  public void setIsVirtual(String isVirtual) {
    this.isVirtual = isVirtual;
  }

  public void setKitId(String kitId) {
    this.kitId = kitId;
  }

  @VisibleForTesting
  public void setLocale(String locale) {this.locale = locale; }

  public void setLocationId(int locationId) {
    this.locationId = locationId;
  }

  public void setNmac(Nmac nmac) {
    this.nmac = nmac;
  }

  @Override
  public String toString() {
    return "Extensions{" +
        "extension='" + extension + '\'' +
        ", nmac=" + nmac +
        ", icr=" + icr +
        ", isDefault=" + isDefault +
        ", dnd=" + dnd +
        ", callBlocking=" + Arrays.toString(callBlocking) +
        ", kitId='" + kitId + '\'' +
        ", isVirtual='" + isVirtual + '\'' +
        ", didList=" + Arrays.toString(didList) +
        ", devices=" + Arrays.toString(devices) +
        ", externalId='" + externalId + '\'' +
        ", locationId='" + locationId + '\'' +
        ", accountServiceId=" + accountServiceId + '\'' +
        ", locale=" + locale + '\'' +
        '}';
  }
}
