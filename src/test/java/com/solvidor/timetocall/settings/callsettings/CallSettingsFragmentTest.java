/*
 * Opens SettingsActivity, taps its call settings row and idles the main looper so the call
 * settings views exist before they are looked up. One test flips the block-incoming-calls switch
 * and reads the value back through CallLauncher and through a newly opened screen. The other turns
 * data calling off, answers the permission request with CALL_PHONE granted, and expects the toggle
 * off and the dial-through plan on.
 */
package com.solvidor.timetocall.settings.callsettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
    private static SettingsActivity openCallSettings()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.call_settings).performClick();
        // The row click's work is posted to the main looper; idling runs it so the later
        // findViewById calls see the call settings views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CompoundButton openBlockSwitch()
    {
        return openCallSettings().findViewById(R.id.call_settings_block_incoming_calls_switch);
    }

    @Test
    public void blockingIncomingCallsIsKeptForTheCallCodeAndShownAgain()
    {
        CompoundButton block = openBlockSwitch();
        assertFalse(block.isChecked());
        block.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new CallLauncher().isBlockIncomingCalls(RuntimeEnvironment.getApplication()));
        // A second SettingsActivity reads the stored value, so its checked state shows the setting
        // was kept, not just the first switch's own state.
        assertTrue(openBlockSwitch().isChecked());
    }

    @Test
    public void dataCallingTurnedOffWaitsForThePhonePermissionAndStaysOff()
    {
        SettingsActivity activity = openCallSettings();
        CompoundButton dataCalling = activity.findViewById(R.id.data_calling_toggle_btn);
        dataCalling.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the click the toggle still shows on, because the change waits for the
        // CALL_PHONE permission.
        assertTrue(dataCalling.isChecked());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission request was started for a result; delivering RESULT_OK after granting
        // CALL_PHONE lets the screen finish turning data calling off.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dataCalling.isChecked());
        // With data calling off, CallLauncher must report isDialThroughPlan as true.
        assertTrue(new CallLauncher().isDialThroughPlan(RuntimeEnvironment.getApplication()));
    }
}
