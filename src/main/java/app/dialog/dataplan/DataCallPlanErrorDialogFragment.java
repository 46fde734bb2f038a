/*
 * Shows a one-button alert dialog explaining a data-plan call error. The host may supply a
 * DialogActionHandler through setErrorListener before the dialog is shown. The OK button hands the
 * dialog to that handler when one is set, and otherwise just cancels the dialog. Once the dialog
 * is displayed, the app's dialog typeface is applied.
 */
package app.dialog.dataplan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;

import app.chat.ActivityUtils;
import app.launch.DialogActionHandler;
import app.logging.Logger2;
import app.logging.LoggerProvider;

public class DataCallPlanErrorDialogFragment extends DialogFragment {

    /**
     * This field is optional and stays null unless setErrorListener is called. It is not saved in
     * any Bundle, so a fragment recreated by the system comes back without it and falls back to
     * cancelling.
     */
    private DialogActionHandler errorListener;

    private void styleDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        ActivityUtils.applyDialogTypeface(dialog, getContext());
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DataCallPlanErrorDialogFragment.onCreateDialog()");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertGeneralDialogStyle);

        // Set the dialog message, title and button
        builder.setMessage(R.string.call_launcher_data_plan_error_message)
                .setTitle(R.string.call_launcher_error_dialog_title)
                .setNegativeButton(R.string.call_launcher_ok, new DialogInterface.OnClickListener() {
                    // When a handler is set, closing the dialog is left to it: this path neither
                    // cancels nor dismisses the dialog itself.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        if (errorListener != null) {
                            errorListener.onDialogAction(dialog);
                        } else {
                            dialog.cancel();
                        }
                    }
                });

        final AlertDialog dialog = builder.create();
        // The typeface is applied in the show listener because the dialog's text views only exist
        // once the dialog is shown, not right after create().
        dialog.setOnShowListener(dialogInterface -> styleDialog(dialog, dialogInterface));
        return dialog;
    }

    /**
     * Call this before the OK button is pressed, since the click handler reads the field at click
     * time.
     */
    public void setErrorListener(DialogActionHandler listener) {
        this.errorListener = listener;
    }
}
