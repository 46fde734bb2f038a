package app.voicemail2;

/**
 * Implemented by the activity hosting PinDialogFragment. It receives a PIN of 4 to 10 characters.
 */
public interface PinDialogListener {
  void onPinEntered(String pin);
}
