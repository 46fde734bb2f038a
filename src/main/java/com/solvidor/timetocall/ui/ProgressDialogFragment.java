/*
 * Shows an indeterminate spinner dialog with a please-wait message. setCancelable(false) means it
 * can be closed only from code. Its tag is logged on creation and on dismissal.
 */
package com.solvidor.timetocall.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class ProgressDialogFragment extends DialogFragment {
    private String tagName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // The tag is captured so later log lines name which progress dialog they belong to.
        tagName = getTag();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ProgressDialogFragment.onCreateDialog() tag=" + tagName);
        ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.progress_dialog_please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ProgressDialogFragment.onDismiss() tag=" + tagName);
        super.onDismiss(dialog);
    }

    public void setMessage(String message) {
        // Before the dialog exists, getDialog is null and fails this check, so the message is
        // dropped and not kept for later.
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setMessage(message);
        }
    }
}
