package com.solvidor.timetocall.settings.nmac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import account.AccountManager;
import account.ValnoRiaPermissionManager;
import app.account.InfrastructureManager;

/**
 * Caller ids: follow me's caller id on forwarded calls is picked from the account's phone numbers,
 * stored on the server by the number's id, and shown again when the screen reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowMeCallerIdTest extends JobTestBase
{
    private static View openFollowMe(SettingsActivity activity, int chosenRow)
    {
        activity.findViewById(R.id.call_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.call_settings_never_miss_a_call).performClick();
        until(() -> activity.findViewById(R.id.nmac_types_list) != null
                && ((RecyclerView) activity.findViewById(R.id.nmac_types_list)).getChildCount() == 4
                && ((RadioButton) ((RecyclerView) activity.findViewById(R.id.nmac_types_list)).getChildAt(chosenRow)
                .findViewById(R.id.nmac_radio_btn)).isChecked());
        RecyclerView types = activity.findViewById(R.id.nmac_types_list);
        types.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        types.getChildAt(2).findViewById(R.id.nmac_image_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.follow_me_caller_id_text);
    }

    @Test
    public void theCallerIdPickedFromTheAccountsNumbersIsStoredAndShownAgain()
    {
        signIn();
        InfrastructureManager.getInstance().setAccountData(AccountManager.getInstance().getSession());
        ValnoRiaPermissionManager.syncValnoRiaPermissions();
        until(() -> ValnoRiaPermissionManager.getAppPermission("neverMissACall"));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View callerId = openFollowMe(activity, 0);

        activity.findViewById(R.id.follow_me_add_rule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((View) activity.findViewById(R.id.nmac_rule_number).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rule = ShadowDialog.getLatestDialog();
        ((EditText) rule.findViewById(R.id.rule_number_input)).setText("2025550177");
        rule.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        callerId.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView numbers = picker.findViewById(R.id.follow_me_voicemail_recycler_view);
        numbers.measure(0, 0);
        numbers.layout(0, 0, 720, 1280);
        numbers.getChildAt(1).findViewById(R.id.follow_me_voicemail_recycler_extension_tv).performClick();
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+15550100101", ((TextView) callerId).getText().toString());

        activity.findViewById(R.id.tv_save_menu).performClick();
        until(() -> server.store.map("nmac").get("3001/101") != null);
        JsonObject settings = ((JsonObject) server.store.map("nmac").get("3001/101")).getAsJsonObject("settings");
        assertEquals(1, settings.get("callerIdOnForwardedCallId").getAsInt());

        TextView again = (TextView) openFollowMe(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 2);
        assertEquals("+15550100101", again.getText().toString());
    }
}
