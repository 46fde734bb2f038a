/*
 * Dialog action that cancels the dialog it is given. The context passed to the constructor is
 * ignored.
 */
package app.launch;

import android.content.Context;
import android.content.DialogInterface;

public class DialogCancelAction implements DialogActionHandler {
    public DialogCancelAction(Context context) {
        // Do nothing.
    }

    @Override
    public void onDialogAction(DialogInterface dialog) {
        dialog.cancel();
    }
}
