/*
 * Shows a non-cancelable alert with a title, a message and one positive button. newInstance stores
 * the three strings in the arguments Bundle and onCreateDialog reads them back under the same
 * keys. Pressing the button dismisses the dialog, and onDismiss then finishes the host activity,
 * so closing this dialog also closes the screen behind it.
 */
package app.voicemail2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.chat.ActivityUtils;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;

public class VoicemailErrorDialogFragment
        extends DialogFragment
{

    /**
     * Runs from the on-show listener set in onCreateDialog, once the dialog is displayed, and
     * applies the typeface using the host activity's application context.
     */
    private void styleDialog(AlertDialog alertDialog, DialogInterface dialogInterface)
    {
        ActivityUtils.applyDialogTypeface(alertDialog, getActivity().getApplicationContext());
    }

    /**
     * Strings go into the arguments Bundle rather than fields so they survive fragment recreation;
     * onCreateDialog reads them back using the same keys.
     */
    public static VoicemailErrorDialogFragment newInstance(String title, String message, String positiveButtonTitle)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsErrorDialogFragment:newInstance() invoked. Title: " + title + ", Message: " + message);
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_OK, positiveButtonTitle);

        VoicemailErrorDialogFragment fragment = new VoicemailErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    
    // OK Button Clicked
    private void onOkClicked()
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsErrorDialogFragment:onOkClicked() invoked.");
        // Dismissal leads to onDismiss, which finishes the host activity.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsErrorDialogFragment:onCancel() invoked");
        // A cancel also finishes the host activity, the same outcome as pressing the button.
        getActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ErrorDialogFragment:onCreateDialog() invoked. ");
        Bundle args = getArguments();
        String title = args.getString(KEY_TITLE);
        final String message = args.getString(KEY_MESSAGE);
        final String ok = args.getString(KEY_OK);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertGeneralDialogStyle );
        // With cancelable off, the back key and outside touches do not close the dialog, leaving
        // the positive button as the way out.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onOkClicked();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Styling is deferred to show time through this listener rather than done right after
        // create().
        alertDialog.setOnShowListener(( dialogInterface ) -> styleDialog(alertDialog, dialogInterface));

        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsErrorDialogFragment:onDismiss() invoked.");
        // Runs on every dismissal, including the one triggered by the OK button, so the host
        // activity always finishes here.
        getActivity().finish();
    }

    /**
     * Bundle keys shared by newInstance and onCreateDialog; changing one side alone loses that
     * argument.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OK = "positive_button";
}
