/*
 * Drives Settings > Call settings > Never miss a call under Robolectric against the test server,
 * and reads back what the server stored under the nmac key "3001/101". Before each test the user
 * signs in, the account data is set and permissions are synced; the test then waits for the
 * neverMissACall permission and clears the nmac map. The helpers chain together:
 * openNeverMissACall waits for four type rows, openType selects a row and opens its screen, drag
 * and addRule edit that screen, and savedSettings waits for the stored choice and returns its
 * settings. Tests save each type, check that bad numbers are refused with no PUT sent, and reopen
 * the screen to the stored choice.
 */
package com.solvidor.timetocall.settings.nmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.solvidor.timetocall.settings.nmac.network.UCaaSNMACSettings;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import account.AccountManager;
import account.ValnoRiaPermissionManager;
import app.account.InfrastructureManager;

/**
 * Never miss a call as the settings screen reaches it (Settings > Call settings > Never miss a call):
 * the extension's choice comes from the server, and a changed one is stored there.
 */
@RunWith(RobolectricTestRunner.class)
public class NeverMissACallTest extends JobTestBase
{
    @Before
    public void signedIn()
    {
        // Order matters here: the session from signIn is handed to InfrastructureManager before
        // permissions are synced, and the wait on neverMissACall keeps a test from opening the
        // screen before that permission reads true.
        signIn();
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        ValnoRiaPermissionManager.syncValnoRiaPermissions();
        until(() -> ValnoRiaPermissionManager.getAppPermission("neverMissACall"));
        // Clearing after the waits removes any choice an earlier test stored, so stored() returns
        // null until this test saves.
        server.store.map("nmac").clear();
    }

    /** Opens Settings > Call settings > Never miss a call and waits for the types list. */
    private static RecyclerView openNeverMissACall(SettingsActivity activity)
    {
        activity.findViewById(R.id.call_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.call_settings_never_miss_a_call).performClick();
        // The list counts as ready only once it exists and has exactly four child views, so the
        // rows 0 to 3 that the tests use are all bound.
        until(() -> activity.findViewById(R.id.nmac_types_list) != null
                && ((RecyclerView) activity.findViewById(R.id.nmac_types_list)).getChildCount() == 4);
        return activity.findViewById(R.id.nmac_types_list);
    }

    /**
     * Returns the server's entry for "3001/101", or null when nothing is stored. The cast expects
     * a JsonObject to have been put there.
     */
    private static JsonObject stored()
    {
        return (JsonObject) server.store.map("nmac").get("3001/101");
    }

    /**
     * Counts the logged PUT requests that contain /nmac. Tests take the count before saving and
     * compare it afterwards, so an equal count means a refused save sent nothing.
     */
    private static long nmacPuts()
    {
        return server.requests().stream().filter(r -> r.startsWith("PUT") && r.contains("/nmac")).count();
    }

    /** Chooses the type's row and opens its settings screen. */
    private static void openType(SettingsActivity activity, RecyclerView types, int row)
    {
        // The row is clicked first to choose its type, then its image button to open that type's
        // screen. The looper is drained after each click so the next views exist.
        types.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        types.getChildAt(row).findViewById(R.id.nmac_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's drag of the seek bar to that progress. */
    private static void drag(SeekBar bar, int progress)
    {
        // setProgress alone reports the change with fromUser false, so the listener is called
        // again by hand with fromUser true, as a real drag would report it.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /** Adds a rule, and enters its number in the rule dialog. */
    private static void addRule(SettingsActivity activity, int addButton, String number)
    {
        // The add button opens the rule screen. Clicking the parent row of the number field opens
        // the dialog, which is taken as the latest dialog shown; button1 is its positive button.
        activity.findViewById(addButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) activity.findViewById(R.id.nmac_rule_number).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rule_number_input)).setText(number);
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject savedSettings(String choice)
    {
        // Waits until something is stored and its choice matches, so a save still in flight or an
        // earlier saved type is not read, then returns the settings object.
        until(() -> stored() != null && choice.equals(stored().get("choice").getAsString()));
        return stored().getAsJsonObject("settings");
    }

    @Test
    public void sendToVoicemailAfterTheChosenSecondsIsStoredOnTheServer()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        // With the nmac map cleared, row 0 is expected to be the checked type.
        until(() -> ((RadioButton) types.getChildAt(0).findViewById(R.id.nmac_radio_btn)).isChecked());
        openType(activity, types, 0);
        // Seek bar progress 10 is expected to be saved as voicemail after 15 seconds.
        drag(activity.findViewById(R.id.voicemail_seconds_bar), 10);
        activity.findViewById(R.id.tv_save_menu).performClick();
        assertEquals(15, savedSettings("sendToVoiceMail").getAsJsonObject("sendToVoicemail").get("afterSeconds").getAsInt());
    }

    @Test
    public void simultaneousRingOfANumberIsStoredOnTheServer()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        until(() -> ((RadioButton) types.getChildAt(0).findViewById(R.id.nmac_radio_btn)).isChecked());
        openType(activity, types, 3);
        // The typed 2025550123 is expected to come back as 12025550123, and progress 15 as
        // voicemail after 20 seconds.
        addRule(activity, R.id.simultaneous_ring_add_rule, "2025550123");
        drag(activity.findViewById(R.id.simultaneous_ring_seconds_bar), 15);
        activity.findViewById(R.id.tv_save_menu).performClick();
        JsonObject ring = savedSettings("simultaneousRing").getAsJsonObject("simultaneousRing");
        assertEquals("12025550123", ring.getAsJsonArray("numbersToRing").get(0).getAsJsonObject().get("phoneNumber").getAsString());
        assertEquals(20, ring.get("sendToVoicemailAfterSeconds").getAsInt());
    }

    @Test
    public void followMeRingsTheRuleNumberThenTheUsersVoicemailWithThePickedCallerIdAndIsStoredOnTheServer()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        until(() -> ((RadioButton) types.getChildAt(0).findViewById(R.id.nmac_radio_btn)).isChecked());
        openType(activity, types, 2);
        addRule(activity, R.id.follow_me_add_rule, "2025550177");
        // the caller id on forwarded calls, picked from the account's phone numbers
        TextView callerId = activity.findViewById(R.id.follow_me_caller_id_text);
        callerId.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView numbers = picker.findViewById(R.id.follow_me_voicemail_recycler_view);
        // The picker's list is measured and laid out by hand at 720 by 1280 so the RecyclerView
        // creates child views. Without that layout, getChildAt(1) would find no row.
        numbers.measure(0, 0);
        numbers.layout(0, 0, 720, 1280);
        // The second listed number is picked. The caller-id text must then read +15550100101, and
        // the saved id is expected to be 1.
        numbers.getChildAt(1).findViewById(R.id.follow_me_voicemail_recycler_extension_tv).performClick();
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+15550100101", callerId.getText().toString());
        activity.findViewById(R.id.tv_save_menu).performClick();
        JsonObject settings = savedSettings("followMe");
        JsonObject followMe = settings.getAsJsonObject("followMe");
        JsonObject rule = followMe.getAsJsonArray("numbersToRing").get(0).getAsJsonObject();
        assertEquals("12025550177", rule.get("phoneNumber").getAsString());
        // The test sets no ring time, yet 30 is expected per rule. The voicemail extension is
        // expected to be the signed-in session's own number.
        assertEquals(30, rule.get("ringForSeconds").getAsInt());
        assertEquals(AccountManager.getInstance().getSession().getPhoneNumber(), followMe.get("voicemailExtension").getAsString());
        assertEquals(1, settings.get("callerIdOnForwardedCallId").getAsInt()); // the number's id

        // A fresh SettingsActivity reads the choice back from the server: row 2 must be checked,
        // and the caller id must still show the picked number.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView reopened = openNeverMissACall(again);
        until(() -> ((RadioButton) reopened.getChildAt(2).findViewById(R.id.nmac_radio_btn)).isChecked());
        openType(again, reopened, 2);
        assertEquals("+15550100101", ((TextView) again.findViewById(R.id.follow_me_caller_id_text)).getText().toString());
    }

    @Test
    public void aFollowMeRuleToANumberThatIsNoNumberIsRefusedAndNothingIsSent()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        until(() -> ((RadioButton) types.getChildAt(0).findViewById(R.id.nmac_radio_btn)).isChecked());
        openType(activity, types, 2);
        // "12" is expected to be refused as a number. Saving must then show the fragment tagged
        // dialog_helper_error and leave the nmac PUT count unchanged.
        addRule(activity, R.id.follow_me_add_rule, "12");
        long puts = nmacPuts();
        activity.findViewById(R.id.tv_save_menu).performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_helper_error") != null);
        assertEquals(puts, nmacPuts());
    }

    @Test
    public void forwardingAllCallsToTheUsersOwnNumberIsRefused()
    {
        // The server starts with a forward to +12025550100, so row 1 opens checked and its screen
        // can be opened directly with the field showing that number. The field is then set to the
        // session's own number, which must be refused.
        server.store.map("nmac").put("3001/101", JsonParser.parseString(
                "{\"choice\":\"forwardAllCalls\",\"settings\":{\"forwardAllCalls\":{\"phoneNumber\":\"+12025550100\"}}}"));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        until(() -> ((RadioButton) types.getChildAt(1).findViewById(R.id.nmac_radio_btn)).isChecked());
        types.getChildAt(1).findViewById(R.id.nmac_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText number = activity.findViewById(R.id.forward_number_input);
        assertEquals("+12025550100", number.getText().toString());
        number.setText(AccountManager.getInstance().getSession().getPhoneNumber());
        long puts = nmacPuts();
        activity.findViewById(R.id.tv_save_menu).performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_helper_error") != null);
        assertEquals(puts, nmacPuts());
    }

    @Test
    public void forwardAllCallsToANumberIsStoredOnTheServerAndChosenWhenTheScreenReopens()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        until(() -> ((RadioButton) types.getChildAt(0).findViewById(R.id.nmac_radio_btn)).isChecked());
        // Row 0 is the choice at the start, so row 1 is selected before its screen is opened.
        types.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        types.getChildAt(1).findViewById(R.id.nmac_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.forward_number_input)).setText("(202) 555-0199");
        activity.findViewById(R.id.tv_save_menu).performClick();
        until(() -> stored() != null);
        assertEquals("forwardAllCalls", stored().get("choice").getAsString());
        assertEquals("12025550199", stored().getAsJsonObject("settings").getAsJsonObject("forwardAllCalls")
                .get("phoneNumber").getAsString());

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView reopened = openNeverMissACall(again);
        // A fresh screen must show row 1 as the stored choice.
        until(() -> ((RadioButton) reopened.getChildAt(1).findViewById(R.id.nmac_radio_btn)).isChecked());
    }

    @Test
    public void forwardingToANumberThatIsNoNumberIsRefusedAndNothingIsSent()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView types = openNeverMissACall(activity);
        until(() -> ((RadioButton) types.getChildAt(0).findViewById(R.id.nmac_radio_btn)).isChecked());
        types.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        types.getChildAt(1).findViewById(R.id.nmac_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.forward_number_input)).setText("12");
        long puts = nmacPuts();
        activity.findViewById(R.id.tv_save_menu).performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_helper_error") != null);
        assertEquals(puts, nmacPuts());
        // After the refusal the forward field is still visible, so the user stays on the form.
        assertTrue(activity.findViewById(R.id.forward_number_input).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theSimultaneousRingVoicemailDelayOpensAtTheCurrentSecondsAndIsStoredOnRelease()
    {
        // The activity is started directly with a serialized settings object holding 20 seconds,
        // so the label opens at "20 seconds". Progress 5 is expected to give 30 seconds, and the
        // value is only read from the server after onStopTrackingTouch, the release of the bar.
        UCaaSNMACSettings settings = new UCaaSNMACSettings("simultaneousRing", new UCaaSNMACSettings.NmacSettings(null, null,
                new UCaaSNMACSettings.NmacSettings.SimultaneousRingSetting(new ArrayList<>(), 20), null));
        SimultanousRingVoicemailActivity activity = Robolectric.buildActivity(SimultanousRingVoicemailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimultanousRingVoicemailActivity.class)
                        .putExtra("nmacObjectToSerialize", settings)).setup().get();
        assertEquals("20 seconds", ((TextView) activity.findViewById(R.id.send_to_voicemail_seconds)).getText().toString());
        SeekBar bar = activity.findViewById(R.id.send_to_voicemail_seekBar);
        drag(bar, 5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(30, savedSettings("simultaneousRing").getAsJsonObject("simultaneousRing").get("sendToVoicemailAfterSeconds").getAsInt());
    }
}
