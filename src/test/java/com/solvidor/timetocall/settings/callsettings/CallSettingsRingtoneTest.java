/*
 * Sets the phone's default ringtone in system settings, opens call settings, picks "None" in the
 * ringtone dialog and confirms it. The row must then read None, a CallsMediaService subclass must
 * return the silent URI the test expects, and a newly opened call settings screen must still read
 * None. The nested Ringing class is there so the test can call getRingtoneUri through a subclass.
 */
package com.solvidor.timetocall.settings.callsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.timetocall.settings.SettingsActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.calls.dispatch.CallsMediaService;
import app.calls.dispatch.CallsMediaService.MediaType2;

/**
 * Sounds: the ringtone for internal calls chosen in call settings is the one an incoming call rings
 * with (CallsMediaService), and the row shows it again when the screen reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsRingtoneTest
{
    /** The call code's view of the ringtone, as it looks it up when a call comes in. */
    private static final class Ringing extends CallsMediaService
    {
        Ringing()
        {
            // The service constructor takes a media type and a context; the test passes
            // MediaType2.None and the Robolectric application.
            super(MediaType2.None, RuntimeEnvironment.getApplication());
        }

        Uri ringtone()
        {
            return getRingtoneUri();
        }
    }

    private static SettingsActivity openCallSettings()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.call_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void noRingtoneChosenForInternalCallsMakesIncomingCallsSilentAndIsShownAgain()
    {
        // the phone's own ringtone is the default one
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.RINGTONE, "content://media/internal/audio/media/12");
        SettingsActivity activity = openCallSettings();
        activity.findViewById(R.id.ringtones_cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The index stays at -1 only if no adapter item equals "None"; if several items match, the
        // loop keeps the last one.
        int none = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            if ("None".equals(list.getAdapter().getItem(i)))
            {
                none = i;
            }
        }
        // Selecting the item alone does not apply it; the positive button confirms the choice, and
        // idling runs the work that the button posts.
        shadowOf(list).performItemClick(none);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("None", ((TextView) activity.findViewById(R.id.ringtone_body)).getText().toString());
        // Ringing is created after the choice, so it looks up the stored setting, and "None" must
        // come back as this silent URI.
        assertEquals(Uri.parse("context://dummy/media/solvidor/silent"), new Ringing().ringtone());
        // A new SettingsActivity must show the choice, so it was kept beyond the first screen.
        assertEquals("None", ((TextView) openCallSettings().findViewById(R.id.ringtone_body)).getText().toString());
    }
}
