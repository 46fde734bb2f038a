/*
 * Walks the two-factor flow from the settings list against the test server, which keeps texted
 * codes in its texts map and factors in mfaFactors under the key "3001". The MFA flag is put into
 * the server's remote config once for the class. twoFactorScreen clears factors, fetches remote
 * settings until the flag reads true, signs in and opens the flow; sendCode types MOBILE, sends it
 * and returns the text stored for it. Tests submit that text, an altered code, or a number without
 * its prefix, then check the dialog, the stored factor and the fields.
 */
package com.solvidor.timetocall.settings.twofactorauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.vocalocity.Administration.R;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Two-factor authentication from the settings list (remote settings turn it on): a mobile number is
 * entered, the server texts a code, the code the phone received turns the factor on; a wrong code is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorAuthenticationJobTest extends JobTestBase {

    private static final String MOBILE = "+12025550143";

    @BeforeClass
    public static void twoFactorOn() {
        // Set once before any test runs, so every later fetch of remote settings finds the feature
        // on.
        server.store.map("remoteConfig").put("MFA_FEATURE_ENABLED", "true");
    }

    /**
     * A view counts as shown only if it exists and isShown is true, which also requires its
     * parents to be visible, so views of a hidden step read as not shown.
     */
    private static boolean shown(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v != null && v.isShown();
    }

    /** The settings list of a signed-in user, its two-factor row opened. */
    private static SettingsActivity twoFactorScreen() throws Exception {
        // Factors are cleared so each test starts with none. Remote settings are fetched until the
        // flag reads true, because the mfa row is asserted right after launch.
        server.store.map("mfaFactors").clear();
        fetchRemoteSettings(() -> remoteconfig.RemoteConfigManager.getInstance().getBoolean("MFA_FEATURE_ENABLED", false, false));
        assertEquals(AccountErrorsEnum.NO_ERROR, signIn());
        SettingsActivity screen = launch(SettingsActivity.class, null);
        assertTrue(shown(screen, R.id.mfa));
        screen.findViewById(R.id.mfa).performClick();
        until(() -> shown(screen, R.id.learn_more_text_view));
        return screen;
    }

    /** Enters the mobile number and sends it: the code screen shows; returns the text the phone received. */
    private static String sendCode(SettingsActivity screen) {
        screen.findViewById(R.id.enter_phone_number_button).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((TextView) screen.findViewById(R.id.two_factor_authentication_mobile_number_edit_text)).setText(MOBILE);
        screen.findViewById(R.id.send_code_button).performClick();
        until(() -> shown(screen, R.id.two_factor_authentication_code_edit_text));
        // The whole stored text is returned, not a parsed code: the success test submits it as it
        // is, while the wrong-code test strips its non-digits.
        Object text = server.store.map("texts").get(MOBILE);
        assertNotNull(text);
        return (String) text;
    }

    private static void submit(SettingsActivity screen, String code) {
        ((TextView) screen.findViewById(R.id.two_factor_authentication_code_edit_text)).setText(code);
        screen.findViewById(R.id.submit_button).performClick();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> factor() {
        return (Map<String, Object>) server.store.map("mfaFactors").get("3001");
    }

    @Test
    public void theTextedCodeTurnsTwoFactorOnAndSettingsShowTheNumber() throws Exception {
        SettingsActivity screen = twoFactorScreen();
        String text = sendCode(screen);
        submit(screen, text);
        // The success dialog is taken as the latest dialog shown, and its title must be the
        // added-successfully string. The stored factor is checked as enabled only after its
        // positive button is clicked.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.mobile_number_added_successfully_title),
                ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Boolean.TRUE, factor().get("isEnabled"));
        // the introduction shows; back leaves the flow for the settings list, not its steps
        until(() -> shown(screen, R.id.learn_more_text_view));
        // Back from the introduction must leave the flow entirely, so the settings list's mfa row
        // shows again.
        screen.getOnBackPressedDispatcher().onBackPressed();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shown(screen, R.id.mfa));

        // opened again, the screen shows what the server holds: the number, no button to enter one
        SettingsActivity again = launch(SettingsActivity.class, null);
        // A new SettingsActivity must show the number the server holds and no button for entering
        // one.
        again.findViewById(R.id.mfa).performClick();
        until(() -> shown(again, R.id.mobile_number_edit_text));
        assertEquals(MOBILE, ((TextView) again.findViewById(R.id.mobile_number_edit_text)).getText().toString());
        assertFalse(shown(again, R.id.enter_phone_number_button));
    }

    @Test
    public void aNumberPastedWithoutItsPrefixLeavesOnlyThePrefixAndSendOff() throws Exception {
        SettingsActivity screen = twoFactorScreen();
        screen.findViewById(R.id.enter_phone_number_button).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TextView number = screen.findViewById(R.id.two_factor_authentication_mobile_number_edit_text);
        // Setting ten digits without a leading + is expected to leave only "+1" in the field and
        // keep send disabled.
        number.setText("2025550143");
        assertEquals("+1", number.getText().toString());
        assertFalse(screen.findViewById(R.id.send_code_button).isEnabled());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheFactorStaysOff() throws Exception {
        SettingsActivity screen = twoFactorScreen();
        String code = sendCode(screen).replaceAll("\\D", "");
        // One is added to the code and the result is wrapped to six digits, so 123456 becomes
        // 123457 and 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
        submit(screen, wrong);
        until(() -> shown(screen, R.id.error_message_text_view));
        assertEquals(screen.getString(R.string.incorrect_code_entered),
                ((TextView) screen.findViewById(R.id.error_message_text_view)).getText().toString());
        // A refused code must clear the field and disable submit, and the stored factor must stay
        // false.
        assertEquals("", ((TextView) screen.findViewById(R.id.two_factor_authentication_code_edit_text)).getText().toString());
        assertFalse(screen.findViewById(R.id.submit_button).isEnabled());
        assertEquals(Boolean.FALSE, factor().get("isEnabled"));
    }
}
