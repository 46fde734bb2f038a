package com.solvidor.timetocall.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.vocalocity.Administration.R;

import app.chat.ActivityUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Informational dialog built only from its arguments. It extends the platform DialogFragment, not
 * the androidx one.
 */
public class GeneralInfoDialogFragment extends DialogFragment {
    private void styleDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        // The typeface is applied with the application context rather than the activity.
        ActivityUtils.applyDialogTypeface(dialog, getActivity().getApplicationContext());
    }

    /**
     * Sets the dialog according to the parameters received during creation.
     *
     * @param savedInstanceState State saved from the previous instance.
     * @return The created information dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "GeneralInfoAlertDialogFragment:onCreateDialog() invoked.");

        Bundle args = getArguments();
        setCancelable(args.getBoolean("is_cancelable"));

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertGeneralDialogStyle);

        alertBuilder
                .setCancelable(args.getBoolean("is_cancelable"))
                .setTitle(args.getString("title", ""))
                .setMessage(args.getString("message", ""));

        String btnText = args.getString("positive_button_text");
        // Null or empty text means no button. If the dialog is also not cancelable, only code can
        // dismiss it.
        if(btnText!= null && !btnText.isEmpty()) {
            alertBuilder.setPositiveButton(btnText, null);
        }
        final AlertDialog dialog = alertBuilder.create();
        dialog.setOnShowListener(dialogInterface -> styleDialog(dialog, dialogInterface));
        return dialog;
    }

    /**
     * Creates a new instance of that dialog with the given arguments and returns it.
     *
     * @param isCancelable If true, the dialog can be cancelled.
     * @param title The title of the dialog.
     * @param msg The message of the dialog.
     * @return The created dialog.
     */
    public static GeneralInfoDialogFragment newInstance(boolean isCancelable, String title, String msg) {
        // Passing an empty string here means the dialog has no positive button.
        return newInstanceWithButton(isCancelable, title, msg, "");
    }

    public static GeneralInfoDialogFragment newInstanceWithButton(boolean isCancelable, String title, String msg, String positiveBtnText) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GeneralInfoAlertDialogFragment:newInstance() invoked. isCancelable: " + isCancelable
                        + ", title: " + title + ", msg: " + msg + ", pos btn txt: " + positiveBtnText);

        GeneralInfoDialogFragment dialog = new GeneralInfoDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("is_cancelable", isCancelable);
        args.putString("title", title);
        args.putString("message", msg);
        args.putString("positive_button_text", positiveBtnText);

        dialog.setArguments(args);

        return dialog;
    }
}
