/*
 * Holds a user's identity and account flags, which are filled through setters or by a deserializer
 * that maps the same field names, and read back through getters. toString prints every field,
 * including the contents of the roles array, for logging.
 */
package com.solvidor.vbs.account.network.login;

import java.util.Arrays;

public class BasicInfo {
  private String lastName;
  private String accountId;
  /**
   * The array is stored and returned by reference, so changes made through getRoles, or to an
   * array after it is passed to setRoles, show up in this object.
   */
  private String[] roles;
  private String userId;
  private String userName;
  private String firstName;
  /**
   * Kept as text rather than a boolean, so callers compare its string value.
   */
  private String loginAccessBlocked;
  private boolean allowEndUserOutboundCallerId;
  private boolean allowCallBlockingFromExts;
  private boolean mobileTLSEnabled;
  private boolean userMobileEncryptionEnabled;

  private boolean isAllowEndUserOutboundCallerId() { return allowEndUserOutboundCallerId; }

  public String getAccountId() {
    return accountId;
  }

  public boolean getAllowCallBlockingFromExts() {
    return allowCallBlockingFromExts;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getLoginAccessBlocked() { return loginAccessBlocked; }

  public String[] getRoles() {
    return roles;
  }

  public String getUserId() { return userId; }

  public boolean getUserMobileEncryptionEnabled() { return userMobileEncryptionEnabled; }

  public String getUserName() { return userName; }

  public boolean isMobileTLSEnabled() { return mobileTLSEnabled; }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setAllowCallBlockingFromExts(boolean allowCallBlockingFromExts) { this.allowCallBlockingFromExts = allowCallBlockingFromExts; }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setLoginAccessBlocked(String loginAccessBlocked) {this.loginAccessBlocked = loginAccessBlocked; }

  /**
   * Takes a Boolean but stores it in a primitive, so passing null throws NullPointerException
   * during unboxing.
   */
  public void setMobileTLSEnabled(Boolean mobileTLSEnabled) { this.mobileTLSEnabled = mobileTLSEnabled; }

  public void setRoles(String[] roles) {
    this.roles = roles;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setUserName(String userName) { this.userName = userName; }

  @Override
  public String toString() {
    // Uses Arrays.toString so that roles prints its elements, not the array reference.
    return "BasicInfo{" +
        "lastName='" + lastName + '\'' +
        ", accountId='" + accountId + '\'' +
        ", roles=" + Arrays.toString(roles) +
        ", userId='" + userId + '\'' +
        ", userName='" + userName + '\'' +
        ", firstName='" + firstName + '\'' +
        ", loginAccessBlocked='" + loginAccessBlocked + '\'' +
        ", allowEndUserOutboundCallerId=" + allowEndUserOutboundCallerId +
        ", allowCallBlockingFromExts=" + allowCallBlockingFromExts +
        ", mobileTLSEnabled=" + mobileTLSEnabled +
        ", userMobileEncryptionEnabled=" + userMobileEncryptionEnabled +
        '}';
  }
}
