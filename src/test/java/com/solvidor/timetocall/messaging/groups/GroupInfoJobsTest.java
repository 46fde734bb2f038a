/*
 * Runs the group info screen's actions against the test server as the group's owner. The setup
 * signs in and creates a group with members 102 and 101 (owner), then waits until the app knows
 * the group locally. Each test opens GroupInfoActivity with the group id and triggers a menu item,
 * dialog callback or click. When the screen starts another activity, the test launches it from the
 * recorded intent, then checks the server's stored group, files or recorded requests. listed and
 * shown poll the conversation headers and the laid-out screen; listed also records the row's
 * subtitle in a field that one test reads afterwards.
 */
package com.solvidor.timetocall.messaging.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.canhub.cropper.CropImage;
import com.solvidor.messaging.GroupManager;
import com.solvidor.messaging.GroupRole;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.timetocall.JobTestBase;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A group's info screen as its owner uses it: it shows the group's name and members, the overflow menu's
 * Edit renames the group on the server, Leave group takes the user off its members and closes the
 * screen for the thread, Remove group then drops the left group's conversation, and the avatar's
 * Choose from library crops a picture and uploads it as the group's photo, View photo shows that photo,
 * and Add members adds the contact chosen on the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoJobsTest extends JobTestBase
{
    private String groupId;

    @Before
    public void signInAndCreateAGroup()
    {
        signInToMessaging();

        List<GroupResponse> created = new ArrayList<>();
        MessagingManager.getMessagingApi().createGroup("Lunch crew", "", new GroupMember[] {
                        new GroupMember("102", GroupRole.MEMBER), new GroupMember("101", GroupRole.OWNER)},
                null, null, (response, code, hasPicture) -> created.add(response));
        until(() -> !created.isEmpty());
        groupId = created.get(0).getGroupId();
        // The create callback alone is not enough: the wait lasts until getGroup returns the
        // group, so the info screen can load it.
        until(() -> MessagingManager.getMessagingApi().getGroup(groupId) != null);
    }

    private GroupInfoActivity openGroupInfo()
    {
        // setup() runs the lifecycle through resume, so menu items and views are ready.
        return Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("GROUP_ID", groupId)).setup().get();
    }

    private JsonObject serverGroup()
    {
        // The group as the server stores it, keyed by group id; tests read its name and members
        // from here.
        return (JsonObject) server.store.map("messaging.groups").get(groupId);
    }

    @Test
    public void editRenamesTheGroupOnTheServer()
    {
        GroupInfoActivity info = openGroupInfo();
        // Menu selection is simulated by calling onMenuItemSelected with a fake item of the same
        // id, so no toolbar needs to be drawn.
        info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.edit_group_info));
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(EditGroupActivity.class.getName(), edit.getComponent().getClassName());

        EditGroupActivity editor = Robolectric.buildActivity(EditGroupActivity.class, edit).setup().get();
        // The name field is the inner edit text of a countable edit view, so it is found in two
        // steps.
        EditText name = editor.findViewById(R.id.activity_edit_group_name).findViewById(R.id.countable_edit_view_edit_text);
        assertEquals("Lunch crew", name.getText().toString());
        name.setText("Lunch club");
        editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_done));

        // Passes once the server's stored name has changed; the editor must also be finishing by
        // then.
        until(() -> "Lunch club".equals(serverGroup().get("name").getAsString()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leaveGroupTakesTheUserOffTheMembersAndClosesTheScreen()
    {
        GroupInfoActivity info = openGroupInfo();
        info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.leave_group_info));
        // Idling the main looper runs the pending fragment transaction, so the confirmation dialog
        // can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.getSupportFragmentManager().findFragmentByTag("DIALOG_LEAVE_AND_DELETE_GROUP") != null);

        // Confirms by calling the positive-click callback with the dialog's tag, as the dialog's
        // OK would.
        info.onPositiveClicked("DIALOG_LEAVE_AND_DELETE_GROUP", null, null);
        until(info::isFinishing);
        // 300 is the result code the screen must set when it closes after a leave.
        assertEquals(300, shadowOf(info).getResultCode());
        List<String> members = new ArrayList<>();
        // Members are compared by displayName, which holds their numbers here: 101 must be gone
        // and 102 kept.
        for (JsonElement m : serverGroup().getAsJsonArray("members"))
        {
            members.add(m.getAsJsonObject().get("displayName").getAsString());
        }
        assertFalse(members.toString(), members.contains("101"));
        assertTrue(members.toString(), members.contains("102"));
    }

    @Test
    public void theNewGroupIsListedUnderItsName()
    {
        messages.ConversationInfo[] created = new messages.ConversationInfo[1];
        // listed() is polled until the row shows. Each successful call also stores that row's
        // subtitle in the field read on the next line.
        until(() -> (created[0] = listed()) != null);
        assertEquals("Lunch crew", subtitle);
        // the group-created row names its creator: the user herself
        TextView body = new TextView(RuntimeEnvironment.getApplication());
        TextView sender = new TextView(RuntimeEnvironment.getApplication());
        // From the group name and the created row, initSystemMessage fills sender with the
        // creator's label, which must read "You " with a trailing space.
        app.chat.GroupSystemMessageUtils.initSystemMessage("Lunch crew", created[0], body, sender, true);
        assertEquals("You ", sender.getText().toString());
    }

    /**
     * Written only by listed(), so it holds the subtitle of the last row that listed() returned.
     */
    private String subtitle;

    /** The group's row of the conversations list, or null when it is not listed. */
    private messages.ConversationInfo listed()
    {
        // Reads the headers in mode 3 through a cursor that try-with-resources closes. It returns
        // the first row whose id equals groupId.
        try (com.solvidor.messaging.MessagesApi.MessageDetailsCursor c = MessagingManager.getInstance().fetchConversationsHeaders(
                new com.solvidor.messaging.commands.ConversationsHeadersCommand.Builder().withMode(3).build()))
        {
            while (c.moveToNext())
            {
                if (groupId.equals(c.getSolvidorId()))
                {
                    subtitle = c.getMessageSubtitle();
                    return new messages.ConversationInfo(c);
                }
            }
        }
        return null;
    }

    @Test
    public void removeGroupOnALeftGroupDropsItsConversationAndTellsTheServer()
    {
        // The conversation must exist before the leave, or there is nothing for Remove group to
        // drop.
        until(() -> listed() != null);
        GroupInfoActivity info = openGroupInfo();
        // The leave is confirmed through the callback alone; the leave dialog is never shown here.
        info.onPositiveClicked("DIALOG_LEAVE_AND_DELETE_GROUP", null, null);
        until(info::isFinishing);

        GroupInfoActivity left = openGroupInfo();
        // On a left group, the same menu item opens the dialog tagged DIALOG_DELETE_GROUP instead
        // of the leave dialog.
        left.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.leave_group_info));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left.getSupportFragmentManager().findFragmentByTag("DIALOG_DELETE_GROUP") != null);
        left.onPositiveClicked("DIALOG_DELETE_GROUP", null, null);

        until(left::isFinishing);
        // Both effects must happen: the row leaves the local headers, and a PUT carrying "DELETE"
        // reaches the server.
        until(() -> listed() == null);
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT") && r.toString().contains("\"DELETE\"")));
    }

    @Test
    public void aPictureChosenFromTheLibraryIsCroppedAndUploadedAsTheGroupsPhoto() throws Exception
    {
        GroupInfoActivity info = openGroupInfo();
        // Clicking the avatar opens the picture sheet; idling shows it so it can be found by its
        // tag.
        info.findViewById(R.id.group_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        profilepicture.ProfilePictureDialog sheet = (profilepicture.ProfilePictureDialog) info.getSupportFragmentManager().findFragmentByTag("");
        sheet.getDialog().findViewById(R.id.choose_from_library).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A 40 by 40 PNG written to the cache directory gives the picker result a real file to
        // point at.
        File picture = new File(info.getCacheDir(), "lunch.png");
        try (FileOutputStream out = new FileOutputStream(picture))
        {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Choose from library must have started a GET_CONTENT picker. Its result is delivered by
        // hand with the file's URI.
        Intent picker = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // That result must start the cropper with the same URI as its source, inside the cropper's
        // extra bundle. The cropper's result then hands back the same file as the cropped picture.
        Intent cropper = shadowOf(info).getNextStartedActivity();
        assertEquals(Uri.fromFile(picture), cropper.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE).getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE));
        Uri cropped = Uri.fromFile(picture);
        shadowOf(info).receiveResult(cropper, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(Uri.fromFile(picture), cropped, null, new float[0], new Rect(), 0, new Rect(), 1)));

        // The upload is checked twice: the file must be stored under avatars/ plus the group id,
        // and the photo URL the app keeps must point at the server's /s3/avatars/ path for the
        // group.
        until(() -> server.store.map("messaging.files").containsKey("avatars/" + groupId));
        until(() -> (server.baseUrl() + "/s3/avatars/" + groupId).equals(GroupManager.getInstance().getPhotoUrl(groupId)));
    }

    @Test
    public void theInfoScreenShowsTheGroupsNameAndMembers()
    {
        GroupInfoActivity info = openGroupInfo();
        android.view.View root = info.getWindow().getDecorView();
        // Laid out 4000 pixels tall so the participants list has room to bind its rows before they
        // are searched.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        assertEquals("Lunch crew", ((android.widget.TextView) info.findViewById(R.id.group_info_name)).getText().toString());
        // The label must match the member count the server stores. The two members given at
        // creation give Participants (2).
        assertEquals("Participants (" + serverGroup().getAsJsonArray("members").size() + ")",
                ((android.widget.TextView) info.findViewById(R.id.number_of_participants_label)).getText().toString());
        ArrayList<android.view.View> avery = new ArrayList<>();
        info.findViewById(R.id.participants_list_recycler_view).findViewsWithText(avery, "Avery Stone", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertFalse(avery.isEmpty());
    }

    @Test
    public void addMembersAddsTheChosenContactToTheGroup()
    {
        // The search screen can list contact 103 only once the directory sync has stored it, hence
        // the wait on findContact.
        com.solvidor.contacts.SyncContactsManager.getInstance().sync(); // the company directory, as the app syncs it after sign-in
        until(() -> lookup.ContactLookup.getInstance().findContact("103") != null);
        GroupInfoActivity info = openGroupInfo();
        info.findViewById(R.id.add_members).performClick();
        Intent search = shadowOf(info).getNextStartedActivityForResult().intent;
        // launch is given the intent that the info screen started for a result.
        com.solvidor.timetocall.messaging.ContactsSearchActivity screen = launch(com.solvidor.timetocall.messaging.ContactsSearchActivity.class, search);
        android.view.View[] blake = new android.view.View[1];
        until(() -> (blake[0] = shown(screen, "Blake Moreno")) != null); // the rows bind as the list shows them
        blake[0].performClick();
        screen.findViewById(R.id.contacts_search_done_button).performClick();

        // The server's members include 103 before the search screen's result is handed back, so
        // the add does not depend on the info screen's result handling.
        until(() -> serverGroup().getAsJsonArray("members").toString().contains("\"103\""));
        // Delivering the search screen's result intent to the info screen is what must make the
        // new member show there.
        shadowOf(info).receiveResult(search, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        until(() -> shown(info, "Blake Moreno") != null);
    }

    /** The shown clickable row (or view) with that text, the screen laid out as a phone's. */
    private static android.view.View shown(Activity screen, String text)
    {
        // Lays the decor view out at 1080 by 1920, then keeps only the first view whose text
        // contains the given text.
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<android.view.View> found = new ArrayList<>();
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // Walks up from that match to the first ancestor with a click listener. With no such
        // ancestor the match itself is returned, and null comes back only when nothing matched.
        for (android.view.View v = found.isEmpty() ? null : found.get(0); v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null)
        {
            if (v.hasOnClickListeners())
            {
                return v;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void viewPhotoShowsTheGroupsPhotoFromTheServer() throws Exception
    {
        GroupInfoActivity info = openGroupInfo();
        File picture = new File(info.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture))
        {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Uploads straight through the group manager, so this test bypasses the picker and
        // cropper.
        MessagingManager.getInstance().getGroupManager().uploadAvatarAsync(groupId, picture, info); // as the cropper's result does
        until(() -> (server.baseUrl() + "/s3/avatars/" + groupId).equals(GroupManager.getInstance().getPhotoUrl(groupId)));

        info.findViewById(R.id.group_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((profilepicture.ProfilePictureDialog) info.getSupportFragmentManager().findFragmentByTag("")).getDialog()
                .findViewById(R.id.view_photo_layout).performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        AvatarInfoActivity photo = launch(AvatarInfoActivity.class, view);
        android.widget.ImageView image = photo.findViewById(R.id.avatar_view_profile_image);
        // Each pass advances the main looper by 16 ms until the image view holds a
        // RoundedBitmapDrawable.
        until(() -> { // frames drawn as a display draws them: the picture loads once the view has its size
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            return image.getDrawable() instanceof androidx.core.graphics.drawable.RoundedBitmapDrawable;
        });
        // The picture shown must have been fetched from the server's avatar path for this group.
        assertTrue(server.requests().stream().anyMatch(r -> r.toString().startsWith("GET /s3/avatars/" + groupId)));
    }

    @Test
    public void theAddMembersScreenComesBackAfterARotation()
    {
        com.solvidor.contacts.SyncContactsManager.getInstance().sync();
        until(() -> lookup.ContactLookup.getInstance().findContact("103") != null);
        GroupInfoActivity info = openGroupInfo();
        info.findViewById(R.id.add_members).performClick();
        org.robolectric.android.controller.ActivityController<com.solvidor.timetocall.messaging.ContactsSearchActivity> screen =
                Robolectric.buildActivity(com.solvidor.timetocall.messaging.ContactsSearchActivity.class,
                        shadowOf(info).getNextStartedActivityForResult().intent).setup();
        // recreate() destroys and rebuilds the activity, as a rotation does. screen.get() then
        // returns the new instance, which must show the contact again.
        screen.recreate();
        until(() -> shown(screen.get(), "Blake Moreno") != null);
    }

    @Test
    public void doneStaysOnForARenameWhenTheDescriptionIsTypedBackAsItWas()
    {
        GroupInfoActivity info = openGroupInfo();
        info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.edit_group_info));
        EditGroupActivity editor = Robolectric.buildActivity(EditGroupActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // Idling lets the editor finish filling its fields before the test changes them.
        shadowOf(Looper.getMainLooper()).idle();
        EditText description = editor.findViewById(R.id.activity_edit_group_description).findViewById(R.id.countable_edit_view_edit_text);
        ((EditText) editor.findViewById(R.id.activity_edit_group_name).findViewById(R.id.countable_edit_view_edit_text)).setText("Lunch club");
        // Typing a description and clearing it returns it to the group's original empty value, so
        // the name change alone must keep Done enabled.
        description.setText("Fridays");
        description.setText("");
        assertTrue(((androidx.appcompat.widget.Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isEnabled());
    }

    @Test
    public void editGetsTheWholeDescriptionThatTheInfoScreenShowsCollapsed()
    {
        // Eight lines, enough for the info screen to show the description collapsed.
        String description = "Mon\nTue\nWed\nThu\nFri\nSat\nSun\nand the week after";
        List<GroupResponse> created = new ArrayList<>();
        MessagingManager.getMessagingApi().createGroup("Book club", description, new GroupMember[] {
                        new GroupMember("102", GroupRole.MEMBER), new GroupMember("101", GroupRole.OWNER)},
                null, null, (response, code, hasPicture) -> created.add(response));
        until(() -> !created.isEmpty() && MessagingManager.getMessagingApi().getGroup(created.get(0).getGroupId()) != null);
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("GROUP_ID", created.get(0).getGroupId())).setup().get();
        TextView shown = info.findViewById(R.id.group_info_description);
        // Advances the looper 16 ms at a time until the shown text ends with the see-more string,
        // which marks it as cut short.
        until("shown collapsed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            return shown.getText().toString().endsWith(info.getString(R.string.see_more));
        });

        info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.edit_group_info));
        // The edit intent must carry the full description, not the collapsed text.
        assertEquals(description, shadowOf(info).getNextStartedActivity().getStringExtra("extras_group_description"));
    }
}
