package com.solvidor.timetocall.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;

import app.chat.ActivityUtils;
import app.util.StringUtils;

/**
 * Shows a title, a message and a single OK button. Everything it needs is kept in the arguments
 * Bundle, so a recreated fragment rebuilds the same dialog.
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * Allows listening to dismiss events on the host activity.
     */
    public interface DismissListener {
        /**
         * Notifies the implementing party that the dialog with the given tag has been dismissed.
         *
         * @param tag the dismissed dialog tag.
         */
        void onDismissed(String tag);
    }

    /**
     * Creates a new instance of the fragment.
     *
     * @param title the dialog's title.
     * @param message the dialog's message.
     * @return the created dialog fragment.
     */
    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(createArguments(title, message));

        return fragment;
    }

    /**
     * Creates the arguments to initiate the fragment with.
     *
     * @param title the dialog's title.
     * @param message the dialog's message.
     * @return a bundle containing the configured arguments.
     */
    protected static Bundle createArguments(String title, String message) {
        // These keys must match the ones read in createBuilder. Subclasses can reuse this method
        // to build their arguments.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = createBuilder().create();
        // The typeface is applied in the show listener, so it runs each time the dialog is shown
        // rather than when it is created.
        dialog.setOnShowListener(dialogInterface -> styleDialog(dialog, dialogInterface));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity fragmentActivity = getActivity();
        // The host is told only if it implements DismissListener. getTag() is the tag that was
        // passed to show().
        if (fragmentActivity instanceof DismissListener) {
            ((DismissListener)fragmentActivity).onDismissed(getTag());
        }
    }

    /**
     * Applies the dialog styling once the dialog is shown.
     *
     * @param dialog the dialog we're using.
     * @param dialogInterface this is just to use as a lambda.
     */
    private void styleDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        ActivityUtils.applyDialogTypeface(dialog, getContext());
    }

    /**
     * Constructs and returns a dialog builder instance.
     *
     * @return the builder instance.
     */
    protected AlertDialog.Builder createBuilder() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.SolvidorAlertGeneralDialogStyle);

        // A null or empty title leaves the dialog without a title. The message is set even when it
        // is null.
        if (!StringUtils.isEmpty(getArguments().getString("title"))) {
            dialogBuilder.setTitle(getArguments().getString("title"));
        }

        dialogBuilder.setMessage(getArguments().getString("message"));

        // A null listener means OK only closes the dialog. That dismissal still goes through
        // onDismiss.
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), null);

        return dialogBuilder;
    }
}
