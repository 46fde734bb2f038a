/*
 * Bottom sheet of actions on one group participant: newInstance packs the participant and caller
 * flags into the fragment arguments, and onCreateDialog reads them back to decide which rows are
 * shown, dimmed or hidden. The rows depend on whether the participant has a contact, on its role,
 * and on the admin, read-only and meetings flags. Each row calls a private handler that casts the
 * hosting activity to GroupInfoListener, forwards the action and then dismisses the sheet. The
 * host activity must therefore implement GroupInfoListener, or the first tap throws a
 * ClassCastException.
 */
package app.groupinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.MessagingUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.proxies.data.GroupParticipantRole;
import com.solvidor.timetocall.messaging.groups.GroupParticipant;

import contacts2.Contact;

public class GroupInfoDialog extends BottomSheetDialogFragment {
    private void removeParticipant(GroupParticipant groupParticipant, View view) {
        // Resolved at tap time rather than stored, so the listener is always the activity the
        // fragment is currently attached to.
        GroupInfoListener listener = (GroupInfoListener) getActivity();
        listener.removeParticipant(groupParticipant);
        dismiss();
    }

    private void openPrivateMessage(Contact contact, View view) {
        GroupInfoListener listener = (GroupInfoListener) getActivity();
        listener.openPrivateMessage(contact);
        // Only this action records a tracking event, tagged with the "Group Chat Menu" source,
        // after the listener has been told.
        MessagingUtils.trackMessageButtonClick("Group Chat Menu", null);
        dismiss();
    }

    private void openContactInfo(Contact contact, View view) {
        GroupInfoListener listener = (GroupInfoListener) getActivity();
        listener.openContactInfo(contact);
        dismiss();
    }

    private void callParticipant(Contact contact, View view) {
        GroupInfoListener listener = (GroupInfoListener) getActivity();
        listener.callContact(contact);
        dismiss();
    }

    private void startMeeting(Contact contact, View view) {
        GroupInfoListener listener = (GroupInfoListener) getActivity();
        listener.startMeeting(contact);
        dismiss();
    }

    private void changeRole(GroupParticipant groupParticipant, GroupParticipantRole role, View view) {
        String displayName;
        // Uses the same name the sheet header shows, e.g. a participant with no contact and
        // extension 205 passes 205 as both the display name and the extension.
        if (groupParticipant.getContact() != null)
            displayName = groupParticipant.getContact().getDisplayName();
        else
            displayName = groupParticipant.getExtension();

        GroupInfoListener listener = (GroupInfoListener) getActivity();
        listener.changeRole(role, displayName, groupParticipant.getExtension());
        dismiss();
    }

    /**
     * Every value goes into the arguments bundle under the keys onCreateDialog reads, so it
     * survives fragment recreation; the participant must be Serializable, and ownerExtension later
     * becomes the extension inside the GroupParticipantRole.
     */
    public static GroupInfoDialog newInstance(@NonNull GroupParticipant groupParticipant, boolean areWeAdmin, boolean isReadOnly, boolean isMeetingsEnabled, String ownerExtension) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "GroupInfoPressDialog:newInstance() group participant: " + groupParticipant + ", admin: " + areWeAdmin + ", isReadOnly = " + isReadOnly + ", isMeetingsEnabled = " + isMeetingsEnabled);

        GroupInfoDialog groupInfoDialog = new GroupInfoDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_GROUP_PARTICIPANT", groupParticipant);
        bundle.putBoolean("KEY_IS_ADMIN", areWeAdmin);
        bundle.putBoolean("KEY_IS_READ_ONLY", isReadOnly);
        bundle.putBoolean("KEY_MEETINGS_ENABLED", isMeetingsEnabled);
        bundle.putString("KEY_USER_ID", ownerExtension);

        groupInfoDialog.setArguments(bundle);
        return groupInfoDialog;
    }

    /**
     * Keeps a row on screen but dimmed to half alpha and not clickable; it must run after any
     * setOnClickListener on the same row, because setting a click listener makes a view clickable
     * again.
     */
    protected void disableRow(ConstraintLayout generalLayout, TextView itemText, AppCompatImageView icon) {
        itemText.setAlpha(0.5f);
        generalLayout.setVisibility(View.VISIBLE);
        generalLayout.setClickable(false);
        icon.setEnabled(false);
        icon.setAlpha(0.5f);
    }

    @SuppressLint("InflateParams")
    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing participant is treated as fatal, since every row below depends on it.
        GroupParticipant groupParticipant = (GroupParticipant) bundle.getSerializable("KEY_GROUP_PARTICIPANT");
        if (groupParticipant == null)
            throw new RuntimeException("Got null group participant");
        Contact contact = groupParticipant.getContact();

        // The dialog is built here with the app's bottom sheet style and returned instead of the
        // one from super.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the dialog becomes its container through
        // setContentView.
        View dialogView = inflater.inflate(R.layout.group_info_dialog_fragment, null);
        dialog.setContentView(dialogView);

        ConstraintLayout privateMessage = dialogView.findViewById(R.id.private_message_cell);
        ConstraintLayout call = dialogView.findViewById(R.id.call_cell);
        ConstraintLayout meeting = dialogView.findViewById(R.id.meeting_cell);
        ConstraintLayout remove_participant = dialogView.findViewById(R.id.remove_participant_cell);
        ConstraintLayout assign_admin = dialogView.findViewById(R.id.assign_as_admin);
        ConstraintLayout info = dialogView.findViewById(R.id.contact_info);

        TextView contactName = dialogView.findViewById(R.id.contact_name);
        TextView assign_admin_text = dialogView.findViewById(R.id.text_assign_admin);
        TextView remove_participant_text = dialogView.findViewById(R.id.text_remove_participant);

        AppCompatImageView assign_admin_img = dialogView.findViewById(R.id.image_assign_admin);
        AppCompatImageView remove_participant_img = dialogView.findViewById(R.id.image_remove);

        remove_participant.setOnClickListener(v -> removeParticipant(groupParticipant, v));

        // Without a contact only the remove and role rows can remain, and the header falls back to
        // the extension.
        if (contact == null) {
            contactName.setText(groupParticipant.getExtension());
            meeting.setVisibility(View.GONE);
            call.setVisibility(View.GONE);
            privateMessage.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
        } else {
            contactName.setText(groupParticipant.getContact().getDisplayName());
        }

        // Listeners are attached even when contact is null; those rows are GONE then, so their
        // handlers never see a null contact from a tap.
        privateMessage.setOnClickListener(v -> openPrivateMessage(contact, v));
        info.setOnClickListener(v -> openContactInfo(contact, v));
        call.setOnClickListener(v -> callParticipant(contact, v));
        meeting.setOnClickListener(v -> startMeeting(contact, v));
        // Recomputes meeting visibility after the null-contact branch, so the feature flag alone
        // cannot show the row when there is no contact.
        boolean meetingOptionAvailable = bundle.getBoolean("KEY_MEETINGS_ENABLED") && contact != null;
        meeting.setVisibility(meetingOptionAvailable ? View.VISIBLE : View.GONE);

        boolean we_are_admin = bundle.getBoolean("KEY_IS_ADMIN");
        boolean is_read_only = bundle.getBoolean("KEY_IS_READ_ONLY");

        // An owner's remove row is shown dimmed; this runs after the listener at the top so the
        // row stays non-clickable.
        if (groupParticipant.getRole() == GroupRole.OWNER)
            disableRow(remove_participant, remove_participant_text, remove_participant_img);

        // Runs after the owner check on purpose: disableRow sets the row VISIBLE, and this hides
        // it again for non-admins or read-only groups.
        if (is_read_only || !we_are_admin) {
            remove_participant.setVisibility(View.GONE);
        }

        String groupAdminExtension;
        if (we_are_admin) {
            assign_admin.setVisibility(View.VISIBLE);
            // Owners get a dimmed "dismiss owner" row with no click listener at all.
            if (groupParticipant.getRole() == GroupRole.OWNER) {
                //owner is not changeable
                assign_admin_text.setText(R.string.dismiss_owner);
                disableRow(assign_admin, assign_admin_text, assign_admin_img);
            } else {
                //when chatting with member, 'assign as admin' option is available, otherwise (chatting with admin) - 'dismiss admin' option
                GroupRole role = (groupParticipant.getRole() == GroupRole.MEMBER) ? GroupRole.ADMINISTRATOR : null;
                // MEMBER maps to ADMINISTRATOR and ADMINISTRATOR to MEMBER; any other role leaves
                // role null and the row text as laid out.
                if (groupParticipant.getRole() == GroupRole.MEMBER) {
                    role = GroupRole.ADMINISTRATOR;
                    assign_admin_text.setText(R.string.assign_as_admin);
                    // A member without a contact cannot be promoted from here, though the listener
                    // below is still attached to the hidden row.
                    if (groupParticipant.getContact() == null) {
                        assign_admin.setVisibility(View.GONE);
                    }
                } else {
                    if (groupParticipant.getRole() == GroupRole.ADMINISTRATOR) {
                        role = GroupRole.MEMBER;
                        assign_admin_text.setText(R.string.dismiss_admin);
                    }
                }
                // The target role is paired with the extension passed to newInstance as
                // ownerExtension, not with the participant's own extension, which changeRole sends
                // separately.
                groupAdminExtension = bundle.getString("KEY_USER_ID");
                GroupParticipantRole gpr = new GroupParticipantRole(groupAdminExtension, role);
                assign_admin.setOnClickListener(v -> changeRole(groupParticipant, gpr, v));
            }
        } else {
            // Non-admins never see the role row, whatever the participant's role.
            assign_admin.setVisibility(View.GONE);
        }

        return dialog;
    }
}
