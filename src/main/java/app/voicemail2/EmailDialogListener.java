/*
 * Callback the host activity implements to receive a non-empty address from EmailDialogFragment.
 */
package app.voicemail2;

public interface EmailDialogListener {
  void onEmailEntered(String email);
}
