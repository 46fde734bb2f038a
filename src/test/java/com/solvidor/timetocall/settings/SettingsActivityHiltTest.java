package com.solvidor.timetocall.settings;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvidor.timetocall.SolvidorMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The settings screen gets its activity component from the application's Hilt component, with the
 * generated injector the checked-in Hilt_SettingsActivity casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityHiltTest
{
    @Test
    public void settingsActivityIsInjectedFromTheApplicationComponent()
    {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Object component = activity.generatedComponent();
        assertTrue(component instanceof SettingsActivity_GeneratedInjector);
        assertSame(component, activity.generatedComponent());
        assertTrue(RuntimeEnvironment.getApplication() instanceof SolvidorMobile);
        assertTrue(((GeneratedComponentManager<?>) RuntimeEnvironment.getApplication()).generatedComponent() != null);
        // the settings navigation starts at the settings list, whose injected feature check shows the voicemail row
        assertTrue(activity.findViewById(com.vocalocity.Administration.R.id.voicemail_row).hasOnClickListeners());
    }
}
