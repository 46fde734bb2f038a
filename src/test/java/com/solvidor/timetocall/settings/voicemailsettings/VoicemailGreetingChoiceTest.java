/*
 * Drives the voicemail settings screen through the settings activity and checks what each menu
 * save writes back to the server's stored extension. The test seeds extension 100 with transfer
 * off and greeting type 0, opens the voicemail row, and waits until the server's values have
 * loaded. It then turns transfer on before choosing out-of-office, saves, turns transfer off, and
 * saves again. The two helpers read the saved greeting type and transfer flag from the same JSON
 * the test seeded.
 */
package com.solvidor.timetocall.settings.voicemailsettings;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Window;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The greeting choice of voicemail settings: the out-of-office greeting can be chosen only while
 * calls transfer to voicemail, is saved as the server's greeting type, and turning transfer off
 * takes the choice back; transfer is saved as the server's greeting being enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailGreetingChoiceTest extends JobTestBase
{
    /**
     * Reads notificationSettings.greetingType from stored extension 100. It is only valid once the
     * seed has been put, because a missing object makes the chained calls throw.
     */
    private static int savedGreetingType()
    {
        return ((JsonObject) server.store.map("extensions").get("100")).getAsJsonObject("notificationSettings")
                .get("greetingType").getAsInt();
    }

    /**
     * Reads greetingSettings.isEnabled from the same stored extension, which is the
     * transfer-to-voicemail flag the screen saves.
     */
    private static boolean savedTransfer()
    {
        return ((JsonObject) server.store.map("extensions").get("100")).getAsJsonObject("greetingSettings")
                .get("isEnabled").getAsBoolean();
    }

    @Test
    public void theOutOfOfficeGreetingIsSavedWhileTransferIsOnAndTakenBackWhenTransferGoesOff()
    {
        storedSession("ACCOUNT_ID_KEY", "7", "DEFAULT_EXTENSION_KEY", "101");
        // The extension starts with transfer off and greeting type 0, so both saves below must
        // change these values to pass.
        server.store.map("extensions").put("100", JsonParser.parseString(
                "{\"greetingSettings\":{\"isEnabled\":false,\"greetingText\":\"\"},"
                        + "\"notificationSettings\":{\"email\":\"front@desk.example\",\"isNotifyEnabled\":true,\"greetingType\":0}}"));
        server.store.map("voicemailDisabled").put("7/101", JsonParser.parseString("{\"isDisabled\":false}"));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.voicemail_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton transfer = activity.findViewById(R.id.transfer_switch);
        CompoundButton outOfOffice = activity.findViewById(R.id.advanced_switch);
        // The switch becoming enabled and the e-mail field showing the seeded address together
        // mark the server's settings as loaded. Assertions made before that would not reflect the
        // server.
        until(() -> activity.findViewById(R.id.voicemail_switch).isEnabled() && "front@desk.example".contentEquals(
                ((android.widget.TextView) activity.findViewById(R.id.email_text)).getText()));
        // With transfer off in the seed, the out-of-office choice starts unavailable.
        assertFalse(outOfOffice.isEnabled());

        // Order matters here. Transfer is turned on first, and only after that is the
        // out-of-office choice made.
        transfer.performClick();
        outOfOffice.performClick();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.voicemail_settings_menu_save));
        // The save finishes off the main flow, so the test waits for the stored values: greeting
        // type 1 and transfer true.
        until(() -> savedGreetingType() == 1 && savedTransfer());

        // Turning transfer off takes the out-of-office choice back straight away, with no save
        // needed: the switch is unchecked and disabled.
        transfer.performClick();
        assertFalse(outOfOffice.isChecked());
        assertFalse(outOfOffice.isEnabled());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.voicemail_settings_menu_save));
        // The second save undoes both values, writing greeting type 0 and transfer false.
        until(() -> savedGreetingType() == 0 && !savedTransfer());
    }
}
