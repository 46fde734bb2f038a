/*
 * Shows an alert with a fixed title and message about a DID error. Its single OK button dismisses
 * the alert.
 */
package app.messaging3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class DidErrorDialogFragment extends DialogFragment {

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Builds the dialog with the app's alert style. Title, message and button text come from
     * string resources.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DidErrorFragment:onCreateDialog() ");

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertDialogStyle);

        // Set the dialog title
        builder.setTitle(R.string.messaging_did_error_title)
                // Set the dialog message
                .setMessage(R.string.messaging_did_error_message);

        builder.setPositiveButton(R.string.messaging_did_error_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the DialogFragment, so the fragment is removed along with its
                // dialog.
                dismiss();
            }
        });
        return builder.create();
    }

}
