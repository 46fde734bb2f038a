/*
 * Pairs a phone number with how long to ring it, both kept as strings, so ringForSeconds must be
 * parsed before any arithmetic; FollowMe holds an array of these.
 */
package com.solvidor.vbs.account.network.login;

public class NumbersToRing {
  private String ringForSeconds;
  private String phoneNumber;

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public String getRingForSeconds() {
    return ringForSeconds;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public void setRingForSeconds(String ringForSeconds) {
    this.ringForSeconds = ringForSeconds;
  }

  @Override
  public String toString() {
    return "ClassPojo [ringForSeconds = " + ringForSeconds + ", phoneNumber = " + phoneNumber + "]";
  }
}
