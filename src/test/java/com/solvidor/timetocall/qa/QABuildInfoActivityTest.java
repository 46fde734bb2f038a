/*
 * Opens QABuildInfoActivity under Robolectric and works its controls directly. One test flips the
 * OAuth2 login switch from on to off and reads FeatureFlags to see the flag follow. The other
 * types two numbers into the phone check field and reads the status text after each verify click.
 */
package com.solvidor.timetocall.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.solvidor.timetocall.FeatureFlags;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QA screen (settings' debug section): its switches change the app's settings, its checks answer. */
@RunWith(RobolectricTestRunner.class)
public class QABuildInfoActivityTest
{
    /** Switching OAuth2 sign-in off makes the splash open the sign-in form (LoginActivity, with forgot password). */
    @Test
    public void theOauth2SwitchTurnsOauth2SignInOff()
    {
        QABuildInfoActivity qa = Robolectric.buildActivity(QABuildInfoActivity.class).setup().get();
        SwitchCompat oauth2 = qa.findViewById(R.id.qa_info_oauth2_login);
        // The switch starts checked, and a single click must leave OAUTH2_LOGIN disabled, so the
        // switch writes through to FeatureFlags at once.
        assertTrue(oauth2.isChecked());
        oauth2.performClick();
        assertFalse(FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.OAUTH2_LOGIN));
    }

    @Test
    public void aPhoneNumberIsCheckedAsE164()
    {
        QABuildInfoActivity qa = Robolectric.buildActivity(QABuildInfoActivity.class).setup().get();
        EditText number = qa.findViewById(R.id.qa_pnv_phone_number_to_verify);
        TextView status = qa.findViewById(R.id.qa_pnv_phone_verification_status);
        // Ten digits with no country code come back as +12025550100, so the check adds country
        // code 1 when none is given.
        number.setText("2025550100");
        qa.findViewById(R.id.qa_pnv_verify_phone_number).performClick();
        assertEquals("Valid: +12025550100", status.getText().toString());
        // Two digits cannot form a valid number, so the status shows the raw input after "Invalid:
        // ".
        number.setText("12");
        qa.findViewById(R.id.qa_pnv_verify_phone_number).performClick();
        assertEquals("Invalid: 12", status.getText().toString());
    }
}
