/*
 * Drives the settings screen under Robolectric against the test server and checks the messaging
 * settings it shows. openMessagingSettings builds SettingsActivity, clicks its messaging row and
 * drains the main looper. Each test first sets the server's business-inbox entry under the key
 * "3001" before signing in, because that entry decides whether the number row is shown. The first
 * test mutes notifications and picks a download policy in its dialog. The second picks a sending
 * number from a radio list, checks that it is stored and shown, sends a chat from it, and uses
 * chatsWith to check that the reply joins that same chat.
 */
package com.solvidor.timetocall.settings.messagingsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.commands.ConversationsHeadersCommand;
import com.solvidor.messaging.api.attachments.DownloadPolicy;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.messaging.inconversation.InConversationActivity;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.launch.MessageLauncher;
import app.messaging.ConversationDestination;
import syrabex.DefaultNumberStore;

/**
 * Messaging settings as the settings screen opens them after sign-in: the notifications switch mutes
 * messaging on the server, the media download policy chosen in its dialog is kept and shown, and the
 * number to send from is chosen among the user's own and business inboxes' numbers, and a new chat sends from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingSettingsTest extends JobTestBase
{
    private static SettingsActivity openMessagingSettings()
    {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click. Idling the main looper afterwards runs the work the click posted before the
        // activity is returned and inspected.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.messaging).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theSwitchMutesMessagingOnTheServerAndTheChosenDownloadPolicyIsKept()
    {
        // Removing the entry leaves the user with a single number, which the GONE check on the
        // number row depends on. It happens before signInToMessaging so the server state is
        // already in place when messaging starts.
        server.store.map("messaging.autoAttendants").remove("3001"); // no business inboxes
        signInToMessaging();
        SettingsActivity activity = openMessagingSettings();
        TextView policy = activity.findViewById(R.id.selected_policy);
        // The policy label must be filled before the rest of the screen is read.
        until(() -> policy.getText().length() > 0);
        View numberRow = activity.findViewById(R.id.msg_number_options_layout);
        assertEquals(View.GONE, numberRow.getVisibility()); // one number only: nothing to choose

        android.widget.CompoundButton notifications = activity.findViewById(R.id.msg_notifications_switch);
        until(notifications::isChecked); // the server's notifications are on
        notifications.performClick();
        // The request log is matched as text: a PUT whose body carries notifySharedMessages false
        // shows that the mute reached the server. The syncing condition that follows then requires
        // a sync to be running after the change.
        until(() -> server.requests().stream().anyMatch(r -> r.toString().startsWith("PUT") && r.toString().contains("\"notifySharedMessages\":false")));
        until(() -> MessagingManager.getInstance().isSyncing());

        activity.findViewById(R.id.media_download_policy_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment sits in the child fragment manager of the settings_nav_host
        // fragment, not in the activity's own manager, so it is looked up there by its tag.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_nav_host).getChildFragmentManager()
                .findFragmentByTag("DownloadImagePolicyDialogFragment")).getDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, 2, 2);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking list position 2 and then the positive button must store WIFI_ONLY. The looper
        // is drained first so the choice is applied before getAttachments is read, and the label
        // must then read Wi-Fi only.
        assertEquals(DownloadPolicy.WIFI_ONLY, MessagingManager.getInstance().getAttachments());
        until(() -> "Wi-Fi only".equals(policy.getText().toString()));
    }

    @Test
    public void theNumberToSendFromIsChosenAmongTheUsersAndTheBusinessInboxesNumbersAndANewChatSendsFromIt() throws Exception
    {
        // One business inbox named Sales with two numbers is stored, which gives the user three
        // numbers, so the number row must be visible. The group-cache condition of exactly one
        // inbox makes sure the inbox is loaded before the screen opens.
        server.store.map("messaging.autoAttendants").put("3001",
                "[{\"auto_attendant_id\":\"aa7\",\"auto_attendant_name\":\"Sales\",\"dids\":[\"+15550100200\",\"+15550100201\"]}]");
        signInToMessaging();
        until(() -> MessagingManager.getInstance().getGroupCache().getInboxes().size() == 1);
        SettingsActivity activity = openMessagingSettings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msg_number_options_layout).getVisibility());

        activity.findViewById(R.id.msg_default_number_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup numbers = activity.findViewById(R.id.select_number_radio_group);
        List<String> shown = new ArrayList<>();
        RadioButton sales = null;
        // Each child of the radio group is read as a TextView, because header rows sit among the
        // RadioButtons. Only a RadioButton whose digits end in the Sales inbox's second number is
        // kept.
        for (int i = 0; i < numbers.getChildCount(); i++)
        {
            TextView row = (TextView) numbers.getChildAt(i);
            shown.add(row.getText().toString());
            // Stripping every non-digit makes the match ignore on-screen formatting: "+1 (555)
            // 010-0201" and "+15550100201" both reduce to digits ending in 5550100201.
            if (row instanceof RadioButton && row.getText().toString().replaceAll("\\D", "").endsWith("5550100201"))
            {
                sales = (RadioButton) row;
            }
        }
        // The list of shown rows is the assertion message, so a wrong count prints what was
        // actually listed.
        assertEquals(shown.toString(), 5, shown.size()); // two headers, the user's number and the inbox's two
        assertTrue(shown.toString(), shown.contains("Sales"));
        // If no row matched, sales is still null and this click throws instead of failing an
        // assertion.
        sales.performClick();
        // Clicking the radio button alone must write the choice to DefaultNumberStore as the full
        // "+1…" string, without leaving the screen.
        assertEquals("+15550100201", new DefaultNumberStore(activity).getDefaultNumber());

        // Going back returns to the messaging settings, whose selected-number label must then show
        // the chosen number's digits.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView selected = activity.findViewById(R.id.selected_number);
        until(() -> selected.getText().toString().replaceAll("\\D", "").endsWith("5550100201"));

        // a new chat sends from it (the launcher picks the default number), and the answer to that number joins the same chat
        ConversationDestination destination = new MessageLauncher().resolveCallerNumber(new ConversationDestination("+15550100777"), activity);
        // The destination resolved by MessageLauncher is passed under the key
        // EXTRA_CONVERSATION_DESTINATION. setup() brings the chat screen up so the compose views
        // exist before text is typed.
        ActivityController<InConversationActivity> thread = Robolectric.buildActivity(InConversationActivity.class,
                new Intent(activity, InConversationActivity.class).putExtra("EXTRA_CONVERSATION_DESTINATION", destination)).setup();
        ((EditText) thread.get().findViewById(R.id.compose_text)).setText("Your quote is ready");
        thread.get().findViewById(R.id.compose_send_button).performClick();
        // The test first requires the message to be stored on the server. Only then is the request
        // log searched for the chosen number as fromDisplayName.
        until(() -> server.store.list("messaging.messages").toString().contains("Your quote is ready"));
        assertTrue(server.requests().stream().anyMatch(r -> r.toString().contains("\"fromDisplayName\":\"+15550100201\"")));
        // otherClient posts the other party's reply to the chosen number. The chat list must then
        // hold exactly one chat with +15550100777, and its last text must be Thanks, so the reply
        // joined the sent chat instead of starting a second one.
        otherClient("POST", "/messages/9/users/+15550100777/messages",
                "{\"toDisplayName\":\"+15550100201\",\"body\":\"Thanks\",\"messageType\":\"SMS\",\"sendType\":\"OFF_NET\"}");
        until(() -> chatsWith("+15550100777").equals(Collections.singletonList("Thanks")));
        // The chat activity is taken down in lifecycle order so it does not outlive the test.
        thread.pause().stop().destroy();
    }

    /** The last texts of the listed chats with that number (one per chat). */
    private static List<String> chatsWith(String number)
    {
        List<String> texts = new ArrayList<>();
        // The cursor is opened in try-with-resources so it is closed even if reading throws. Every
        // header row is scanned, and each row whose getSolvidorId equals the number adds its text,
        // so two chats with that number give two entries.
        try (MessagesApi.MessageDetailsCursor c = MessagingManager.getInstance().fetchConversationsHeaders(
                new ConversationsHeadersCommand.Builder().withMode(3).build()))
        {
            while (c.moveToNext())
            {
                if (number.equals(c.getSolvidorId())) texts.add(c.getMessageText());
            }
        }
        return texts;
    }
}
