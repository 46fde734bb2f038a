/*
 * Serializable record of one labelled contact value with its type, its extension and an optional
 * owning contact. Equality and hashing use label, value, type and extension but ignore the
 * contact. Entries with the same four fields from different contacts therefore compare equal and
 * collapse in hashed collections.
 */
package app.contacts.actions;

import contacts2.Contact;

import java.io.Serializable;

public class ContactEntry implements Serializable {
  private String value;
  private String label;
  private int type;
  private String extension;
  /**
   * May be null for an entry not backed by a stored contact; hasNoContact tests this.
   */
  private Contact contact;

  public ContactEntry(String label, String value, int type, String extension, Contact contact) {
    this.label = label;
    this.value = value;
    this.type = type;
    this.extension = extension;
    this.contact = contact;
  }

  public Contact getContact() {
    return contact;
  }

  public String getValue() {
    return value;
  }

  public String getExtension() {
    return extension;
  }

  public String getLabel() {
    return label;
  }

  public int getType() {
    return type;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this ) {
      return true;
    }

    if (!(other instanceof ContactEntry)) {
      return false;
    }

    ContactEntry contactEntry = (ContactEntry) other;
    // This entry's value, label and extension are dereferenced directly, so a null in any of them
    // throws NullPointerException on comparison; type is compared first.
    return ((this.type == contactEntry.type)
            && (this.value.equals(contactEntry.value))
            && (this.label.equals(contactEntry.label))
            && (this.extension.equals(contactEntry.extension)));
  }

  public boolean hasNoContact() {
    return contact == null;
  }

  @Override
  public int hashCode() {
    // Standard 31-based fold over label, value, type and extension, the fields equals compares.
    int result = 1;
    result = 31 * result + label.hashCode();
    result = 31 * result + value.hashCode();
    result = 31 * result + type;
    result = 31 * result + extension.hashCode();
    return result;
  }
}
