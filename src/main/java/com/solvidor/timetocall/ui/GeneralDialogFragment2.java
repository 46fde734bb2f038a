/*
 * Builds a dialog fragment whose arguments carry a title, a message, button labels and a caller's
 * request bundle, and sends each button press back to the target fragment set at creation.
 * getInstance hands off to newInstanceWithNeutral with no neutral label. The click hooks
 * overridden here cast the target fragment to the listener for that button, pass the fragment tag,
 * inputText and requestInfo, then dismiss. The target fragment must implement DialogClickListener,
 * and NeutralDialogListener if the neutral button can be pressed, or the cast throws
 * ClassCastException.
 */
package com.solvidor.timetocall.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class GeneralDialogFragment2 extends GeneralDialogFragment {

    /**
     * Passes null as the neutral label, so the addNeutral key is stored with a null value.
     */
    public static GeneralDialogFragment2 getInstance(final String title,final String message, final String addOK, final String addCancel, final Bundle requestInfo, final Fragment targetFragment) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "GeneralDialogFragmentFromFragment:getInstance()");
        return newInstanceWithNeutral(title,message,addOK,addCancel,null,requestInfo,targetFragment);
    }

    public static GeneralDialogFragment2 newInstanceWithNeutral(String title,
                                                 String message,
                                                 String addOK,
                                                 String addCancel,
                                                 String addNeutral,
                                                 Bundle requestInfo,
                                                 Fragment targetFragment) {
        GeneralDialogFragment2 generalDialogFragment = new GeneralDialogFragment2();

        Bundle args = new Bundle();

        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("addOK", addOK);
        args.putString("addCancel", addCancel);
        args.putString("addNeutral", addNeutral);
        args.putBundle("request_info", requestInfo);
        generalDialogFragment.setArguments(args);
        // The request code is always 1; the callbacks tell dialogs apart by the fragment tag they
        // receive instead.
        generalDialogFragment.setTargetFragment(targetFragment, 1);
        return generalDialogFragment;
    }

    @Override
    protected void onPositiveClick()
    {
        ((DialogClickListener)getTargetFragment()).onPositiveClicked(getTag(), inputText, requestInfo);
        dismiss();
    }

    @Override
    protected void onNegativeClick() {
        ((DialogClickListener)getTargetFragment()).onNegativeClicked(getTag(), inputText, requestInfo);
        dismiss();
    }

    @Override
    protected void onNeutralClick() {
        ((NeutralDialogListener)getTargetFragment()).onNeutralClicked(getTag(), inputText, requestInfo);
        dismiss();
    }

    /**
     * Treats a cancel, such as a back press or an outside touch, like the negative button, but
     * does not call dismiss here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((DialogClickListener)getTargetFragment()).onNegativeClicked(getTag(), inputText, requestInfo);
    }
}
