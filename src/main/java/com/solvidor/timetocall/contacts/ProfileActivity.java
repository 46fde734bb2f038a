/*
 * Shows the signed-in user's profile (full name, username, email, extension, phone numbers,
 * avatar) and handles changing or removing the profile picture and starting a password change. To
 * change the picture, the user takes a photo (request 1) or picks one from the library (request
 * 2), then crops it to a 1:1 oval; the crop result is loaded as a bitmap and uploaded on a
 * background task. On success, applyImageUrl stores the new URL on the user's contact, marks it
 * NOT_SYNCED, starts a sync and redraws the avatar. Removal goes through a confirmation dialog to
 * saveContact, which deletes on the server and then clears the URL the same way. A tagged progress
 * dialog is shown before an upload or delete starts. It is hidden on error, or when the avatar
 * lays out again showing a rounded bitmap or no image.
 */
package com.solvidor.timetocall.contacts;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.util.Pair;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import menu.ActionItem;
import menu.ActionOptionAdapter;

import com.esafirm.imagepicker.model.Image;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vocalocity.Administration.R;
import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.timetocall.messaging.attachments.CameraActivity;
import com.solvidor.timetocall.settings.UpdatePasswordActivity;
import com.solvidor.timetocall.ui.AvatarView;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.ui.ProgressDialogFragment;
import com.solvidor.timetocall.ui.SpacedDividerDecoration;

import app.util.StringUtils;

import app.chat.ContactsUtils;

import app.attachment.UiImageAttachment;

import imagepick.ImagePickerLauncher;

import profilepicture.ProfilePictureDialog;
import profilepicture.ProfilePictureActions;
import profilepicture.ProfilePictureUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.databinding2.ProfileBinding;

import app.account2.UserAccount;

import account.AccountManager;

import app.analytics2.AnalyticsTracker;

import contacts2.Contact;
import contacts2.SyncState;

import lookup.ContactLookup;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import imageresult.ImagePickerHelper;

public class ProfileActivity extends AppCompatActivity implements ProfilePictureActions, GeneralDialogFragment.DialogClickListener
{
    private ProfileBinding binding;

    /**
     * The cropper returns its result to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. Zero padding makes the first crop window fill
     * the image, and the 1:1 ratio with an oval shape suits a round avatar.
     */
    private void cropImage( Uri imageUri )
    {
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:cropImage() invoked." );
        CropImage.activity( imageUri )
                .setAutoZoomEnabled( false )
                .setInitialCropWindowPaddingRatio( 0.0f )
                .setCropMenuCropButtonTitle( getString( R.string.general_Done ) )
                .setActivityTitle( getString( R.string.scale_and_move ) )
                .setCropShape( CropImageView.CropShape.OVAL )
                .setGuidelines( CropImageView.Guidelines.OFF )
                .setAspectRatio( 1, 1 )
                .start( this );
    }

    /**
     * Hides the progress dialog first so it does not stay over the error toast.
     */
    private void showImageUploadError()
    {
        showProgressBar( false );
        Toast.makeText( this, R.string.upload_image_error_message, Toast.LENGTH_SHORT ).show();
    }

    /**
     * Uploads on a background thread, then handles the result on the main thread. A null or empty
     * URL counts as failure. The anonymous task holds a reference to this activity until it
     * finishes.
     */
    @SuppressLint( { "StaticFieldLeak" } )
    private void handleCroppedImage( final Bitmap imageBitmap )
    {
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:handleOnResultImageCropped() invoked." );

        new AsyncTask<Context, Void, String>()
        {
            @Override
            protected String doInBackground( Context... contexts )
            {
                // Runs off the main thread with the activity passed to execute as the context.
                return ProfilePictureUpdater.uploadAndUpdateProfilePicture( contexts[0], AccountManager.getInstance().getSession(), imageBitmap );
            }

            @Override
            protected void onPostExecute( String imageUrl )
            {
                if ( !StringUtils.isEmpty( imageUrl ) )
                {
                    applyImageUrl( ProfileActivity.this, imageUrl );
                }
                else
                {
                    notifyUploadFailed( ProfileActivity.this );
                }
            }
        }.execute( this );
    }

    /**
     * Hides progress only when the avatar image is a RoundedBitmapDrawable or is empty. Any other
     * drawable leaves the dialog showing.
     */
    private void onAvatarLayoutChanged( View v, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas )
    {
        ImageView userImage = (ImageView) binding.presenceAvatar.getViewById( R.id.avatar_view_profile_image );

        if ( ( userImage.getDrawable() instanceof RoundedBitmapDrawable ) || userImage.getDrawable() == null )
        {
            showProgressBar( false );
        }
    }

    private void trackProfileScreen()
    {
        AnalyticsTracker.getInstance().logScreen( "Profile" );
    }

    /**
     * Called at start-up and again after each picture change, so the avatar redraws from the
     * current user.
     */
    private void updateAvatar( UserAccount user )
    {
        AvatarView avatar = binding.presenceAvatar;
        avatar.setIsPresence( false );
        avatar.setUser( user );
    }

    private void setUpBackButton()
    {
        binding.backButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:onClick() invoked." );
                finish();
            }
        }
                                             );
    }

    /**
     * When the email is null the whole email row is hidden. Otherwise a long press offers to copy
     * the address.
     */
    private void bindContactInfo( final UserAccount user )
    {
        binding.usernameDetails.value.setText( user.getUsername() );

        final String email = user.getEmail();

        // The username is always set, but the email row depends on this check.
        if ( email != null )
        {
            binding.emailDetails.value.setText( email );

            binding.emailDetails.value.setOnLongClickListener( new View.OnLongClickListener()
                                                               {

                @Override
                public boolean onLongClick( View v )
                {
                    List<ActionItem> actionItemList = new ArrayList<>( 1 );

                    actionItemList.add( new ActionItem( R.drawable.ic_copy, R.string.contact_details_long_click_copy, 0 ) );
                    ActionOptionAdapter actionOptionAdapter = new ActionOptionAdapter( ProfileActivity.this, R.layout.action_option_cell, actionItemList );

                    AlertDialog.Builder popupOptionsAlert = new AlertDialog.Builder( ProfileActivity.this );
                    popupOptionsAlert.setAdapter( actionOptionAdapter, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            ClipboardManager clipboard;

                            clipboard = (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE );

                            clipboard.setPrimaryClip( ClipData.newPlainText( getString( R.string.call_cell_long_click_copy_number_clip_number ), email ) );
                        }
                    } );

                    popupOptionsAlert.show();

                    return true;
                }
            } );
        }
        else
        {
            binding.emailDetails.getRoot().setVisibility( View.GONE );
        }
    }

    /**
     * Builds the rows in order: the extension first, then one "phone number" row for each DID in
     * list order. Each DID is shown through ContactsUtils.getDisplayNameOrBlocked. For example, an
     * extension and two DIDs give three rows.
     */
    private void setUpPhoneNumbersView( final UserAccount user )
    {
        ArrayList<Pair<String, String>> fields = new ArrayList<>();

        // The size is read first so the array fits the list exactly and toArray fills it in place.
        int count = user.getDidList().size();
        String[] dids = new String[count];

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:setUpPhoneNumbersView() didsList: " + user.getDidList() );
        user.getDidList().toArray( dids );

        RecyclerView recycler = binding.phoneNumbers;

        fields.add( new Pair<>( getString( R.string.activity_profile_extension ), user.getExtension() ) );

        for ( int i = 0; i < count; i++ )
        {
            String phoneNumber = dids[i];

            fields.add( new Pair<>( getString( R.string.activity_profile_phone_number ), ContactsUtils.getDisplayNameOrBlocked( phoneNumber, ProfileActivity.this ) ) );
        }

        ContactDetailsInfoEntryAdapter adapter = new ContactDetailsInfoEntryAdapter( fields, this );

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( this )
        {
            @Override public boolean canScrollVertically()
            {
                return true;
            }
        };

        // Adds spacing from the contact_details_cell_spacing dimension between rows, drawn with
        // the separator drawable set just below.
        RecyclerView.ItemDecoration dividerItemDecoration = new SpacedDividerDecoration(
                ProfileActivity.this,
                DividerItemDecoration.VERTICAL,
                getResources().getDimensionPixelOffset( R.dimen.contact_details_cell_spacing )
        );

        ( (SpacedDividerDecoration) dividerItemDecoration ).setDrawable( ResourcesCompat.getDrawable( getResources(), R.drawable.recycle_view_separator, null ) );

        recycler.setLayoutManager( layoutManager );
        // Nested scrolling is turned off for this list, which sits inside the profile layout.
        recycler.setNestedScrollingEnabled( false );
        recycler.addItemDecoration( dividerItemDecoration );
        recycler.setAdapter( adapter );
    }

    /**
     * Reads the session once and fills every profile field from that same user object.
     */
    private void populateProfile()
    {
        UserAccount currentUser = AccountManager.getInstance().getSession();

        // The format string receives the first and last name in that order.
        binding.fullName.setText( String.format( getString( R.string.main_navigation_first_last_name ),
                                                 currentUser.getFirstName(), currentUser.getLastName() ) );
        binding.username.setText( currentUser.getUsername() );

        updateAvatar( currentUser );
        bindContactInfo( currentUser );

        setUpPhoneNumbersView( currentUser );
    }

    /**
     * The tag lookup makes repeated calls harmless. Showing when none exists creates one, hiding
     * when one exists dismisses it, and every other case does nothing. dismissAllowingStateLoss
     * avoids an exception when a background callback hides the dialog after the activity's state
     * has been saved.
     */
    private void showProgressBar( boolean show )
    {
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfilePicture:showProgressBar() show: " + show );

        ProgressDialogFragment progress = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag( "DIALOG_TAG_PROGRESS" );
        if ( show && progress == null )
        {
            progress = new ProgressDialogFragment();
            progress.show( getSupportFragmentManager(), "DIALOG_TAG_PROGRESS" );
        }
        else if ( !show && progress != null )
        {
            progress.dismissAllowingStateLoss();
        }
    }

    /**
     * A null URL clears the picture. The contact must be marked NOT_SYNCED before sync so that
     * the sync includes the change. The avatar is then redrawn, which fires the layout listener
     * that hides progress.
     */
    private void updateContactImageUrl( String imageUrl )
    {
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:updateAndSyncContactImageUrl() invoked." );

        final UserAccount currentUser = AccountManager.getInstance().getSession();

        // The contact is found by the user's extension, and the code expects one to exist.
        Contact currentContact = ContactLookup.getInstance().getContactByExtension( currentUser.getExtension() );
        currentContact.setImageUrl( imageUrl );
        currentContact.setSyncStatus( SyncState.NOT_SYNCED );

        SyncContactsManager.getInstance().sync();

        updateAvatar( currentUser );
    }

    /** GeneralDialogFragment callbacks */
    @Override
    public void onPositiveClicked( String dialogTag, String result, Bundle extras )
    {
        // Only the password information dialog is excluded here. Every other positive click,
        // including the untagged delete confirmation, starts deletion.
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:onOkPressed() invoked." );

        if ( "DIALOG_TAG_ACTIVE_DIRECTORY_CAN_NOT_UPDATE_PASSWORD".equals( dialogTag ) )
            return;

        showProgressBar( true );
        saveContact();
    }

    @Override
    public void onChooseFromLibrary()
    {
        // The picker's result arrives in onActivityResult as request code 2.
        new ImagePickerLauncher().pickImage( this, 2 );
    }

    @Override
    public void onDeletePhoto()
    {
        // Shown with a null tag so that onPositiveClicked treats its positive button as confirming
        // deletion.
        GeneralDialogFragment.newInstance( null,
                                           getApplicationContext().getString( R.string.profile_activity_delete_profile_alert_dialog_message ),
                                           getApplicationContext().getString( R.string.general_Remove ),
                                           getApplicationContext().getString( R.string.general_Cancel ),
                                           null )
                .show( getSupportFragmentManager(), null );
    }

    /**
     * Deletes the picture on a background thread. Success clears the stored URL through
     * applyImageUrl(null); failure shows the same message as a failed upload.
     */
    @SuppressLint( { "StaticFieldLeak" } )
    public void saveContact()
    {
        new AsyncTask<Context, Void, Boolean>()
        {

            @Override
            protected Boolean doInBackground( Context... contexts )
            {
                return ProfilePictureUpdater.deleteProfilePicture( contexts[0], AccountManager.getInstance().getSession() );
            }

            @Override
            protected void onPostExecute( Boolean succeed )
            {
                if ( succeed )
                    applyImageUrl( ProfileActivity.this, null );
                else
                    notifyUploadFailed( ProfileActivity.this );
            }
        }.execute( this );
    }

    @Override
    public void onTakePhoto()
    {
        Intent cameraIntent = new Intent( getApplicationContext(), CameraActivity.class );

        // The camera is given a file URI in the attachment save directory with a freshly generated
        // name, and its result comes back as request code 1.
        cameraIntent.setData( Uri.fromFile( new File( UiImageAttachment.getSaveDirectory( getApplicationContext() ), UiImageAttachment.generateFileName() ) ) );
        startActivityForResult( cameraIntent, 1 );
    }

    @Override
    public void onNegativeClicked( String dialogTag, String result, Bundle extras )
    {
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:onCancelPressed() invoked." );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:onActivityResult() Request code: " + requestCode + ", result code: " + resultCode );
        // Request code 1 is the camera, 2 is the library picker, and the crop library's code is
        // the cropper. Each one leads to the next step of the picture flow.
        switch ( requestCode )
        {
            case 1:
                switch ( resultCode )
                {
                    case RESULT_OK:
                        cropImage( data.getData() );
                        break;
                    // A result code of 1 from the camera opens the library picker instead of
                    // cropping.
                    case 1:
                        new ImagePickerLauncher().pickImage( this, 2 );
                        break;
                }
                break;
            case 2:

                // A cancelled pick is ignored. No progress dialog has been shown yet, so nothing
                // needs to be hidden.
                if ( resultCode != RESULT_OK )
                    break;

                List<Image> images = ImagePickerHelper.getImages( data );

                // Only the first picked image is used, so the list must not be empty.
                Image selectedImage = images.get( 0 );
                Uri intermediateUri = ImagePickerLauncher.toUri( selectedImage.getPath() );

                cropImage( intermediateUri );

                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                try
                {
                    CropImageView.CropResult result = CropImage.getActivityResult( data );
                    // Results other than OK are ignored. For OK, progress is shown before the
                    // bitmap is decoded, so any exception below must hide it, which
                    // showImageUploadError does.
                    if ( resultCode == RESULT_OK )
                    {
                        showProgressBar( true );
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap( this.getContentResolver(), result.getUri() );
                        handleCroppedImage( bitmap );
                    }
                }
                catch ( Exception e )
                {
                    LoggerProvider.getLogger().logErrorWithException( Logger2.LogCategory.ACTIVITIES, "ProfileActivity:onActivityResult() exception: ", e );
                    showImageUploadError();
                }
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The binding must exist before populateProfile and the other setup calls, which all reach
        // views through it.
        binding = DataBindingUtil.setContentView( this, R.layout.activity_profile );

        Toolbar toolbar = binding.toolbar;
        setSupportActionBar( toolbar );

        // Gives the layout's binding expressions access to this activity.
        binding.setProfile( this );

        populateProfile();
        setUpBackButton();

        // Registered after the avatar is first filled. Later avatar layouts, such as the one after
        // a picture change, can then hide the progress dialog.
        binding.presenceAvatar.addOnLayoutChangeListener( ( v, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas ) ->
                                                                  onAvatarLayoutChanged( v, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas ) );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Logs the screen on every resume, not only on first creation.
        trackProfileScreen();
    }

    public void onUpdatePasswordClicked( View v )
    {
        // Accounts with directory sync or SSO settings get an information dialog. Its tag makes
        // onPositiveClicked ignore its OK button.
        if ( AccountManager.getInstance().getSession().isActiveDirectorySyncEnabled()
                || AccountManager.getInstance().getSession().getUserSsoSettings() )
        {
            GeneralDialogFragment.newInstance( getString( R.string.active_directory_sync_can_not_update_password_alert_title ),
                                               getString( R.string.active_directory_sync_can_not_update_password_alert_message ),
                                               getString( android.R.string.ok ), null, null ).show( getSupportFragmentManager(), "DIALOG_TAG_ACTIVE_DIRECTORY_CAN_NOT_UPDATE_PASSWORD" );
        }
        else
        {
            UpdatePasswordActivity.start( this );
            // Logs a timing event with a zero duration when the password screen opens.
            AnalyticsTracker.getInstance().logTiming( "Change Password", null, null, 0L );
        }
    }

    public void showProfilePictureAlertDialog( View v )
    {
        // Tells the dialog whether the avatar currently has a display name.
        ProfilePictureDialog d = ProfilePictureDialog.newInstance( v.getContext(), binding.presenceAvatar.hasDisplayName(), false, "" );
        d.setListener( this );
        d.show( getSupportFragmentManager(), "" );
    }

    /**
     * Static helpers let the anonymous background tasks call back through the activity they were
     * given.
     */
    static void notifyUploadFailed( ProfileActivity a )
    {
        a.showImageUploadError();
    }

    static void applyImageUrl( ProfileActivity a, String url )
    {
        a.updateContactImageUrl( url );
    }
}
