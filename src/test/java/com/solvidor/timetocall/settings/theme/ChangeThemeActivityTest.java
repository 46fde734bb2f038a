package com.solvidor.timetocall.settings.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import com.vocalocity.Administration.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The theme screen the settings list opens (when remote settings turn dark mode on): a chosen mode is
 * applied and kept, and the system default, once switched on, is followed instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeThemeActivityTest
{
    /**
     * A night mode change recreates every activity AppCompat knows of: Robolectric keeps the earlier tests'
     * activities (never destroyed) there, so they are forgotten first, and the light mode the app starts
     * with is put back afterwards.
     */
    private static void forgetOtherActivities() throws Exception
    {
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        synchronized (delegates.get(null))
        {
            ((java.util.Collection<?>) delegates.get(null)).clear();
        }
    }

    /** The window's background colour, as the activity's theme gives it, is a dark one. */
    private static boolean isDark(android.app.Activity activity)
    {
        android.util.TypedValue background = new android.util.TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        return android.graphics.Color.luminance(background.data) < 0.5f;
    }

    @After
    public void lightAgain() throws Exception
    {
        forgetOtherActivities();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void theDarkModeChosenIsAppliedAndKeptAndTheSystemDefaultThenFollowed() throws Exception
    {
        ChangeThemeActivity activity = Robolectric.buildActivity(ChangeThemeActivity.class).setup().get();
        forgetOtherActivities();
        CompoundButton dark = activity.findViewById(R.id.dark_mode_option);
        assertFalse(dark.isChecked());
        assertFalse(isDark(activity));

        dark.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ThemeRepository kept = new ThemeRepository(RuntimeEnvironment.getApplication());
        assertEquals(ThemeMode.DARK_MODE, kept.loadMode());

        activity = Robolectric.buildActivity(ChangeThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        forgetOtherActivities();
        assertTrue(((CompoundButton) activity.findViewById(R.id.dark_mode_option)).isChecked());
        assertTrue("the screen draws dark", isDark(activity));
        activity.findViewById(R.id.system_default_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertTrue(kept.loadSystemDefault());
    }
}
