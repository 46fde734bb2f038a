/*
 * Reports the system feature org.chromium.arc.device_management, so the meeting settings default
 * must read "Default (App ringtone)". The test then picks the no-ringtone item in the ringtone
 * dialog and confirms it. Afterwards NotificationSoundsSettings must return the silent URI for
 * TYPE_RINGTONE, and after going back and reopening meeting settings the row must read None.
 */
package com.solvidor.timetocall.settings.meetingsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solvidor.timetocall.settings.SettingsActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.sound.NotificationSoundsSettings;

/**
 * Settings -> Meetings: the ringtone chosen there is stored as the app's ringtone (what rings for an
 * incoming meeting) and shown again when the screen opens anew.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSettingsTest {

    /**
     * Opens meeting settings on the given activity and idles the looper before reading the
     * description, so the text read is the one the section sets when it opens.
     */
    private static String openAndReadRingtone(SettingsActivity activity) {
        activity.findViewById(R.id.meeting_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.ringtone_cell_description)).getText().toString();
    }

    @Test
    public void aChosenRingtoneIsKeptAndShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // a Chromebook: the default is the app's own ringtone, shown by its title
        shadowOf(app.getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Default (App ringtone)", openAndReadRingtone(activity));

        activity.findViewById(R.id.ringtone_option).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        int none = 0;
        // Walks the adapter until an item equals the no-ringtone string; the loop has no bound, so
        // that item must be in the list.
        while (!app.getString(R.string.notifications_sounds_no_ringtone).equals(list.getAdapter().getItem(none))) {
            none++;
        }
        // The row view is built from the adapter so performItemClick gets a real view, with the
        // index passed as both position and id.
        list.performItemClick(list.getAdapter().getView(none, null, list), none, none);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Uri.parse("context://dummy/media/solvidor/silent"), new NotificationSoundsSettings(app).getRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // Going back closes the meeting section, so the next openAndReadRingtone builds it anew
        // and reads the stored ringtone.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("None", openAndReadRingtone(activity));
    }
}
