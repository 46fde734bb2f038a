package com.solvidor.timetocall.messaging.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's info screen as its owner uses it: it shows the group's name and members, the overflow menu's
 * Edit renames the group on the server, and Leave group takes the user off its members and closes the
 * screen for the thread.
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
        MessagingManager.getMessagingApi().createGroup3("Lunch crew", "", new GroupMember[] {
                        new GroupMember("102", GroupRole.MEMBER), new GroupMember("101", GroupRole.OWNER)},
                null, null, (response, code, hasPicture) -> created.add(response));
        until(() -> !created.isEmpty());
        groupId = created.get(0).getGroupId();
        until(() -> MessagingManager.getMessagingApi().getGroup(groupId) != null);
    }

    private GroupInfoActivity openGroupInfo()
    {
        return Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("GROUP_ID", groupId)).setup().get();
    }

    private JsonObject serverGroup()
    {
        return (JsonObject) server.store.map("messaging.groups").get(groupId);
    }

    @Test
    public void editRenamesTheGroupOnTheServer()
    {
        GroupInfoActivity info = openGroupInfo();
        info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.edit_group_info));
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(EditGroupActivity.class.getName(), edit.getComponent().getClassName());

        EditGroupActivity editor = Robolectric.buildActivity(EditGroupActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.activity_edit_group_name).findViewById(R.id.countable_edit_view_edit_text);
        assertEquals("Lunch crew", name.getText().toString());
        name.setText("Lunch club");
        editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_done));

        until(() -> "Lunch club".equals(serverGroup().get("name").getAsString()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leaveGroupTakesTheUserOffTheMembersAndClosesTheScreen()
    {
        GroupInfoActivity info = openGroupInfo();
        info.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.leave_group_info));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.getSupportFragmentManager().findFragmentByTag("DIALOG_LEAVE_AND_DELETE_GROUP") != null);

        info.onPositiveClicked("DIALOG_LEAVE_AND_DELETE_GROUP", null, null);
        until(info::isFinishing);
        assertEquals(300, shadowOf(info).getResultCode());
        List<String> members = new ArrayList<>();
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
        List<String> events = stubserver.BusSocket.of(server).published();
        bus.BusManager.getInstance().registerPushToken(events.get(events.size() - 1)); // the server's group-created event
        String[] listed = new String[1];
        until(() -> {
            try (com.solvidor.messaging.MessagesApi.MessageDetailsCursor c = MessagingManager.getInstance().fetchConversationsHeaders(
                    new com.solvidor.messaging.commands.ConversationsHeadersCommand.Builder().withMode(3).build()))
            {
                while (c.moveToNext())
                {
                    if (groupId.equals(c.getSolvidorId()))
                    {
                        listed[0] = c.getMessageSubtitle();
                        return true;
                    }
                }
            }
            return false;
        });
        assertEquals("Lunch crew", listed[0]);
    }

    @Test
    public void theInfoScreenShowsTheGroupsNameAndMembers()
    {
        GroupInfoActivity info = openGroupInfo();
        android.view.View root = info.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        assertEquals("Lunch crew", ((android.widget.TextView) info.findViewById(R.id.group_info_name)).getText().toString());
        assertEquals("Participants (" + serverGroup().getAsJsonArray("members").size() + ")",
                ((android.widget.TextView) info.findViewById(R.id.number_of_participants_label)).getText().toString());
        ArrayList<android.view.View> avery = new ArrayList<>();
        info.findViewById(R.id.participants_list_recycler_view).findViewsWithText(avery, "Avery Stone", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertFalse(avery.isEmpty());
    }
}
