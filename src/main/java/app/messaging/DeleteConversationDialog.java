/*
 * Shows a confirmation dialog that deletes every message of one conversation when the user
 * confirms. The conversation id and two flags travel through the fragment arguments. The flags
 * only choose which body text the dialog shows.
 */
package app.messaging;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.commands.DeleteMessagesByConversationIdCommand;

import app.chat.ActivityUtils;

/**
 * Allows the user to confirm deletion of a conversation
 */
public class DeleteConversationDialog extends DialogFragment {

    /**
     * Arguments go into the fragment Bundle so they survive fragment recreation. onCreateDialog
     * expects them, so instances must come from this method.
     */
    public static DeleteConversationDialog newInstance(
            String conversationId, boolean isBusinessNumberChat, boolean isSocialChat) {
        DeleteConversationDialog dialog = new DeleteConversationDialog();
        Bundle args = new Bundle();
        args.putString("conversation_id_key", conversationId);
        args.putBoolean("isBusinessNumberChat_key", isBusinessNumberChat);
        args.putBoolean("isSocialChat_key", isSocialChat);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is null for a dialog not created through newInstance.
        Bundle arguments = getArguments();
        String id = arguments.getString("conversation_id_key");
        boolean isBusinessNumberChat = arguments.getBoolean("isBusinessNumberChat_key");
        boolean isSocialChat = arguments.getBoolean("isSocialChat_key");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getContext(), R.style.SolvidorAlertGeneralDialogStyle);

        alertDialogBuilder.setTitle(R.string.delete_conversation_dialog_title);

        int dialogBodyId;
        // The social flag wins over the business flag when both are set.
        if (isSocialChat) {
            dialogBodyId = R.string.delete_conversation_social_dialog_body;
        } else {
            dialogBodyId = isBusinessNumberChat
                ? R.string.delete_business_number_conversation_dialog_body
                : R.string.delete_conversation_dialog_body;
        }
        alertDialogBuilder.setMessage(dialogBodyId);

        // Deletion sends a delete-by-conversation-id command to MessagingManager; the dialog
        // itself does not refresh any UI.
        alertDialogBuilder.setPositiveButton(
                getString(R.string.delete_conversation_delete_button), (dialog, which) -> deleteConversation(id));
        // A null listener lets the button simply dismiss the dialog.
        alertDialogBuilder.setNegativeButton(
                getString(R.string.delete_conversation_cancel_button), null);

        AlertDialog dialog = alertDialogBuilder.create();
        // The typeface is applied from the show listener because the dialog's views exist only
        // once it is shown.
        dialog.setOnShowListener((dialogInterface) -> styleDialog(dialog, dialogInterface));
        return dialog;
    }

    private void deleteConversation(String id) {
        DeleteMessagesByConversationIdCommand command = new DeleteMessagesByConversationIdCommand(id);
        MessagingManager.getInstance().deleteMessages(command);
    }

    private void styleDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        ActivityUtils.applyDialogTypeface(dialog, getContext());
    }
}
