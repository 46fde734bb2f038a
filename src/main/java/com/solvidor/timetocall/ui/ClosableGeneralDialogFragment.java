/*
 * A BaseDialogFragment that dismisses itself whenever it is paused, so it does not stay up once
 * its screen leaves the foreground. The static factories pack the title, message, button labels
 * and extras into the arguments bundle and set the caller as target fragment.
 */
package com.solvidor.timetocall.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class ClosableGeneralDialogFragment extends BaseDialogFragment {

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    public static ClosableGeneralDialogFragment newInstanceFromFragment(String title, String text, String okMessage, String cancelMessage,
                                                                        Bundle extras, Fragment targetFragment) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "ClosableGeneralDialogFragmentFromFragment:getInstance()");

        // Same as newInstance, but the neutral label is null.
        return newInstance(title, text, okMessage, cancelMessage, null, extras, targetFragment);
    }

    public static ClosableGeneralDialogFragment newInstance(String title, String text, String okMessage, String cancelMessage,
                                                        String neutralMessage,
                                                        Bundle extras, Fragment targetFragment) {

        ClosableGeneralDialogFragment dialog = new ClosableGeneralDialogFragment();

        // The values go into arguments rather than fields, so they are restored when the system
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", text);
        args.putString("addOK", okMessage);
        args.putString("addCancel", cancelMessage);
        args.putString("addNeutral", neutralMessage);
        args.putBundle("request_info", extras);
        dialog.setArguments(args);
        dialog.setTargetFragment(targetFragment, 1);
        return dialog;
    }
}
