/*
 * Callback that FirstContactsSyncHandler runs once the first contact sync finishes.
 */
package app.contacts.actions;

public interface ContactsSyncListener {

  void onFirstContactsSynced();
}
