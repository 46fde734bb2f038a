/*
 * Shows a confirmation dialog without setting any content view and, if the user confirms, removes
 * the current user from a group, then closes. onCreate reads the group id from the intent and
 * checks whether the current user is still an active member. It shows GeneralDialogFragment with
 * leave-and-delete wording for an active member and remove wording otherwise, and puts the id in
 * the dialog's bundle. A positive click calls leaveAndDeleteGroup, which shows a progress dialog
 * and asks the messaging API to delete the user's membership. The callback uses the response code
 * to choose between observing whether the group still exists and showing an error toast.
 */
package com.solvidor.timetocall.messaging.groups;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import account.AccountManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.GroupManager;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.GroupService;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.ToastHelper;

public class TransparentDeleteGroupActionActivity extends AppCompatActivity implements GeneralDialogFragment.DialogClickListener {

    private ProgressDialog progressDialog;

    /**
     * The first value the existence LiveData delivers calls handleRemoveResult. The observer is
     * bound to this activity's lifecycle, so it stops once the activity is destroyed.
     */
    private void observeGroup(String groupId) {
        MessagingManager.getMessagingApi().isGroupExistLive(groupId).observe(this, (exists) -> handleRemoveResult(groupId, exists));
    }

    private void leaveAndDeleteGroup(String groupId) {
        showProgressBar(true);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TransparentDeleteGroupActionActivity:onDeleteGroupConfirmed() invoked.");

        // The member to delete is identified by the session's own extension, and the ADMINISTRATOR
        // role is sent with it.
        GroupMember groupMember = new GroupMember(AccountManager.getInstance().getSession().getExtension(), GroupRole.ADMINISTRATOR);
        MessagingManager.getMessagingApi().deleteParticipant(groupId, groupMember, new GroupService.GroupMemberDeleteCallback() {
            @Override
            public void onMemberDeleted(GroupResponse updatedGroup, int responseCode, String extension) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                        "LeaveAndDeleteGroupListener:onDeleteParticipantResponse() Status: " + responseCode + ", Group response: " + updatedGroup);

                // Dismisses the progress dialog before any toast is shown, whatever the response
                // code.
                showProgressBar(false);

                // 200 and 404 both go on to observe whether the group still exists; 0 keeps the
                // group and reports a failure.
                if (responseCode == 200) {
                    observeGroup(groupId);
                }

                // 404: the member was not found. The toast names the extension, and the group is
                // still observed, matching the log's "Removing group anyway".
                if (responseCode == 404) {
                    LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.ACTIVITIES, "TransparentDeleteGroupActionActivity:showErrorDialog()  - failed to remove a participant %s (not found)."
                            + "Removing group anyway.", extension);
                    ToastHelper.makeToastWithLayout(TransparentDeleteGroupActionActivity.this,
                            R.layout.error_toast_group_info,
                            0,
                            String.format(getString(R.string.remove_group_member_error), extension),
                            1);
                    observeGroup(groupId);
                }
                // 0 is handled as a network problem: a generic error toast is shown and the group
                // is not observed.
                if (responseCode == 0) {
                    LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.ACTIVITIES, "TransparentDeleteGroupActionActivity:showErrorDialog()  - "
                            + "failed to remove a participant %s (not found).Keep the group. Couldn't delete a member: network problem", extension);
                    ToastHelper.makeToastWithLayout(TransparentDeleteGroupActionActivity.this,
                            R.layout.error_toast_group_info,
                            0,
                            getString(R.string.remove_group_error),
                            1);
                }
                // Runs after whichever branch applied, including codes other than 200, 404 and 0,
                // which show nothing.
                finish();
            }
        });
    }

    /**
     * exists is unboxed, so the LiveData is expected to deliver non-null values. When the group is
     * gone, its name is read from the local database for the toast text.
     */
    private void handleRemoveResult(String groupId, Boolean exists) {
        if (!exists) {
            GroupData groupData = GroupManager.getInstance().getGroupFromDb(groupId, this, true);
            ToastHelper.makeToastWithLayout(this,
                    R.layout.error_toast_group_info,
                    0,
                    String.format(getString(R.string.remove_group_member_error), groupData.getName()),
                    1);
        }

        finish();
    }

    private void showProgressBar(boolean show) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TransparentDeleteGroupActionActivity:showProgressBar() Show: " + show);

        // The current dialog is always dismissed first, so repeated calls with true never stack
        // progress dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.favorite_action_please_wait));
        }
    }

    /**
     * The id travels under "EXTRA_GROUP_ID", the same key onCreate reads and puts into the dialog
     * bundle.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, TransparentDeleteGroupActionActivity.class);
        intent.putExtra("EXTRA_GROUP_ID", groupId);
        context.startActivity(intent);
    }

    @Override
    public void onPositiveClicked(String dialogTag, String userInput, Bundle requestInfo) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                "TransparentDeleteGroupActionActivity:onOkPressed() userInput: " + userInput + ", requestInfo: " + requestInfo);
        // Only the tag used in onCreate leads to deletion, and the id comes from the bundle
        // attached there rather than from the intent. Any other tag just closes the activity.
        if (dialogTag.equals("DIALOG_LEAVE_AND_DELETE_GROUP")) {
            leaveAndDeleteGroup(requestInfo.getString("EXTRA_GROUP_ID"));
        } else {
            finish();
        }
    }

    @Override
    public void onNegativeClicked(String dialogTag, String userInput, Bundle requestInfo) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String groupId = intent.getStringExtra("EXTRA_GROUP_ID");
        GroupData groupData = MessagingManager.getMessagingApi().getGroup(groupId);
        // The current user's membership record is looked up by session extension; its active flag
        // chooses between the two dialog wordings below.
        boolean isActive = groupData.getMember(AccountManager.getInstance().getSession().getExtension()).isActive();

        String title;
        String msg;
        String okButton;

        Bundle dialogDetails = new Bundle();
        dialogDetails.putString("EXTRA_GROUP_ID", groupId);

        if (isActive) {
            title = getString(R.string.delete_group_leave_and_delete_title);
            msg = String.format(getString(R.string.delete_group_leave_and_delete_body), groupData.getName());
            okButton = getString(R.string.delete_conversation_delete_button);
        } else {
            title = getString(R.string.remove_group_remove_title);
            msg = getString(R.string.group_info_delete_group_dialog_msg);
            okButton = getString(R.string.general_Yes_Remove);
        }
        String cancelButton = getString(R.string.delete_conversation_cancel_button);
        DialogFragment readOnlyDialog = GeneralDialogFragment.newInstance(title, msg, okButton, cancelButton, dialogDetails);
        readOnlyDialog.show(getSupportFragmentManager(), "DIALOG_LEAVE_AND_DELETE_GROUP");
        // Marks the dialog cancelable, so back or an outside touch can dismiss it.
        readOnlyDialog.setCancelable(true);
    }
}
