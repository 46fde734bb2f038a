/*
 * Shows the media download policy choices as a single-choice dialog, preselecting the entry whose
 * display text was passed in. On OK it stores the chosen DownloadPolicy through MessagingManager
 * and tells the host activity. The chosen row's position in the strings_media_download_policy
 * array is used directly as the DownloadPolicy ordinal, so the array and the enum must list the
 * same policies in the same order. Tapping a row only records selectedIndex; nothing is stored
 * until OK, and Cancel discards the choice.
 */
package com.solvidor.timetocall.settings.messagingsettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.api.attachments.DownloadPolicy;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import java.util.Arrays;

public class DownloadImagePolicyDialogFragment extends AppCompatDialogFragment {

    /**
     * Host activity, set in onAttach; called after OK so it can refresh the policy text it shows.
     */
    private DownloadAttachmentPolicyListener listener;
    /**
     * Display text of the policy in effect when the dialog opened; it is saved in
     * onSaveInstanceState so a recreated dialog preselects the same entry.
     */
    private String currentText;
    /**
     * Array position to store on OK; it is -1 when currentText matches no entry, which makes
     * changePolicy return without storing anything.
     */
    private int selectedIndex;

    public interface DownloadAttachmentPolicyListener {
        void onPolicyChanged();
    }

    private void readArguments(Bundle arguments){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DownloadImagePolicyDialogFragment:extractArguments(). bundle: " + arguments);
        if(arguments != null) {
            currentText = arguments.getString("currentText");
            selectedIndex = indexOfCurrentPolicy();
        }
    }

    /**
     * Maps currentText back to a position by exact string match: for items A, B, C and text "B" it
     * returns 1, and for text not in the array it returns -1.
     */
    private int indexOfCurrentPolicy(){
        String[] items = getResources().getStringArray(R.array.strings_media_download_policy);
        return Arrays.asList(items).indexOf(currentText);
    }

    public static DownloadImagePolicyDialogFragment newInstance() {
        return new DownloadImagePolicyDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails as soon as the fragment attaches if the host does not implement the
            // listener, instead of failing later when OK is pressed.
            listener = (DownloadAttachmentPolicyListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DownloadAttachmentPolicyDialogFragmentListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DownloadImagePolicyDialogFragment -> onCreateDialog()");
        // The parameter is the saved instance state, non-null only after recreation, and then
        // carries the currentText saved in onSaveInstanceState; on first creation the arguments
        // set by the caller are read instead.
        if(bundle == null){
            bundle = getArguments();
        }

        readArguments(bundle);
        String[] items = getResources().getStringArray(R.array.strings_media_download_policy);
        int currentIndex = indexOfCurrentPolicy();

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.SolvidorAlertDialogStyle)
            .setSingleChoiceItems(items, currentIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DownloadImagePolicyDialogFragment:onClick(). chosen: " + items[i]);
                    selectedIndex = i;
                }
            })
            .setTitle(getString(R.string.message_settings_media_download_policy))
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DownloadImagePolicyDialogFragment:onClick() cancel clicked.");
                    dialogInterface.dismiss();
                }
            })
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DownloadImagePolicyDialogFragment:onClick() ok clicked.");
                    changePolicy();
                    // Called even when changePolicy returned early; the host then just rereads the
                    // unchanged policy.
                    listener.onPolicyChanged();
                    dialogInterface.dismiss();
                }
            })
            .create();

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "DownloadImagePolicyDialogFragment:onSaveInstanceState() ");

        // Only the text is saved, not selectedIndex, so after recreation the preselected row is
        // the original policy, not a row tapped but not yet confirmed.
        outState.putString("currentText", currentText);
        super.onSaveInstanceState(outState);
    }

    public void changePolicy() {
        if (selectedIndex < 0) {
            return;
        }
        LoggerProvider
            .getLogger()
            .logDebugMessage(LogCategory.ACTIVITIES, "DownloadImagePolicyDialogFragment:changePolicy(). changing policy to: "
                + DownloadPolicy.values()[selectedIndex]);
        // Example: selectedIndex 2 stores DownloadPolicy.values()[2], the third enum constant.
        MessagingManager.getInstance().storeAttachment(DownloadPolicy.values()[selectedIndex]);
    }
}
