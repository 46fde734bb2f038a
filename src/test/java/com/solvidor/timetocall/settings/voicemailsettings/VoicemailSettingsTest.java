/*
 * Exercises the voicemail settings screen end to end against the test server's store. Each test
 * starts the settings activity, taps the voicemail row, and idles the main looper so the
 * navigation lands. It then waits for the e-mail field to show the seeded value before acting.
 * Changes go through the screen's views and dialogs and are saved with the options menu's save
 * item. The tests then wait for the written JSON or bytes to appear in the store. The
 * before-method seeds that store, and current() finds whichever fragment the settings navigation
 * host is showing.
 */
package com.solvidor.timetocall.settings.voicemailsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.timetocall.JobTestBase;
import com.solvidor.timetocall.settings.SettingsActivity;
import com.vocalocity.Administration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.locks.LockSupport;

/**
 * Voicemail settings as the settings screen opens them: the extension's settings (e-mail, transfer to
 * voicemail) come from the server, an e-mail changed in the app's e-mail dialog is saved back to it,
 * and the PIN screen refuses a PIN of too few digits and saves a confirmed one.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailSettingsTest extends JobTestBase
{
    /**
     * Seeds transfer on and voicemail not disabled. This lets a test that changes one setting
     * check that the other survives the save.
     */
    @Before
    public void signedInWithVoicemailSettingsOnTheServer()
    {
        // Account 7 and extension 101 form the key 7/101 under which the voicemail-disabled flag
        // is stored below.
        storedSession("ACCOUNT_ID_KEY", "7", "DEFAULT_EXTENSION_KEY", "101");
        server.store.map("extensions").put("100", JsonParser.parseString(
                "{\"greetingSettings\":{\"isEnabled\":true,\"greetingText\":\"\"},"
                        + "\"notificationSettings\":{\"email\":\"front@desk.example\",\"isNotifyEnabled\":true,\"greetingType\":0}}"));
        server.store.map("voicemailDisabled").put("7/101", JsonParser.parseString("{\"isDisabled\":false}"));
    }

    /**
     * The primary navigation fragment of the nav host's child manager is the screen currently
     * shown. It changes after each navigation, so callers look it up again rather than keep it.
     */
    private static Fragment current(SettingsActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void theServersEmailIsShownAndAChangedOneIsSavedToTheServer()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.voicemail_row).performClick();
        // Idles the main looper so the click's navigation runs before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = current(activity);
        assertTrue(screen instanceof VoicemailSettingsFragment);

        TextView email = activity.findViewById(R.id.email_text);
        // The e-mail arrives from the server after the screen opens, so the test waits for it
        // instead of reading it at once.
        until(() -> "front@desk.example".equals(email.getText().toString()));
        assertTrue(((android.widget.CompoundButton) activity.findViewById(R.id.transfer_switch)).isChecked());

        email.performClick();
        // Tapping the e-mail opens a dialog fragment tagged email_fragment in the screen's child
        // fragment manager. Idling lets it be created before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("email_fragment")).getDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.voicemail_settings_email_edit_box)).setText("voicemail@desk.example");
        // OK copies the typed text into the screen's e-mail field only. Nothing reaches the server
        // until the menu save below.
        dialog.findViewById(R.id.voicemail_settings_email_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("voicemail@desk.example", email.getText().toString());

        // Saving writes the new address into the extension's notificationSettings. The test waits
        // because the save completes off the main flow.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.voicemail_settings_menu_save));
        until(() -> ((JsonObject) server.store.map("extensions").get("100")).getAsJsonObject("notificationSettings")
                .get("email").getAsString().equals("voicemail@desk.example"));
    }

    @Test
    public void voicemailSwitchedOffIsSavedAndShownWhenReopenedAndTransferStaysOn()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.voicemail_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> "front@desk.example".equals(((TextView) activity.findViewById(R.id.email_text)).getText().toString()));

        // Switching voicemail off only changes the screen. The menu save then writes it to the
        // server.
        activity.findViewById(R.id.voicemail_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.voicemail_settings_menu_save));
        // The voicemail-off state is saved as isDisabled true under 7/101.
        until(() -> ((JsonObject) server.store.map("voicemailDisabled").get("7/101")).get("isDisabled").getAsBoolean());
        // The extension's transfer flag is still true after the save, so switching voicemail off
        // does not touch it.
        assertTrue(((JsonObject) server.store.map("extensions").get("100")).getAsJsonObject("greetingSettings")
                .get("isEnabled").getAsBoolean());

        // A fresh activity has only the server to read from. The disabled status text and the
        // unchecked switch prove the state round-tripped.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        reopened.findViewById(R.id.voicemail_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = reopened.findViewById(R.id.voicemail_status);
        until(() -> reopened.getString(R.string.voicemail_settings_voicemail_disabled).equals(status.getText().toString()));
        assertTrue(!((android.widget.CompoundButton) reopened.findViewById(R.id.voicemail_switch)).isChecked());
    }

    @Test
    public void aPinOfTooFewDigitsIsRefusedAndAConfirmedOneIsSavedToTheServer()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.voicemail_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView email = activity.findViewById(R.id.email_text);
        until(() -> "front@desk.example".equals(email.getText().toString()));

        activity.findViewById(R.id.pin_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The PIN button navigates to the change-PIN screen, which becomes the nav host's primary
        // fragment.
        assertTrue(current(activity) instanceof VoicemailSettingsChangeVoicemailPinFragment);
        EditText pin = activity.findViewById(R.id.new_pin_edit_text);
        // Two digits are enough to raise an error on the new-PIN layout as soon as the text
        // changes, with no save pressed.
        pin.setText("12");
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.new_pin_layout)).getError());

        // Four digits, repeated in the confirm field, leave the layout with no error.
        pin.setText("4826");
        ((EditText) activity.findViewById(R.id.confirm_edit_text)).setText("4826");
        assertNull(((TextInputLayout) activity.findViewById(R.id.new_pin_layout)).getError());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.voicemail_settings_menu_save));
        // has() is checked first because Gson's get returns null for an absent key, and
        // getAsString would then throw.
        until(() -> ((JsonObject) server.store.map("extensions").get("100")).has("pin")
                && ((JsonObject) server.store.map("extensions").get("100")).get("pin").getAsString().equals("4826"));
    }

    @Test
    public void aRecordedGreetingIsKeptOnTheServerAndPlaysBackFromIt()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The microphone permission is granted and external storage is marked mounted, because the
        // recorder writes its .pcm file under the app's external files directory.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        // the microphone hears a tone loud enough to count as voice
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource()
        {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking)
            {
                // Every requested sample is set to the constant level 3000 from offset to offset
                // plus size.
                java.util.Arrays.fill(data, offset, offset + size, (short) 3000);
                // Each sample costs 1/8000 s, which is 125,000 ns. A read of 1600 samples
                // therefore sleeps 200 ms, pacing the recorder like a real microphone.
                java.util.concurrent.locks.LockSupport.parkNanos(size * 125_000L); // 8000 samples a second
                // Reports every requested sample as read, so the recorder never sees a short or
                // failed read.
                return size;
            }
        });
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.voicemail_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = current(activity);
        TextView email = activity.findViewById(R.id.email_text);
        until(() -> "front@desk.example".equals(email.getText().toString()));

        // The busy greeting's record button opens a dialog fragment tagged with that greeting
        // type's fragment name.
        activity.findViewById(R.id.busy_record_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog recorder = ((DialogFragment) screen.getChildFragmentManager()
                .findFragmentByTag(GreetingType.BUSY_GREETING.getGreetingFragmentName())).getDialog();
        // The first tap on the red circle starts recording on the recorder's own thread.
        recorder.findViewById(R.id.voicemail_recorder_red_circle_fl).performClick();
        // the recorder's thread writes what the microphone hears
        until(() -> {
            java.io.File[] pcm = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".pcm"));
            // Exactly one non-empty .pcm file must exist. A null from listFiles, as when the
            // directory is missing, counts as not yet.
            return pcm != null && pcm.length == 1 && pcm[0].length() > 0;
        });
        // The second tap on the red circle stops recording, and "use" then sends the greeting to
        // the server.
        recorder.findViewById(R.id.voicemail_recorder_red_circle_fl).performClick();
        recorder.findViewById(R.id.voicemail_recorder_use_btn).performClick();
        // The upload is stored under account 7 and the greeting name, as raw bytes.
        until(() -> server.store.map("greetings").containsKey("7/ExtensionBusyGreeting"));
        byte[] wav = (byte[]) server.store.map("greetings").get("7/ExtensionBusyGreeting");
        // The upload starts with the RIFF magic of a WAV file and must be longer than the 44-byte
        // canonical header.
        assertEquals("RIFF", new String(wav, 0, 4, java.nio.charset.StandardCharsets.US_ASCII));
        // In that header, the data chunk size is the little-endian int at byte 40. For a 1044-byte
        // file it must read 1000.
        assertTrue(wav.length > 44);
        // the header's data size is that of the 8-bit samples that follow it
        assertEquals(wav.length - 44, java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(40));

        // Every media source reports a 1000 ms duration and no preparation delay, so playback can
        // start in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.findViewById(R.id.busy_play_button).performClick();
        // Playback reuses the recorder's tag. The test therefore waits until the tag holds a
        // dialog other than the recorder's.
        until(() -> {
            DialogFragment player = (DialogFragment) screen.getChildFragmentManager()
                    .findFragmentByTag(GreetingType.BUSY_GREETING.getGreetingFragmentName());
            return player != null && player.getDialog() != null && player.getDialog() != recorder;
        });
        Dialog player = ((DialogFragment) screen.getChildFragmentManager()
                .findFragmentByTag(GreetingType.BUSY_GREETING.getGreetingFragmentName())).getDialog();
        // The tap-to-pause prompt shows that the greeting is playing.
        assertEquals(activity.getString(R.string.voicemail_recorder_tap_to_pause),
                ((TextView) player.findViewById(R.id.voicemail_recorder_tap_to_tv)).getText().toString());
    }
}
