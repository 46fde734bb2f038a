/*
 * Drives the profile screen under Robolectric against the server that JobTestBase provides. The
 * first test signs in and waits for a contact sync reported on the Otto bus, so registration comes
 * before sync() and is undone once the wait ends. It then walks the avatar dialog, the library
 * picker, the cropper activity and the upload, and checks the server's stored profile URL and the
 * avatar's drawable. The second test turns single sign-on on for the account through another
 * client, confirms the password dialog, and compares counts of profile PUT requests taken before
 * and after.
 */
package com.solvidor.timetocall.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.canhub.cropper.CropImageActivity;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.contacts.SyncContactsManager;
import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import account.AccountManager;
import app.account.InfrastructureManager;
import app.events.AppSingleton;

/**
 * The profile picture changed from the profile screen: a picture chosen from the library is cropped in
 * the served cropper, uploaded to the server and set on the user's profile, and the avatar then shows
 * the server's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureJobTest extends JobTestBase
{
    /**
     * Raised by onSyncFinish and polled by until(); volatile so the poll sees increments made on
     * whichever thread the bus posts from.
     */
    private volatile int syncsFinished;

    /**
     * Otto calls this once for each ContactSyncFinish posted while the test is registered; only
     * the count is used, not the event's contents.
     */
    @Subscribe
    public void onSyncFinish(SyncContactsManager.ContactSyncFinish event)
    {
        syncsFinished++;
    }

    @Test
    public void aPictureFromTheLibraryIsCroppedUploadedAndShownFromTheServer() throws Exception
    {
        signIn();
        // Registering before sync() is called means a finish event posted quickly is still
        // counted.
        AppSingleton.getInstance().getBus().register(this);
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        SyncContactsManager.getInstance().sync();
        // Waits for at least one finish event and for the manager to report that no sync is still
        // running.
        until("directory synced", () -> syncsFinished > 0 && !SyncContactsManager.getInstance().isSyncInProgress());
        AppSingleton.getInstance().getBus().unregister(this);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView initials = profile.findViewById(R.id.elem_name_text);
        assertEquals("DR", initials.getText().toString()); // the user's directory entry has no picture yet
        profile.findViewById(R.id.presence_avatar).performClick();
        // Idling the main looper lets the click show its dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_from_library).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the library starts the picker for a result; the intent is kept so receiveResult
        // can answer that same request.
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // A 64 by 48 solid-colour PNG in the app's cache directory becomes the picked image, and
        // its file URI is returned as the picker's result data.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        try (FileOutputStream out = new FileOutputStream(picture))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        // Receiving the picked image makes the profile start the cropper for a result, whose
        // intent is checked and then used to build it.
        Intent cropIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ImageView cropped = crop.findViewById(R.id.ImageView_image);
        View loading = crop.findViewById(R.id.CropProgressBar);
        // The cropper loads the image asynchronously, so crop is pressed only once the image view
        // has a drawable and the progress bar is no longer visible.
        until("picture loaded in the cropper", () -> cropped.getDrawable() != null && loading.getVisibility() != View.VISIBLE);
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_crop);
        long end = System.currentTimeMillis() + 60_000; // the crop runs on the coroutines' shared pool, which a busy machine can hold up
        // The main looper is pumped until the cropper finishes or 60 000 ms pass, so results
        // posted back to the main thread are delivered; Thread.yield gives the worker threads a
        // turn.
        while (!crop.isFinishing() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // If the loop ran out without the cropper finishing, this poll fails with the "cropped"
        // message.
        until("cropped", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The cropper's result intent goes back to the profile under the cropper's request intent,
        // which sets off the upload.
        shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The server keeps profile URLs keyed by user id; the test waits for the entry under
        // "3001".
        until("uploaded and set on the profile", () -> server.store.map("profile.urls").get("3001") != null);
        String url = (String) server.store.map("profile.urls").get("3001");
        assertTrue(url, url.startsWith(server.baseUrl() + "/profile-pictures/3001-"));
        ImageView avatar = profile.findViewById(R.id.avatar_view_profile_image);
        until("the avatar shows the server's picture", () -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
        // The avatar is fetched in its small size: the path is the last segment of the stored URL
        // plus "-sm", so a stored ".../profile-pictures/3001-abc" is requested as GET
        // /profile-pictures/3001-abc-sm.
        assertTrue(server.requests().stream().anyMatch(r -> r.toString().startsWith("GET /profile-pictures/" + url.substring(url.lastIndexOf('/') + 1) + "-sm")));
        // Once the picture is shown, the initials text is empty.
        assertEquals("", initials.getText().toString());
    }

    /**
     * Counts every recorded request that is a PUT whose path contains /contacts/1/userprofile/;
     * the SSO test compares this count before and after the dialog.
     */
    private static long pictureUpdates()
    {
        return server.requests().stream().filter(r -> r.toString().startsWith("PUT") && r.toString().contains("/contacts/1/userprofile/")).count();
    }

    /** A single sign-on user's password is changed elsewhere: OK on the dialog that says so only closes it. */
    @Test
    public void confirmingThatASingleSignOnUserCannotChangeThePasswordLeavesThePicture() throws Exception
    {
        otherClient("PUT", "/admin/sso/users/2001", "true"); // the account's users sign in through single sign-on
        try
        {
            signIn();
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            // The baseline is taken after the screen is set up, so any updates made while it
            // opened are not counted.
            long pictureUpdates = pictureUpdates();
            profile.onUpdatePasswordClicked(null); // the Change password button
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the click on OK be handled before background tasks are awaited.
            shadowOf(Looper.getMainLooper()).idle();
            // a removal of the picture (a background task) would set an empty picture on the profile
            until("background tasks done", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            // Equal counts show that the OK press sent no profile PUT.
            assertEquals(pictureUpdates, pictureUpdates());
        }
        finally
        {
            // Single sign-on is switched off again even when an assertion fails, so following
            // tests start without it.
            otherClient("PUT", "/admin/sso/users/2001", "false");
        }
    }
}
