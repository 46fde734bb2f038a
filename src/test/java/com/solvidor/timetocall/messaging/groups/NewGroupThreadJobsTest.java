/*
 * Drives the New group screen through the JobTestBase helpers against the stub server.
 * createdGroupsThread names a group, taps the action button and returns the intent of the thread
 * the finished screen started. The first and third tests both start from that intent. The third
 * test then has another client post a group message as member 103, opens the thread, and follows
 * avatar, member sheet and private chat in that order. A separate test lays out a FlowLayout whose
 * two children cannot share a row.
 */
package com.solvidor.timetocall.messaging.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;
import com.solvidor.timetocall.messaging.inconversation.InConversationActivityTest;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.messaging.ConversationDestination;

/**
 * A group created on the New group screen opens its thread once the sync stores the group's first message, also when
 * the server's answer comes first; in the group's thread a member's avatar opens the sheet of actions on that member.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGroupThreadJobsTest extends JobTestBase {

    @Before
    public void signedIn() {
        signInToMessaging();
    }

    /** Creates "Design review" on the screen; the intent of the thread it opens. */
    private static Intent createdGroupsThread() {
        GroupMessageChooseContactsActivityForCreatingNewGroup screen = launch(GroupMessageChooseContactsActivityForCreatingNewGroup.class, null);
        ((EditText) screen.findViewById(R.id.activity_group_group_name_edt)).setText("Design review");
        screen.findViewById(R.id.group_action_button).performClick();
        // the server's answer may come before the sync stores the group's first message: the screen then waits for it
        until("thread opened", screen::isFinishing);
        // The result code is compared as the raw number 100, so the screen's value and this
        // literal must change together.
        assertEquals(100, shadowOf(screen).getResultCode());
        // getNextStartedActivity pops the oldest intent the screen started, so any activity the
        // screen started before the thread would be returned here instead.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aNewGroupsThreadOpensWhenTheSyncStoresItsFirstMessageAfterTheServersAnswer() {
        Intent thread = createdGroupsThread();
        assertEquals(InConversationActivity.class.getName(), thread.getComponent().getClassName());
        // The destination travels as a serialized ConversationDestination, and its name must equal
        // the text typed into the group name field.
        assertEquals("Design review", ((ConversationDestination) thread.getSerializableExtra("EXTRA_CONVERSATION_DESTINATION")).getName());
    }

    @Test
    public void tagsWrappedOnTheFirstMeasureStartTheirRowBelowTheRowAbove() {
        // Built with only the application context and a null attribute set, so only FlowLayout's
        // own measure and layout logic runs.
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        // The two children are 200 px wide in a 300 px parent: 200 + 200 = 400 > 300, so the
        // second cannot sit beside the first and must wrap.
        flow.addView(new View(flow.getContext()), new FlowLayout.LayoutParams(200, 60));
        flow.addView(new View(flow.getContext()), new FlowLayout.LayoutParams(200, 60));
        // This is the first and only measure pass, with an UNSPECIFIED height, so the wrapping
        // must already be right without an earlier pass; the measured height then sizes the layout
        // call.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 300, flow.getMeasuredHeight());
        // This holds only if the second child starts at or below the first child's bottom, that is
        // at 60 or more if the first row starts at the top with no spacing.
        assertTrue(flow.getChildAt(1).getTop() >= flow.getChildAt(0).getBottom());
    }

    @Test
    public void aMembersAvatarInTheGroupThreadOpensTheMemberSheetWhosePrivateMessageOpensTheirChat() throws Exception {
        Intent intent = createdGroupsThread();
        // Takes the first key of the server's group map, so it relies on the group just created
        // being the only one stored.
        String groupId = server.store.map("messaging.groups").keySet().iterator().next();
        // The message is posted as user 103 from another client, addressed to the group id with
        // type GRP_SMS, so it reaches this device through the server.
        otherClient("POST", "/messages/9/users/103/messages",
                "{\"toDisplayName\":\"" + groupId + "\",\"body\":\"Slides are up\",\"messageType\":\"GRP_SMS\",\"sendType\":\"ON_NET\"}");
        // setup() takes the activity through create, start, resume and visible, so the thread list
        // exists before it is searched.
        ActivityController<InConversationActivity> controller = Robolectric.buildActivity(InConversationActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.thread_list);
        // A one-element array lets the lambda hand back the row it found, since a local captured
        // by a lambda must be effectively final.
        View[] row = new View[1];
        until("Blake's text shown", () -> (row[0] = InConversationActivityTest.rowOf(list, "Slides are up")) != null);

        // performClick fires even on a view with no size, so this check makes sure the avatar was
        // really laid out where a user could tap it.
        assertTrue(row[0].findViewById(R.id.no_presence_avatar).getHeight() > 0);
        row[0].findViewById(R.id.no_presence_avatar).performClick();
        // Runs the posted main-thread work so the sheet's fragment transaction commits before the
        // fragment manager is searched by tag.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("message_dialog");
        // The sheet shows the sender's resolved display name, not the raw id 103.
        assertEquals("Blake Moreno", ((TextView) sheet.getDialog().findViewById(R.id.contact_name)).getText().toString());
        sheet.getDialog().findViewById(R.id.private_message_cell).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent chat = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(InConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The private chat is addressed to 103, the same sender the group message was posted as.
        assertEquals("103", ((ConversationDestination) chat.getSerializableExtra("EXTRA_CONVERSATION_DESTINATION")).getAddress());
        controller.pause().stop().destroy();
    }
}
