/*
 * Bottom sheet that offers message, call, meeting and contact-info actions for one contact.
 * newInstance packs the contact, the messaging source tag and a meetings flag into the arguments.
 * onCreateDialog reads them back, builds the sheet and wires each action cell. Every action casts
 * the target fragment to ConversationActionListener, passes it the contact and then dismisses the
 * sheet. The dialog therefore has to be shown with a target fragment that implements that
 * interface. The meeting cell is hidden unless the flag is true.
 */
package app.messaging3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vocalocity.Administration.R;

import app.messaging.MessagingUtils;

import contacts2.Contact;

import messages.ConversationActionListener;

public class ContactActionsDialog extends BottomSheetDialogFragment {
    /**
     * Besides forwarding the contact, logs the message-button click with the source tag supplied
     * at creation, passing null as the second value.
     */
    private void onPrivateMessageClicked(Contact contact, String sourceForMessaging, View view) {
        // With no target fragment the cast yields null and the call throws a NullPointerException.
        // A target that does not implement the interface throws a ClassCastException.
        ConversationActionListener actionListener = (ConversationActionListener) getTargetFragment();
        actionListener.onParticipantMessageClicked(contact);

        MessagingUtils.trackMessageButtonClick(sourceForMessaging, null);

        this.dismiss();
    }

    private void onCallClicked(Contact contact, View view) {
        ConversationActionListener actionListener = (ConversationActionListener) getTargetFragment();
        actionListener.onParticipantCallClicked(contact);

        this.dismiss();
    }

    private void onMeetingClicked(Contact contact, View view) {
        ConversationActionListener actionListener = (ConversationActionListener) getTargetFragment();
        actionListener.onParticipantMeetingClicked(contact);

        this.dismiss();
    }

    private void onContactInfoClicked(Contact contact, View view) {
        ConversationActionListener actionListener = (ConversationActionListener) getTargetFragment();
        actionListener.onParticipantContactInfoClicked(contact);

        this.dismiss();
    }

    /**
     * These argument keys must match the ones onCreateDialog reads.
     */
    public static ContactActionsDialog newInstance(Contact contact, String sourceForMessaging, boolean conferenceCallsEnabled) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_CONTACT", contact);
        args.putString("EXTRA_MESSAGE_BUTTON_CLICKED_SOURCE_KEY", sourceForMessaging);
        args.putBoolean("KEY_MEETINGS_ENABLED", conferenceCallsEnabled);
        ContactActionsDialog fragment = new ContactActionsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Contact contact = (Contact)getArguments().getSerializable("EXTRA_CONTACT");
        final String sourceForMessaging = getArguments().getString("EXTRA_MESSAGE_BUTTON_CLICKED_SOURCE_KEY");

        // A missing contact fails at once, since every action needs one.
        if (contact == null) {
            throw new RuntimeException("Got null contact");
        }

        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);
        // The layout is inflated without a parent because setContentView on the bottom sheet
        // supplies one, which is why the InflateParams lint warning is suppressed.
        View root = getActivity().getLayoutInflater().inflate(R.layout.group_avatar_dialog_fragment, null);
        dialog.setContentView(root);

        TextView contactName = root.findViewById(R.id.contact_name);
        contactName.setText(contact.getDisplayName());

        final ConstraintLayout privateMessageCell = root.findViewById(R.id.private_message_cell);
        final ConstraintLayout callCell = root.findViewById(R.id.call_cell);
        final ConstraintLayout meetingCell = root.findViewById(R.id.meeting_cell);
        final ConstraintLayout contactInfoCell = root.findViewById(R.id.contact_info);

        privateMessageCell.setOnClickListener(v -> onPrivateMessageClicked(contact, sourceForMessaging, v));
        callCell.setOnClickListener(v -> onCallClicked(contact, v));
        meetingCell.setOnClickListener(v -> onMeetingClicked(contact, v));
        contactInfoCell.setOnClickListener(v -> onContactInfoClicked(contact, v));

        // Bundle.getBoolean returns false when the key is absent, so an instance not built through
        // newInstance hides the meeting cell.
        boolean conferenceCallsEnabled = getArguments().getBoolean("KEY_MEETINGS_ENABLED");
        meetingCell.setVisibility(conferenceCallsEnabled ? View.VISIBLE : View.GONE);

        return dialog;
    }
}
