/*
 * Describes one receptionist entry: a name, its phone numbers, a text-messaging flag and linked
 * FacebookPage entries. The flag is a boxed Boolean set only through the second constructor. It
 * therefore stays null when the no-argument constructor is used.
 */
package com.solvidor.vbs.account.network.login;

import java.util.Arrays;

public class VirtualReceptionist {
  private String name;
  private String[] phoneNumbers;
  /**
   * Boxed, so an absent value stays distinct from false. Unboxing a null getter result throws
   * NullPointerException.
   */
  private Boolean txtMsgEnabled;
  private FacebookPage[] facebookPages;

  public VirtualReceptionist() {}

  public FacebookPage[] getFacebookPages() {
    return facebookPages;
  }

  public String getName() {
    return name;
  }

  public String[] getPhoneNumbers() {
    return phoneNumbers;
  }

  public Boolean getTxtMsgEnabled() {
    return txtMsgEnabled;
  }

  /**
   * Treats both a null and an empty array as having no pages.
   */
  public boolean hasFacebookPages() {
    return facebookPages != null && facebookPages.length > 0;
  }

  public void setFacebookPages(FacebookPage[] facebookPages) {
    this.facebookPages = facebookPages;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPhoneNumbers(String[] phoneNumbers) {
    this.phoneNumbers = phoneNumbers;
  }

  @Override
  public String toString() {
    return "VirtualReceptionist{"
        + "name='"
        + name
        + '\''
        + ", phoneNumbers="
        + Arrays.toString(phoneNumbers)
        + ", txtMsgEnabled="
        + txtMsgEnabled
        + ", facebookPages="
        + Arrays.toString(facebookPages)
        + '}';
  }

  public VirtualReceptionist(Boolean txtMsgEnabled) {
    this.txtMsgEnabled = txtMsgEnabled;
  }
}
