/*
 * Holds a user settings payload: basic and contact info, arrays of extensions, virtual
 * receptionists and call-blocking entries, two account flags and a locale. The only logic beyond
 * accessors is picking an extension. getExtension scans for a match by external id, or for the
 * default entry when no id is given, and otherwise falls back to the first element. toString
 * renders arrays element by element but leaves out the locale.
 */
package com.solvidor.vbs.account.network.login;

import com.solvidor.vbs.account.impl.network.login.ContactInfo;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.Arrays;

public class UCaasUserSettingsResponse {
  private BasicInfo basicInfo;
  private ContactInfo contactInfo;
  private Extensions[] extensions;
  private VirtualReceptionist[] virtualReceptionists;
  private CallBlocking[] callBlocking;
  private boolean accountMobileEncryptionEnabled;
  private boolean activeDirectorySyncEnabled;
  private String locale;

  public boolean getAccountMobileEncryptionEnabled() {
    return accountMobileEncryptionEnabled;
  }

  public boolean getActiveDirectorySyncEnabled() {
    return activeDirectorySyncEnabled;
  }

  public BasicInfo getBasicInfo() {
    return basicInfo;
  }

  public CallBlocking[] getCallBlocking() {
    return callBlocking;
  }

  public ContactInfo getContactInfo() {
    return contactInfo;
  }

  /**
   * Returns null only when the array is null or empty; otherwise it always returns some element.
   */
  public Extensions getExtension(String defaultExtensionExternalId) {
    if (extensions != null && extensions.length != 0) {
      for (Extensions extension : extensions) {
        // The first element meeting either test wins. Example with A (not default) and B
        // (default): passing "B" or "" returns B, and passing "C" matches nothing, so A is
        // returned via the fallback. An element whose own id is null also matches a null argument.
        if (TextUtils.equals(defaultExtensionExternalId, extension.getExternalId())
            || (TextUtils.isEmpty(defaultExtensionExternalId) && extension.getIsDefault())) {
          return extension;
        }
      }
      return extensions[0];
    }
    return null;
  }

  public Extensions[] getExtensions() {
    return extensions;
  }

  public String getLocale() {
    return locale;
  }

  public VirtualReceptionist[] getVirtualReceptionists() {
    return virtualReceptionists;
  }

  public void setBasicInfo(BasicInfo basicInfo) {
    this.basicInfo = basicInfo;
  }

  public void setCallBlocking(CallBlocking[] callBlocking) {
    this.callBlocking = callBlocking;
  }

  public void setContactInfo(ContactInfo contactInfo) {
    this.contactInfo = contactInfo;
  }

  public void setExtensions(Extensions[] extensions) {
    this.extensions = extensions;
  }

  @VisibleForTesting
  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setVirtualReceptionists(VirtualReceptionist[] virtualReceptionists) {
    this.virtualReceptionists = virtualReceptionists;
  }

  @Override
  public String toString() {
    return "UCaasUserSettingsResponse{"
        + "basicInfo="
        + basicInfo
        + ", contactInfo="
        + contactInfo
        + ", extensions="
        + Arrays.toString(extensions)
        + ", virtualReceptionists="
        + Arrays.toString(virtualReceptionists)
        + ", callBlocking="
        + Arrays.toString(callBlocking)
        + ", accountMobileEncryptionEnabled="
        + accountMobileEncryptionEnabled
        + ", activeDirectorySyncEnabled="
        + activeDirectorySyncEnabled
        + '}';
  }
}
