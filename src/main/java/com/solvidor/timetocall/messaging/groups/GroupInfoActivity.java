/*
 * Shows and edits one chat group: its name, description, photo and member list, all read from the
 * messaging API by the GROUP_ID the intent carries. updateViews reloads the group and redraws
 * every section; it runs on create, on resume, and whenever the group-changed local broadcast
 * arrives between onStart and onStop. Edits go out through the messaging API or the group manager
 * with this activity as the callback, and the callbacks hide the progress dialog, toast failures
 * and log analytics. A photo change chains camera or picker, then cropper, then upload, keyed by
 * request codes 2, 3 and 203, while adding members returns with code 4. Confirm dialogs report
 * back through onPositiveClicked, which branches on the tag each dialog was shown with.
 */
package com.solvidor.timetocall.messaging.groups;

import account.AccountManager;
import app.analytics2.AnalyticsTracker;
import contacts.fragments.ContactsListFragment;
import contacts2.Contact;
import contacts2.ContactData;
import app.messaging.ConversationDestination;
import app.messaging.MuteConversationDialogFragment;
import app.features.FeaturesProvider;
import imagepick.ImagePickerLauncher;
import app.groupinfo.GroupInfoDialog;
import app.groupinfo.GroupInfoListener;
import app.groups.GroupInfoChangedData;
import app.attachment.UiImageAttachment;
import app.contacts.actions.ContactEntry;
import app.launch.CallLauncher;
import app.launch.MessageLauncher;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import lookup.ContactLookup;
import app.messaging2.MessagingUtils;
import app.meetings.start.StartMeetingHandler;
import messages2.ConversationMute;
import imageresult.ImagePickerHelper;
import profilepicture.ProfilePictureActions;
import profilepicture.ProfilePictureDialog;
import app.chat.GroupSystemMessageUtils;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.util.StringUtils;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.GroupData;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.GroupService;
import com.solvidor.messaging.GroupUpdateField;
import com.solvidor.messaging.GroupManager;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.messaging.netwotk.mutenotifications.eMuteDuration;
import com.solvidor.messaging.proxies.data.GroupParticipantRole;
import com.solvidor.timetocall.messaging.ContactsSearchActivity;
import com.solvidor.timetocall.messaging.attachments.CameraActivity;
import com.solvidor.timetocall.ui.AvatarView;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.ToastHelper;
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity;
import com.solvidor.timetocall.ui.contacts.ContactsAdapter;
import com.solvidor.timetocall.ui.contacts.ContactSelection;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements the dialog, profile picture, participant and group service callback interfaces so
 * those components can all call back into this one activity, which passes itself as the listener.
 */
public class GroupInfoActivity extends AppCompatActivity implements ProfilePictureActions,
        GeneralDialogFragment.DialogClickListener, GroupService.GroupUpdateCallback, GroupInfoListener, GroupService.GroupStateCallback, GroupService.GroupMemberUpdateCallback {

    /**
     * Fragment tags for the confirm dialogs; onPositiveClicked switches on these same strings, so
     * a tag used in show() and its case label must stay identical.
     */
    private static final String DIALOG_DELETE_GROUP = "DIALOG_DELETE_GROUP";

    private static final String REMOVE_CONTACT_DIALOG = "REMOVE_CONTACT_DIALOG";

    public static final String EDIT_GROUP_NAME_DIALOG = "EDIT_GROUP_NAME_DIALOG";
    private static final String DIALOG_LEAVE_AND_DELETE_GROUP = "DIALOG_LEAVE_AND_DELETE_GROUP";
    private static final String DELETE_GROUP_PHOTO = "DELETE_GROUP_PHOTO";

    /**
     * Extension of the signed-in user, read once in onCreate; used to decide whether that user is
     * still active in the group and to build conversationId.
     */
    private String currentUserExtension;
    private TextView nameView;
    private AvatarView avatar;
    private TextView descriptionView;
    private TextView participantsLabel;
    private RecyclerView participantsList;
    /**
     * Latest snapshot of the group, replaced by updateViews and openAddMembers; most handlers read
     * it, so it must be loaded before any menu or click handler runs.
     */
    private GroupData group;
    private String groupId;
    /**
     * Recomputed on every updateViews; controls the edit menu item, the camera badge, the
     * add-members row, and whether tapping the avatar opens the edit sheet or the read-only avatar
     * screen.
     */
    private boolean isAdmin;
    private CallLauncher noConnectionDialogHelper;

    /**
     * Factory read once in onCreate to produce noConnectionDialogHelper; being a field, it can be
     * swapped before onCreate to supply another CallLauncher.
     */
    private OverridableReader<CallLauncher> dialogHelperFactory = new OverridableReader<CallLauncher>() {
        @Override
        public CallLauncher read() {
            return new CallLauncher();
        }
    };

    /**
     * Same pattern as dialogHelperFactory, producing the MessageLauncher kept in
     * sendMessageHelper.
     */
    private OverridableReader<MessageLauncher> sendHelperFactory =
            new OverridableReader<MessageLauncher>() {
                @Override
                public MessageLauncher read() {
                    return new MessageLauncher();
                }
            };

    private List<GroupParticipant> participants;

    /**
     * Receives the group-changed local broadcast registered in onStart and redraws everything from
     * the stored group.
     */
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES,
                    "GroupInfoActivity:mLocalBroadCastReceiver:onReceive() invoked. intentAction: " + intent.getAction());

            updateViews();
        }
    };

    private LinearLayout descriptionLayout;
    private FrameLayout addMembersLayout, readOnlyLayout;
    private Toolbar toolbar;
    private AppCompatImageView cameraBadge;
    private ProgressDialog progressDialog;
    private String groupName;
    private FeaturesProvider featuresProvider = new FeaturesProvider();
    private MessageLauncher sendMessageHelper;
    // Captured image(change avatar) uri
    private Uri photoUri = Uri.EMPTY;
    @PluralsRes
    protected int capacityReachedPluralRes = R.plurals.messaging_contacts_group_capacity_reached;

    private TextView addMembersButton;

    private String conversationId;
    private ConversationMute muteSettings;
    /**
     * Number of description lines shown before the see-more label; static, so every instance
     * shares it.
     */
    private static int collapsedLineCount = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:onCreate() invoked.");

        setContentView(R.layout.activity_group_info);
        descriptionLayout = findViewById(R.id.description_layout);

        // The launching intent must carry extras with a GROUP_ID; every group lookup, upload and
        // delete in this activity uses this id.
        groupId = getIntent().getExtras().getString("GROUP_ID");

        // Both helpers are created here, not at field initialisation, so any replacement factory
        // set before onCreate takes effect.
        noConnectionDialogHelper = dialogHelperFactory.read();
        sendMessageHelper = sendHelperFactory.read();
        addMembersButton = (TextView) findViewById(R.id.add_members);
        addMembersButton.setOnClickListener((view -> onAddMembersClicked(view)));

        this.avatar = (AvatarView) findViewById(R.id.group_avatar);
        this.nameView = (TextView) findViewById(R.id.group_info_name);
        this.descriptionView = (TextView) findViewById(R.id.group_info_description);
        participantsLabel = (TextView) findViewById(R.id.number_of_participants_label);
        participantsList =
                (RecyclerView) findViewById(R.id.participants_list_recycler_view);
        // Read before conversationId is built and before updateViews, both of which depend on it.
        currentUserExtension = AccountManager.getInstance().getSession().getExtension();

        toolbar = findViewById(R.id.collapsingToolbarLayout);
        cameraBadge = findViewById(R.id.camera_badge_avatar);
        // Mute settings are keyed by group id plus the user's extension, for example group "g1"
        // and extension "201" give "g1_201".
        conversationId = this.groupId + "_" + currentUserExtension;
        setSupportActionBar(toolbar);
        // setSupportActionBar on the previous line is what makes getSupportActionBar non-null
        // here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        addMembersLayout = findViewById(R.id.add_members_layout);
        readOnlyLayout = findViewById(R.id.read_only_layout);

        // Runs last because it touches every view found above, including addMembersLayout and
        // readOnlyLayout.
        updateViews();


    }

    /**
     * Crops the captured image
     *
     * @param imageUri which needs cropping
     */
    private void cropImage(Uri imageUri) {
        // Opens the cropper on the given image with a fixed 1:1 rectangle and no auto zoom or
        // guidelines; its result comes back to onActivityResult under request code 203.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "CreateGroupActivity:cropImage() invoked.");
        CropImageOptions options = new CropImageOptions();
        options.autoZoomEnabled = false;
        options.initialCropWindowPaddingRatio = 0;
        options.cropMenuCropButtonTitle = getString(R.string.general_Done);
        options.activityTitle = getString(R.string.scale_and_move);
        options.cropShape = CropImageView.CropShape.RECTANGLE;
        options.guidelines = CropImageView.Guidelines.OFF;
        options.fixAspectRatio = true;
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        Bundle crop = new Bundle();
        crop.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, imageUri);
        crop.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
        startActivityForResult(new Intent(this, CropImageActivity.class)
                .putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, crop), 203);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "ProfileActivity:onActivityResult() Request code: " + requestCode + ", result code: " + resultCode);
        // Request codes: 2 is the camera screen started by onTakePhoto, 3 is the image picker, 203
        // is the cropper, and 4 is the contact search started by openAddMembers.
        switch (requestCode) {
            case 2: {
                // A camera success crops the returned image; result code 1 from the camera screen
                // switches to the picker instead, which reports back under code 3.
                if (resultCode == RESULT_OK)
                    cropImage(data.getData());
                else if (resultCode == 1) {
                    ImagePickerLauncher fi = new ImagePickerLauncher();
                    fi.pickImage(this, 3);
                }
                break;
            }
            case 3: {
                if (resultCode == RESULT_OK) {
                    // Only the first picked image is cropped and used as the avatar.
                    List<Image> images = ImagePickerHelper.getImages(data);
                    cropImage(ImagePickerLauncher.toUri(images.get(0).getPath()));
                }
                break;
            }
            case 203: {
                // Reading the bitmap, saving it and starting the upload all sit inside the try, so
                // any failure along that chain hides the progress dialog and shows the photo error
                // toast.
                try {
                    CropImage.ActivityResult result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                    if (resultCode == RESULT_OK) {
                        photoUri = result.getUriContent();
                        // Skips the upload when the cropper handed back the Uri.EMPTY instance;
                        // the progress dialog is only shown once an upload will actually start.
                        if (photoUri != Uri.EMPTY) {
                            showProgressBar(true);
                            // The cropped image is loaded as a bitmap and written to a temporary
                            // file because uploadAvatarAsync takes a File, not a Uri.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                    this.getContentResolver(), photoUri);
                            File photoFile = MessagingUtils.saveAvatarToTempFile(getApplicationContext(),
                                    bitmap);
                            MessagingManager.getInstance().getGroupManager().uploadAvatarAsync(groupId, photoFile, this);
                        }

                    }
                } catch (Exception e) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "GroupInfoActivity:onActivityResult() exception: ", e);
                    showProgressBar(false);
                    showErrorToast(getString(R.string.updating_group_photo_error));
                }
                break;
            }

            case 4:
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.ACTIVITIES, "GroupInfoActivity:onActivityResult() : SEARCH_CONTACTS_RESULT_CODE");
                // After the contact search screen closes, the member list is rebuilt from the
                // group snapshot that openAddMembers loaded.
                createParticipantsList(group.getMemberNames());
        }
    }

    /**
     * Maps each member extension to a directory contact and drops members without one, so five
     * members of whom two are unknown give an array of three.
     */
    Contact[] getParticipantContacts() {
        return Arrays.stream(group.getMemberNames()).map((extension -> findContact(extension)))
                .filter(Objects::nonNull).toArray((size -> createContactArray(size)));
    }

    private static Contact[] createContactArray(int size) {
        return new Contact[size];
    }

    private static Contact findContact(String extension) {
        return ContactLookup.getInstance().findByExtension(extension);
    }

    /**
     * Application onStart() call must be matched by a call to {@link #onStop}.
     */
    @Override
    public void onStart() {
        super.onStart();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:onStart() invoked.");
        // attach notification listener
        IntentFilter localBroadcastFilter = new IntentFilter("ACTION_GROUPS_EVT_GROUP_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver,
                localBroadcastFilter);
    }


    @Override
    public void onResume() {
        // Redraws on every resume so changes made on other screens, such as the edit screen, are
        // shown.
        super.onResume();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:onResume() invoked.");
        updateViews();
    }

    /**
     * Application onStop() call must be matched by a call to {@link #onStart}.
     */
    @Override
    public void onStop() {
        super.onStop();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:onStop() invoked.");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
    }

    /**
     * Admins get the photo action sheet, told whether a photo key exists so it can offer removal;
     * everyone else only views the photo on AvatarInfoActivity.
     */
    public void showGroupProfilePictureAlertDialog(View view) {
        if (!isAdmin) {
            Intent intent = new Intent(view.getContext(), AvatarInfoActivity.class);
            intent.putExtra("GROUP_ID", groupId);
            startActivity(intent);
        } else {
            ProfilePictureDialog dialog = ProfilePictureDialog.newInstance(
                    view.getContext(),
                    !StringUtils.isEmpty(GroupManager.getInstance().getPhotoKey(groupId)),
                    true, groupId);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "");
        }


    }

    @Override
    public void onMemberUpdated(boolean isSucceed, GroupRole role, String extension) {

        if (!isSucceed) {
            String errorMessage = role == GroupRole.ADMINISTRATOR ? String.format(getString(R.string.assigning_as_admin_error), extension) : String.format(getString(R.string.dismiss_admin_error), extension);
            showErrorToast(errorMessage);
        }
        showProgressBar(false);
    }

    /**
     * Handles the result of removing another member; on status 200 the screen is redrawn,
     * otherwise the error names the member by contact display name, falling back to the raw
     * extension.
     */
    public class LeaveGroupListener implements GroupService.GroupMemberDeleteCallback {

        @Override
        public void onMemberDeleted(GroupResponse g,
                                    int status,
                                    String extension) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "LeaveGroupListener:onDeleteParticipantResponse() Status: " + status
                            + ", response: " + g);
            showProgressBar(false);
            if (status != 200) {
                String displayName;

                Contact c = ContactLookup.getInstance().findByExtension(extension);
                if (c != null) {
                    displayName = c.getDisplayName();
                } else {
                    displayName = extension;
                }

                String errMsg = String.format(getString(R.string.remove_group_member_error),
                        displayName);
                showErrorToast(errMsg);
                return;
            }
            updateViews();
        }
    }

    /**
     * Handles the result of the current user leaving or deleting the group; on status 200 it
     * returns result code 300 to the caller and closes this screen, otherwise it toasts with the
     * group name and stays.
     */
    public class LeaveAndDeleteGroupListener implements GroupService.GroupMemberDeleteCallback {

        @Override
        public void onMemberDeleted(GroupResponse g,
                                    int status,
                                    String extension) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "LeaveAndDeleteGroupListener:onDeleteParticipantResponse() Status: " + status
                            + ", Group response: " + g);

            showProgressBar(false);
            if (status != 200) {
                String errMsg = String.format(
                        getString(R.string.leave_group_failed_error), groupName);
                showErrorToast(errMsg);
                return;
            }
            Intent resultIntent = new Intent();
            setResult(300, resultIntent);
            finish();
        }
    }

    /**
     * Click on Ok of dialog
     *
     * @param dialogTag which dialog has triggered
     * @param text      entered by user as group name
     */
    @Override
    public void onPositiveClicked(String dialogTag, String text, Bundle extras) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:onOkPressed() " + "User input: " + text + ", " +
                        "dialog tag: " + dialogTag);
        GroupMember leaveGroupParticipant;
        String extension;
        // dialogTag is the tag the confirm dialog was shown with, which selects the action;
        // negative clicks only log.
        switch (dialogTag) {
            case EDIT_GROUP_NAME_DIALOG:

                showProgressBar(true);

                // Name
                GroupInfoChangedData groupInfo = GroupInfoChangedData.builder()
                        .groupName(text)
                        .build();
                MessagingManager.getMessagingApi()
                        .updateGroupInfo(groupId, groupInfo, this);

                break;
            case DELETE_GROUP_PHOTO:
                // The avatar is cleared locally at once with the placeholder, without waiting for
                // deleteAvatarAsync, and the removal is logged as successful.
                this.photoUri = Uri.EMPTY;
                MessagingManager.getInstance().getGroupManager().deleteAvatarAsync(groupId);
                this.avatar.setGroupAvatar("",
                        R.drawable.ic_info_group_avatar, "");
                // Send analytics
                trackGroupChange(true, GroupUpdateField.PHOTO_REMOVED);
                break;

            // Leaving an active group and removing an inactive one send the same request: delete
            // the current user from the group, with the result handled by
            // LeaveAndDeleteGroupListener.
            case DIALOG_LEAVE_AND_DELETE_GROUP:
            case DIALOG_DELETE_GROUP:

                showProgressBar(true);
                extension =
                        AccountManager.getInstance().getSession().getExtension();

                leaveGroupParticipant =
                        new GroupMember(extension, GroupRole.ADMINISTRATOR);

                MessagingManager.getMessagingApi()
                        .deleteParticipant(groupId, leaveGroupParticipant,
                                new LeaveAndDeleteGroupListener());
                // For an inactive group, report an error if the group could not be removed
                if (!GroupSystemMessageUtils.isContactGroupActive(group, extension)) {
                    MessagingManager.getMessagingApi().isGroupExistLive(groupId).observe(this, isDeleted -> onRemoveMemberResult(isDeleted));
                }
                break;


            case REMOVE_CONTACT_DIALOG:
                // The extension comes from the bundle that removeParticipant attached to this
                // dialog.
                leaveGroup(extras.getString("EXTENSION"),
                        new LeaveGroupListener());
                break;

        }
    }

    private void onRemoveMemberResult(Boolean isDeleted) {
        // A false result means the group could not be removed; a true result is silent.
        if (!isDeleted) {
            String errorMsg = String.format(getString(R.string.remove_group_member_error), groupName);
            showErrorToast(errorMsg);
        }
    }

    @Override
    public void onNegativeClicked(String dialogTag, String edittext, Bundle extras) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:onCancelPressed() " + "User input: " + edittext + ", " +
                        "Dialog: " + dialogTag);

    }

    /**
     * Called when a group modification request completes
     *
     * @param groupResponse    the updated group
     * @param isSucceeded      whether the modification succeeded
     * @param fieldThatChanged the field that was modified
     */
    @Override
    public void onGroupUpdated(GroupResponse groupResponse,
                               boolean isSucceeded,
                               GroupUpdateField fieldThatChanged) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:OnModifyGroupResponse()" + ", group response: " +
                        groupResponse);

        // On failure the avatar is reset to the stored photo URL and key, undoing any local
        // preview, before the error toast and the failure analytics event.
        if (!isSucceeded) {
            this.avatar.setGroupAvatar(GroupManager.getInstance().getPhotoUrl(groupId),
                    R.drawable.ic_info_group_avatar, GroupManager.getInstance().getPhotoKey(groupId));
            showErrorToast(getString(R.string.updating_group_info_error));
            // Track in analytics layer
            trackGroupChange(false, fieldThatChanged);
            showProgressBar(false);
            return;
        }

        showProgressBar(false);
        // On success the name and description come from the server response, not from the user's
        // input, and the cached groupName used in dialog texts is updated.
        groupName = groupResponse.getName();
        nameView.setText(groupName);
        // description
        String description = groupResponse.getDescription();
        descriptionView.setText(description);
        // An empty description hides its whole section; this callback does not make a hidden
        // section visible again, which only updateViews does.
        if (StringUtils.isEmpty(description)) {
            descriptionLayout.setVisibility(View.GONE);
        }
        // Track in analytics layer
        trackGroupChange(true, fieldThatChanged);

    }

    /**
     * Sends analytics event for a group change
     *
     * @param success          whether the change succeeded
     * @param fieldThatChanged which field was changed
     */
    private void trackGroupChange(boolean success, GroupUpdateField fieldThatChanged) {
        // Builds at most two params: "Edit Type" only for PHOTO_EDIT and PHOTO_REMOVED, plus
        // "Failed". A successful photo removal logs {"Edit Type": "Photo removed", "Failed":
        // "No"}, while a failed name change logs only {"Failed": "Yes"}.
        Map<String,Object> eventParams = new HashMap<>(3);
        // Check which field has been updated
        switch (fieldThatChanged) {
            case PHOTO_EDIT:
                eventParams.put("Edit Type", "Photo updated");
                break;
            case PHOTO_REMOVED:
                eventParams.put("Edit Type", "Photo removed");
                break;
            default:
                break;
        }

        eventParams.put("Failed", success ? "No" : "Yes");
        AnalyticsTracker.getInstance().logEventWithParams("Group Changed", eventParams);

    }

    /**
     * Called with the result of updating the group photo
     *
     * @param isSucceeded whether the photo was updated
     */
    @Override
    public void onActiveChanged(boolean isSucceeded) {
        // Success shows the cropped local image from photoUri with an empty key; failure falls
        // back to the stored group photo URL and key.
        if (isSucceeded) {
            this.avatar.setGroupAvatar(this.photoUri.toString(), R.drawable.ic_info_group_avatar, "");
        } else {
            this.avatar.setGroupAvatar(GroupManager.getInstance().getPhotoUrl(groupId), R.drawable.ic_info_group_avatar, GroupManager.getInstance().getPhotoKey(groupId));
            showProgressBar(false);
            showErrorToast(this.getString(R.string.updating_group_photo_error));
        }
        showProgressBar(false);
        // Always logged as a photo edit, whatever the outcome.
        trackGroupChange(isSucceeded, GroupUpdateField.PHOTO_EDIT);
    }

    @Override
    public void changeRole(GroupParticipantRole role, String profile, String entry) {
        // The progress dialog stays up until a result arrives; onMemberUpdated, the member-update
        // callback, hides it. The activity is passed as a weak reference, so the callback can be
        // dropped if the activity is gone.
        showProgressBar(true);
        MessagingManager.getInstance().updateGroupMember(groupId, role, profile, entry, new WeakReference<>(this));

    }

    @Override
    public void removeParticipant(GroupParticipant groupParticipant) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:removeParticipant() invoked. " +
                        "Group Participant: " + groupParticipant);

        // The extension travels in the dialog's extras bundle under "EXTENSION", where
        // onPositiveClicked reads it back.
        Bundle data = new Bundle();
        data.putString("EXTENSION", groupParticipant.getExtension());
        Contact contact = groupParticipant.getContact();
        // Falls back to the raw extension when the participant has no directory contact.
        String participantName;
        if (contact == null) {
            participantName = groupParticipant.getExtension();
        }
        else{
            participantName = contact.getDisplayName();
        }
        GeneralDialogFragment dialogFragment =
                GeneralDialogFragment.newInstance(String.format(
                        getString(R.string.group_info_remove_participant_dialog_title),
                        participantName),
                        String.format(getString(R.string.group_info_remove_participant_dialog_msg),
                                participantName, groupName),
                        getString(R.string.group_info_remove_participant_ok_button),
                        getString(R.string.group_info_remove_participant_cancel_button), data);
        dialogFragment.show(getSupportFragmentManager(), REMOVE_CONTACT_DIALOG);
    }

    /**
     * Shows the progress dialog and sends the delete request; the given listener decides what
     * happens on the response.
     */
    private void leaveGroup(String participantExt,
                            GroupService.GroupMemberDeleteCallback listener) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:leaveGroup() Extension: " + participantExt + ", Listener:" + " " + listener);

        // The member to delete is always described with the ADMINISTRATOR role, whatever role the
        // member actually has.
        GroupMember leaveGroupParticipant =
                new GroupMember(participantExt, GroupRole.ADMINISTRATOR);

        showProgressBar(true);
        MessagingManager.getMessagingApi()
                .deleteParticipant(groupId, leaveGroupParticipant, listener);
    }

    private void updateViews() {
        // Reads a fresh snapshot each time, so every view below reflects the current group state.
        group = MessagingManager.getMessagingApi().getGroup(groupId);
        Boolean isGroupActive = GroupSystemMessageUtils.isContactGroupActive(group, currentUserExtension);
        if (!isGroupActive) {
            addMembersLayout.setVisibility(View.GONE);
        }
        String userExtension = AccountManager.getInstance().getSession().getExtension();
        // Owners and admins both count as admin for every control on this screen.
        isAdmin = group.isOwnerOrAdmin(userExtension);

        this.avatar.setGroupAvatar(GroupManager.getInstance().getPhotoUrl(groupId),
                R.drawable.ic_info_group_avatar, GroupManager.getInstance().getPhotoKey(groupId));
        String[] membersExtensions = group.getMemberNames();
        this.descriptionView.setText(group.getDescription());
        // The full description is stored in the view's tag before collapsing, because
        // collapseDescription replaces the displayed text with a shortened one; the edit screen
        // and the see-more click both read the full text back from the tag.
        this.descriptionView.setTag(this.descriptionView.getText());
        collapseDescription(collapsedLineCount, this.getString(R.string.see_more), true);
        if (StringUtils.isEmpty(group.getDescription())) {
            descriptionLayout.setVisibility(View.GONE);
        }
        else {
            descriptionLayout.setVisibility(View.VISIBLE);
        }
        groupName = group.getName();
        this.nameView.setText(groupName);
        createParticipantsList(membersExtensions);
        // The add-members row needs both admin rights and an active membership; the read-only
        // notice shows exactly when the user is inactive.
        addMembersLayout.setVisibility(isAdmin && isGroupActive ? View.VISIBLE : View.GONE);
        readOnlyLayout.setVisibility(isGroupActive ? View.GONE : View.VISIBLE);
        cameraBadge.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    private void createParticipantsList(String[] membersExtensions) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:createParticipantsList() ");
        // Clears any child views before a new adapter is attached for the rebuilt list.
        participantsList.removeAllViews();

        // The count comes from the extension array passed in, while the rows come from
        // GroupParticipantList built from the group field.
        participantsLabel.setText(String.format(getResources()
                .getString(R.string.messaging_group_info_num_of_participants), membersExtensions.length));

        // Participants are ordered by compareParticipants, which puts owners and admins ahead of
        // plain members.
        GroupParticipantList scroller =
                new GroupParticipantList(currentUserExtension, group, (p1, p2) -> compareParticipants(p1, p2));

        this.participants = scroller.getParticipants();
        setupParticipantsAdapter(participants);
    }

    private GroupMemberAdapter setupParticipantsAdapter(List<GroupParticipant> participants) {
        // Row clicks go to onParticipantClick.
        GroupMemberAdapter.OnContactClickListener listener = (v, item) -> onParticipantClick(v, item);

        GroupMemberAdapter adapter = new GroupMemberAdapter(participants, listener);
        participantsList.setAdapter(adapter);
        return adapter;
    }

    /**
     * Returns -1 whenever p1 is an owner or admin, else 1 if p2 is, else 0. For a plain member p1
     * and an admin p2 it returns 1, so the admin sorts first; two plain members compare equal.
     */
    private static int compareParticipants(GroupParticipant p1, GroupParticipant p2) {
        if (p1.isOwner() || p1.isAdmin()) {
            return -1;
        }
        if (p2.isOwner() || p2.isAdmin()) {
            return 1;
        }
        return 0;
    }

    private void onParticipantClick(View v, GroupParticipant p) {
        // Rows without a resolved contact do nothing on click.
        if (p.getContact() == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                    "GroupInfoActivity:onClick() click on group participant without extension.");
            return;
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:onClick() click on group participant: " + p);

        GroupParticipant.builder().setRole(group.getRoleOf(p.getExtension()));

        // The dialog is told whether the viewer is admin, whether the screen is read-only because
        // the user is inactive, whether meetings are enabled, and the member's user id; its
        // choices come back through the GroupInfoListener methods below.
        GroupInfoDialog dialog = GroupInfoDialog.newInstance(p, isAdmin, !GroupSystemMessageUtils.isContactGroupActive(group, currentUserExtension)
                , featuresProvider.getFeatures().isMeetingEnabled(), group.getMember(p.getExtension()).getUserId());
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void openContactInfo(Contact contact) {
        // Uses contextProvider, not this directly, so the context passed can be replaced through
        // that field.
        ContactDetailsActivity.startWithContact(contextProvider.load(), contact);
    }

    @Override
    public void openPrivateMessage(Contact contact) {
        sendMessageHelper.startMessageThread(new ConversationDestination(contact, null), this);
    }


    @Override
    public void startMeeting(Contact contact) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:executeMeeting()");
        // A null contact is ignored; otherwise a meeting is started with just that contact's
        // extension and the source label "Group Contact".
        if (null == contact) {
            return;
        }

        List<String> list = new ArrayList<String>();
        list.add(app.messaging.MessagingUtils.extractExtension(contact));
        StartMeetingHandler handler = new StartMeetingHandler(this,
                list,
                "Group Contact");
        handler.startMeeting();
    }

    @Override
    public void callContact(Contact contact) {
        // Only calls when the contact has a non-empty "extension" entry; otherwise nothing
        // happens. executeCall may return a dialog, shown under the NO_CONNECTION tag.
        ContactData contactData = this.findPhoneNumberExtension(contact);
        if (contactData != null) {
            DialogFragment fragment = this.noConnectionDialogHelper.executeCall(this, contactData.getData(), contact.getDisplayName(), null, null);
            if (fragment != null) {
                fragment.show(getSupportFragmentManager(), "NO_CONNECTION");
            }
        }
    }
    /**
     * Returns the first data entry labelled exactly "extension" with a non-empty value, or null
     * when there is none.
     */
    private ContactData findPhoneNumberExtension(Contact contact) {
        ContactData result = null;

        for (ContactData cd : contact.getData()) {
            if ("extension".equals(cd.getDataLabel()) && !TextUtils.isEmpty(cd.getData())) {
                result = cd;
                break;
            }
        }

        return result;
    }


    @Override
    public void onChooseFromLibrary() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "CreateGroupActivity:chooseFromLibraryClicked()");

        // Same request code 3 as the camera fallback, so picks from either path end in the crop
        // step.
        new ImagePickerLauncher().pickImage(this, 3);
    }

    @Override
    public void onDeletePhoto() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "CreateGroupActivity:chooseToDeletePhotoClicked()");

        // Opens a confirm dialog with no title; confirming it reaches the DELETE_GROUP_PHOTO case
        // in onPositiveClicked.
        GeneralDialogFragment fragment =
                GeneralDialogFragment.newInstance(null, getApplicationContext()
                        .getString(R.string.activity_group_info_delete_group_photo),
                        getApplicationContext().getString(R.string.general_Delete),
                        getApplicationContext().getString(R.string.general_Cancel), null);
        fragment.show(getSupportFragmentManager(), DELETE_GROUP_PHOTO);
    }

    @Override
    public void onTakePhoto() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "CreateGroupActivity:takePhotoClicked()");
        Intent camera = new Intent(getApplicationContext(), CameraActivity.class);
        // The target file is a new name in the image attachment save directory, handed to the
        // camera screen as the intent data; the result comes back under request code 2.
        Uri imageUri = Uri.fromFile(new File(
                UiImageAttachment.getSaveDirectory(getApplicationContext()),
                UiImageAttachment.generateFileName()));
        camera.setData(imageUri);
        startActivityForResult(camera, 2);
    }


    private void showErrorToast(String message) {
        // Every error on this screen uses this custom toast layout with long duration.
        ToastHelper.makeToastWithLayout(this, R.layout.error_toast_group_info, 0, message, Toast.LENGTH_LONG);
    }


    /**
     * Public so the context used by openContactInfo can be replaced; by default it is this
     * activity.
     */
    public OverridableLoader<Context> contextProvider = new OverridableLoader<Context>() {
        @Override
        public Context load() {
            return GroupInfoActivity.this;
        }
    };

    private void onAddMembersClicked(View view) {
           openAddMembers();
    }

    private void openAddMembers(){
        // Reloads the group so the preselected contacts reflect the current members.
        group = MessagingManager.getMessagingApi().getGroup(groupId);
        Intent intent = new Intent(getApplicationContext(), ContactsSearchActivity.class);
        // Current members with a known contact are preselected, and both the selection limit and
        // the maximum count are 1000; members without a contact are not in the selection.
        intent.putExtra("extra_contacts_multi_selection_handler",
                new ContactSelection.Builder()
                        .addContacts(Arrays.asList(this.getParticipantContacts()))
                        .setLimit(1000)
                        .build());
        intent.putExtra("extra_contact_base", ContactsAdapter.SortOrder.NUMBER);
        intent.putExtra("extra_displayed_contacts_enum_set", EnumSet.of(ContactsListFragment.DisplayedContacts.COMPANY));
        intent.putExtra("extras_group_contacts_selected", new HashSet<Contact>());
        intent.putExtra("extras_group_inventory_selected", (Serializable) new ArrayList<ContactEntry>().toArray(new ContactEntry[0]));
        intent.putExtra("extras_max_number_of_contacts", 1000);
        intent.putExtra("support_disabled_messaging", true);
        intent.putExtra("capacity_reached_toast_plural_res_id", capacityReachedPluralRes);
        intent.putExtra("groupID", groupId);
        intent.putExtra("done_button_label", R.drawable.btn_add);
        // The result returns under request code 4, which rebuilds the participant list.
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.forward_slide_up_apear, R.anim.freeze_activity);
    }

    private void showProgressBar(boolean turnOn) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "GroupInfoActivity:showProgressBar() Show: " + turnOn);

        // Any open dialog is dismissed before a new one is shown, so repeated calls never stack
        // dialogs; passing false only dismisses.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (turnOn) {
            progressDialog =
                    ProgressDialog.show(this, "", getString(R.string.favorite_action_please_wait));
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_info_menu, menu);
        // Menu items are addressed by position: 0 is the admin-only edit item, 1 the mute item
        // shown only to active members, and 2 the leave or remove item. Reordering the menu
        // resource changes which item each line affects.
        menu.getItem(0).setVisible(isAdmin);
        menu.getItem(1).setVisible(GroupSystemMessageUtils.isContactGroupActive(this.group, currentUserExtension));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Mute state is read fresh on each menu preparation, so the mute item's title follows
        // changes made elsewhere.
        ConversationMute mute = new ConversationMute(conversationId);
        Boolean active = GroupSystemMessageUtils.isContactGroupActive(this.group, this.currentUserExtension);
        menu.getItem(0).setVisible(isAdmin);
        menu.getItem(1).setVisible(active);
        if (mute.isMuted()) {
            menu.getItem(1).setTitle(R.string.activity_group_info_unmute);
        } else {
            menu.getItem(1).setTitle(R.string.activity_group_info_mute);
        }
        // An active member sees "leave group"; an inactive one sees "remove group" for the same
        // item.
        if (active) {
            menu.getItem(2).setTitle(R.string.activity_group_info_leave_group);
        } else {
            menu.getItem(2).setTitle(R.string.remove_group_remove_title);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read fresh on every selection so the mute or unmute choice below matches the current
        // state.
        muteSettings = new ConversationMute(conversationId);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.edit_group_info:
                Intent intent = new Intent(getApplicationContext(), EditGroupActivity.class);
                String groupDescription = this.descriptionView.getTag().toString();
                // The full description kept in the view's tag is sent to the edit screen, not the
                // shortened text shown with the see-more label.
                intent.putExtra("extras_group_description", groupDescription);
                intent.putExtra("extras_group_name", groupName);
                intent.putExtra("GROUP_ID", this.groupId);
                EditGroupActivity.startForResult(this, intent, 5);
                return true;
            case R.id.leave_group_info:
                // Both branches only open a confirm dialog; the actual request is sent from
                // onPositiveClicked when the user confirms.
                if (!GroupSystemMessageUtils.isContactGroupActive(group, currentUserExtension)) {
                    item.setTitle(R.string.messaging_remove_group);
                    addMembersLayout.setVisibility(View.GONE);
                    GeneralDialogFragment fragment =
                            GeneralDialogFragment.newInstance(String.format(
                                    getString(R.string.group_info_remove_group_dialog_title),
                                    groupName),
                                    getString(R.string.group_info_delete_group_dialog_msg),
                                    getString(R.string.general_Yes_Remove),
                                    getString(R.string.group_info_leave_and_delete_dialog_cancel_button),
                                    null);
                    fragment.show(getSupportFragmentManager(), DIALOG_DELETE_GROUP);
                } else {
                    GeneralDialogFragment dialogFragment = GeneralDialogFragment.newInstance(
                            String.format(
                                    getString(R.string.group_info_leave_and_delete_group_dialog_title),
                                    groupName),
                            String.format(
                                    getString(R.string.group_info_leave_and_delete_group_dialog_msg),
                                    groupName),
                            getString(R.string.group_info_leave_and_delete_dialog_ok_button),
                            getString(R.string.group_info_leave_and_delete_dialog_cancel_button),
                            null);
                    dialogFragment.show(getSupportFragmentManager(),
                            DIALOG_LEAVE_AND_DELETE_GROUP);
                }
                return true;
            case R.id.mute_group_info:
                // Muting opens the duration dialog; unmuting happens at once and logs an analytics
                // event for a group chat.
                if (!muteSettings.isMuted()) {
                    MuteConversationDialogFragment.newInstance(conversationId, true, false, false).show(getSupportFragmentManager(), "tag_mute_conversation_tag");
                } else {
                    muteSettings.setMuteDuration(eMuteDuration.UNMUTE);
                    Map<String, Object> dimensions = new HashMap<>();
                    dimensions.put("Type of conversation", "Group chat");
                    AnalyticsTracker.getInstance().logEventWithParams("Unmute Conversation", dimensions);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Truncates the description to maxLine lines after the next layout pass, ending with a
     * clickable seeMore label. A maxLine of zero or less skips truncation and leaves the full
     * text, which is how expanding passes a negated line count.
     */
    public void collapseDescription(final int maxLine, final String seeMore, boolean isCollapsed) {

        // Keeps the first full text as the source for later expand and collapse; updateViews sets
        // the tag itself before calling here.
        if (this.descriptionView.getTag() == null) {
            this.descriptionView.setTag(this.descriptionView.getText());
        }
        ViewTreeObserver vto = descriptionView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the truncation runs only for the layout pass after this call.
                descriptionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (maxLine > 0 && descriptionView.getLineCount() > maxLine) {
                    // Bounds of the last allowed line, index maxLine - 1; with maxLine 7 that is
                    // the seventh line.
                    int lineStartIndex = descriptionView.getLayout().getLineStart(maxLine - 1);
                    int lineEndIndex = descriptionView.getLayout().getLineEnd(maxLine - 1);
                    CharSequence sequence = descriptionView.getText();

                    // Cuts the text back one character at a time from the end of that line,
                    // appending " " and seeMore, until the result fits in maxLine lines or the cut
                    // reaches the line's start.
                    for (int breakPoint = lineEndIndex; breakPoint >= lineStartIndex; breakPoint--) {
                        descriptionView.setText(
                                sequence.subSequence(0, breakPoint) + " " + seeMore);

                        if (descriptionView.getLineCount() <= maxLine) {
                            break;
                        }
                    }
                    // LinkMovementMethod is needed for the ClickableSpan added next to receive
                    // taps.
                    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                    descriptionView.setText(buildExpandableDescription(seeMore, isCollapsed),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    private SpannableStringBuilder buildExpandableDescription(String seeMore,
                                                              boolean isCollapsed) {
        String description = this.descriptionView.getText().toString();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(description);
        // Only the text from the first occurrence of seeMore to the end becomes clickable. An
        // empty seeMore matches at index 0, so the span then covers the whole text.
        if (description.contains(seeMore)) {
            int lastIndex = description.indexOf(seeMore);
            spanBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The flag is captured when the span is built: a collapsed view expands to the
                    // full tagged text with up to 256 lines, and an expanded one collapses again
                    // to collapsedLineCount lines, passing an empty label.
                    if (isCollapsed) {
                        descriptionView.setLayoutParams(descriptionView.getLayoutParams());
                        descriptionView.setText(descriptionView.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        descriptionView.invalidate();
                        description.split("\n", -1);
                        collapseDescription(-collapsedLineCount, "", false);
                        descriptionView.setTextColor(Color.BLACK);
                        descriptionView.setMaxLines(256);
                    } else {
                        descriptionView.setLayoutParams(descriptionView.getLayoutParams());
                        descriptionView.setText(descriptionView.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        descriptionView.invalidate();
                        collapseDescription(collapsedLineCount, "", true);
                        descriptionView.setTextColor(Color.BLACK);
                    }
                }
            }, lastIndex, spanBuilder.length(), 0);
        }
        return spanBuilder;
    }



}
