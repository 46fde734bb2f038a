package app.followme;

/**
 * Listener for caller ids selection.
 */

public interface VoicemailNumberListener {
    /**
     * requestCode lets one activity tell apart the dialogs that report to it.
     */
    void onNumberSelected(String number, int requestCode);
}
