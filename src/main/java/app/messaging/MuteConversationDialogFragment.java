/*
 * Builds a list dialog of mute lengths for one conversation and applies the chosen one through
 * ConversationMute. The conversation id and the muted flag travel in the fragment arguments, so a
 * recreated dialog still knows what to mute. An already muted conversation also gets an unmute
 * button.
 */
package app.messaging;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration;
import com.vocalocity.Administration.R;

import messages2.ConversationMute;

/**
 * Asks how long to mute a conversation (1 hour, 8 hours, 24 hours or until unmuted) and mutes it;
 * a muted conversation also offers to unmute.
 */
public class MuteConversationDialogFragment extends DialogFragment {

    private static final String ARG_CONVERSATION_ID = "ARG_CONVERSATION_ID";
    private static final String ARG_IS_MUTED = "ARG_IS_MUTED";
    /**
     * Indexed by the tapped row, so R.array.messaging_mute_durations must list exactly these four
     * lengths in this order. For example, the third row mutes for PT24H.
     */
    private static final eMuteDuration[] DURATIONS = {eMuteDuration.PT1H, eMuteDuration.PT8H, eMuteDuration.PT24H, eMuteDuration.INDEFINITELY};

    public static MuteConversationDialogFragment newInstance(String conversationId, boolean isGroup, boolean isBusiness, boolean isMuted) {
        MuteConversationDialogFragment fragment = new MuteConversationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONVERSATION_ID, conversationId);
        // Only the id and the muted flag are stored in the arguments.
        args.putBoolean(ARG_IS_MUTED, isMuted);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without newInstance.
        final ConversationMute mute = new ConversationMute(requireArguments().getString(ARG_CONVERSATION_ID));
        String[] choices = getResources().getStringArray(R.array.messaging_mute_durations);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.messaging_mute_dialog_title)
                .setItems(choices, (dialog, which) -> mute.mute(DURATIONS[which]))
                .setNegativeButton(android.R.string.cancel, null);
        if (requireArguments().getBoolean(ARG_IS_MUTED)) {
            // Unmuting is sent as one more mute call, with the UNMUTE duration.
            builder.setPositiveButton(R.string.messaging_mute_dialog_unmute, (dialog, which) -> mute.mute(eMuteDuration.UNMUTE));
        }
        return builder.create();
    }
}
