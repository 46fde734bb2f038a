/*
 * Builds a dialog whose arguments hold its title, message, button labels and a request bundle from
 * the caller, and targets the given fragment with request code 1. When a button is clicked, it
 * checks whether the target implements the matching listener. If it does, the dialog is dismissed
 * and the listener gets the dialog's tag, text and the unchanged request bundle. Otherwise the
 * GeneralDialogFragment handling runs. Cancelling is reported to the target as a negative click.
 */
package com.solvidor.timetocall.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A GeneralDialogFragment whose button results go to its target fragment when that fragment listens
 * for them, and to the host activity otherwise.
 */
public class BaseDialogFragment extends GeneralDialogFragment {

    /**
     * Same as newInstanceWithNeutral, with no neutral button label.
     */
    public static BaseDialogFragment getInstance(String title, String message, String positiveBtn, String negativeBtn,
                                                 Bundle reqInfo, Fragment targetFragment) {
        return newInstanceWithNeutral(title, message, positiveBtn, negativeBtn, null, reqInfo, targetFragment);
    }

    public static BaseDialogFragment newInstanceWithNeutral(String title, String message, String positiveBtn, String negativeBtn,
                                                            String neutralBtn, Bundle reqInfo, Fragment targetFragment) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        // Fragment arguments are restored when the dialog is recreated, so the labels and request
        // bundle survive a configuration change.
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("addOK", positiveBtn);
        args.putString("addCancel", negativeBtn);
        args.putString("addNeutral", neutralBtn);
        args.putBundle("request_info", reqInfo);
        dialog.setArguments(args);
        // Without a target fragment, every click falls through to the superclass handling.
        if (targetFragment != null) {
            dialog.setTargetFragment(targetFragment, 1);
        }
        return dialog;
    }

    private Bundle requestBundle() {
        // The arguments always exist for dialogs made by the factories. The bundle itself is null
        // when the caller passed no request info.
        return getArguments().getBundle("request_info");
    }

    @Override
    protected void onPositiveClick() {
        Fragment target = getTargetFragment();
        if (target instanceof DialogClickListener) {
            // The dialog is dismissed first, then the listener runs.
            dismiss();
            ((DialogClickListener) target).onPositiveClicked(getTag(), inputText, requestBundle());
        } else {
            super.onPositiveClick();
        }
    }

    @Override
    protected void onNegativeClick() {
        Fragment target = getTargetFragment();
        if (target instanceof DialogClickListener) {
            dismiss();
            ((DialogClickListener) target).onNegativeClicked(getTag(), "", requestBundle());
        } else {
            super.onNegativeClick();
        }
    }

    @Override
    protected void onNeutralClick() {
        Fragment target = getTargetFragment();
        // Neutral clicks have their own listener interface, so a target that handles only positive
        // and negative clicks falls back to the superclass for the neutral button.
        if (target instanceof NeutralDialogListener) {
            dismiss();
            ((NeutralDialogListener) target).onNeutralClicked(getTag(), inputText, requestBundle());
        } else {
            super.onNeutralClick();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Fragment target = getTargetFragment();
        // Cancelling already closes the dialog, so there is no dismiss here. The target hears it
        // as a negative click with empty text.
        if (target instanceof DialogClickListener) {
            ((DialogClickListener) target).onNegativeClicked(getTag(), "", requestBundle());
        } else {
            super.onCancel(dialog);
        }
    }
}
