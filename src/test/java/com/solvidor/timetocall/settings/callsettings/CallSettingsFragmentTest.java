package com.solvidor.timetocall.settings.callsettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import com.solvidor.timetocall.settings.SettingsActivity;
import com.vocalocity.Administration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.launch.CallLauncher;

/**
 * Call settings as the settings screen opens them: blocking incoming calls is kept where the call
 * code reads it (CallLauncher), and the switch shows it again when the screen reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsFragmentTest
{
    private static CompoundButton openBlockSwitch()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.call_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.call_settings_block_incoming_calls_switch);
    }

    @Test
    public void blockingIncomingCallsIsKeptForTheCallCodeAndShownAgain()
    {
        CompoundButton block = openBlockSwitch();
        assertFalse(block.isChecked());
        block.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new CallLauncher().isBlockIncomingCalls(RuntimeEnvironment.getApplication()));
        assertTrue(openBlockSwitch().isChecked());
    }
}
