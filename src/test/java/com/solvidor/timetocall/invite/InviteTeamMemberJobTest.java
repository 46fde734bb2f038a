/*
 * Grants the contacts permission, installs a device contacts provider holding one phone contact,
 * signs in to messaging, and waits for a contact sync reported on the Otto bus. It then clicks
 * from the invite screen into the contact selector, lays out the selector's window by hand until
 * the contact's name shows, clicks its row and sends. The server must record a POST with the
 * contact's number and the invitation text. Finally the selector's result is handed back to the
 * invite screen, which must show "Invitation sent".
 */
package com.solvidor.timetocall.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvidor.contacts.SyncContactsManager;
import com.solvidor.timetocall.JobTestBase;
import com.squareup.otto.Subscribe;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.events.AppSingleton;
import device.DeviceContactsProvider;

/**
 * Inviting a team member by text message: a phone contact chosen on the invite screen gets the app's
 * invitation as an SMS from the user's number (the messaging server stores it), and the invite screen
 * says it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTeamMemberJobTest extends JobTestBase
{
    /**
     * Raised by onSyncFinish and polled by until(); volatile so the poll sees increments made on
     * whichever thread the bus posts from.
     */
    private volatile int syncsFinished;

    @Subscribe
    public void onSyncFinish(SyncContactsManager.ContactSyncFinish event)
    {
        syncsFinished++;
    }

    /** The shown view (depth first) whose text is the given one, or null. */
    private static View withText(View view, String text)
    {
        // An invisible view hides its whole subtree, so neither it nor any of its children can
        // match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only the full text matches; a TextView whose text merely contains the given text does
        // not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                // Children are searched in order and the first match is returned, so with
                // duplicates the earliest one in the tree wins.
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPhoneContactChosenForATextInviteGetsTheInvitationFromTheUsersNumber()
    {
        // The permission is granted before the provider is installed and the sync runs, so the
        // sync can read the device contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DeviceContactsProvider.install();
        DeviceContactsProvider.addContact(RuntimeEnvironment.getApplication(), "pat", "Pat Phone", "+15555550123");
        signInToMessaging();
        AppSingleton.getInstance().getBus().register(this);
        SyncContactsManager.getInstance().sync();
        until("contacts synced", () -> syncsFinished > 0 && !SyncContactsManager.getInstance().isSyncInProgress());
        AppSingleton.getInstance().getBus().unregister(this);

        InviteTeamMemberActivity invite = Robolectric.buildActivity(InviteTeamMemberActivity.class).setup().get();
        invite.findViewById(R.id.invite_via_message_card).performClick();
        Intent choose = shadowOf(invite).getNextStartedActivityForResult().intent;
        InviteTeamMemberSelectContactsActivity select = Robolectric.buildActivity(InviteTeamMemberSelectContactsActivity.class, choose).setup().get();
        View root = select.getWindow().getDecorView();
        until("phone contact listed", () -> {
            // Each poll measures and lays out the decor view at exactly 720 by 1280 pixels, so
            // rows added since the last poll are laid out and reachable by withText.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            return withText(root, "Pat Phone") != null;
        });
        View row = withText(root, "Pat Phone");
        while (!row.isClickable()) row = (View) row.getParent();
        // The match is the name's TextView; the loop just before climbs to its first clickable
        // ancestor, the row, whose click selects the contact.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Send is a menu item of the selector, not a button in its layout.
        shadowOf(select).clickMenuItem(R.id.invite_team_member_send_button);
        until("sent", select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The request must start with the messaging POST for the user's number and contain the
        // contact's number as toDisplayName and the invitation text.
        until("the server has the invitation", () -> server.requests().stream().anyMatch(r -> r.startsWith("POST /messages/9/users/+15550100101/messages")
                && r.contains("\"toDisplayName\":\"+15555550123\"") && r.contains("Join me on our business phone app.")));

        // The selector's result code and intent go back to the invite screen as the answer to the
        // chooser intent.
        shadowOf(invite).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(withText(invite.getWindow().getDecorView(), "Invitation sent") != null);
    }
}
