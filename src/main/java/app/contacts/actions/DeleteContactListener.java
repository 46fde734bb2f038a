/*
 * Receives the delete confirmation dialog's outcome for the given contact.
 */
package app.contacts.actions;

import contacts2.Contact;

public interface DeleteContactListener {
  void onDeleteConfirmed(Contact contact);
  void onDeleteCancelled(Contact contact);
}
