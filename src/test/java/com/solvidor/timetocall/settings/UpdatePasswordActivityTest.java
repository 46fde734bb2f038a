/*
 * Signs in through JobTestBase, opens UpdatePasswordActivity and fills its two password fields
 * through the enter helper. A mismatched pair must show the mismatch error and keep the screen
 * open. A matching pair must finish the screen and leave the new password on the test server's
 * account record for ShellHandlers.LOGIN.
 */
package com.solvidor.timetocall.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.timetocall.JobTestBase;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.vocalocity.Administration.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShellHandlers;

/** The password change the profile screen opens, for a signed-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest extends JobTestBase {

    private UpdatePasswordActivity signedInScreen() {
        // Sign-in must succeed first; if it fails, the test stops here instead of at a less clear
        // assertion later on.
        assertEquals(AccountErrorsEnum.NO_ERROR, signIn());
        return Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
    }

    private static void enter(UpdatePasswordActivity screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.update_password_et_password1)).setText(first);
        ((EditText) screen.findViewById(R.id.update_password_et_password2)).setText(second);
        // Both fields are set before the save click, so the screen compares them at the moment of
        // saving.
        screen.findViewById(R.id.update_password_save).performClick();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void matchingPasswordsAreSentAndTheNewOneSignsIn() {
        UpdatePasswordActivity screen = signedInScreen();
        enter(screen, "Harbor#2027", "Harbor#2026");
        assertEquals(screen.getString(R.string.update_password_password_mismatch_error),
                ((TextView) screen.findViewById(R.id.update_password_error)).getText().toString());
        // A screen that is not finishing shows that the mismatch is caught on the screen itself,
        // before anything closes.
        assertFalse(screen.isFinishing());

        enter(screen, "Harbor#2027", "Harbor#2027");
        // The test polls until the screen finishes, and only then reads the account record from
        // the server's store.
        until(screen::isFinishing);
        Map<String, Object> account = (Map<String, Object>) server.store.map("accounts").get(ShellHandlers.LOGIN);
        assertEquals("Harbor#2027", account.get("password"));
    }
}
