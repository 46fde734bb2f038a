/*
 * Opens DataSettingsActivity visibly twice. The first time it clicks the radio button in the
 * list's first row; the second time it checks that the same row's radio button is checked, so the
 * pick must be stored between screens.
 */
package com.solvidor.timetocall.settings.callsettings;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;

import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Data settings: the row the user picks stays picked. */
@RunWith(RobolectricTestRunner.class)
public class DataSettingsActivityTest
{
    private static RadioButton wifiOnlyRadio()
    {
        DataSettingsActivity activity = Robolectric.buildActivity(DataSettingsActivity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.data_settings_list_view);
        // Lays the list out at 720 by 1280 so its rows exist as child views; before layout,
        // getChildAt(0) has no row to return.
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(0).findViewById(R.id.data_settings_radio_btn);
    }

    @Test
    public void wifiOnlyPickedIsCheckedWhenTheScreenOpensAgain()
    {
        wifiOnlyRadio().performClick();

        assertTrue(wifiOnlyRadio().isChecked());
    }
}
