/*
 * Builds an alert dialog reporting a flip call error, with a cancel and an OK button. Each button
 * dismisses the dialog and then calls onNegativeClicked or onPositiveClicked on the hosting
 * activity, which is cast to FlipCallErrorListener, so an activity showing this fragment must
 * implement that interface or the click throws ClassCastException.
 */
package app.calls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Flip Call error dialog fragment; reports the user's choice to the hosting activity
 */
public class FlipCallErrorDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FlipCallErrorDialogFragment:onCreateDialog() invoked.");

        // getActivity() supplies both the themed context here and the listener used in the click
        // handlers.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertDialogStyle);
        builder.setMessage(R.string.call_launcher_flip_call_error_dialog_msg);
        builder.setTitle(R.string.call_launcher_flip_call_error_dialog_title);
        builder.setNegativeButton(R.string.call_launcher_flip_call_error_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FlipCallErrorDialogFragment:onClick() Cancel clicked.");

                        // The dialog is dismissed before the listener runs, so the activity's
                        // handler is invoked with this dialog already closing.
                        dialog.dismiss();
                        ((FlipCallErrorListener)getActivity()).onNegativeClicked();
                    }
                }
        );
        builder.setPositiveButton(R.string.call_launcher_flip_call_error_dialog_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "FlipCallErrorDialogFragment:onClick() positive button invoked.");

                dialog.dismiss();
                ((FlipCallErrorListener)getActivity()).onPositiveClicked();
            }
        });

        return builder.create();
    }
}
