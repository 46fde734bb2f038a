package app.launch;

import android.content.DialogInterface;

/**
 * Action invoked with the dialog that triggered it, for example to cancel it.
 */
public interface DialogActionHandler {
    /**
     * Handle action using the dialog reference.
     *
     * @param dialog the dialog used to show (cancel, close etc).
     */
    void onDialogAction(DialogInterface dialog);
}
