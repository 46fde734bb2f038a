/*
 * Checks that the application's start, which Robolectric runs before the test, has created the
 * calls and messaging notification channels, found by the names held in their string resources.
 */
package com.solvidor.timetocall;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolvidorMobileTest
{
    @Test
    public void theAppsStartMakesTheNotificationChannels()
    {
        SolvidorMobile app = (SolvidorMobile) RuntimeEnvironment.getApplication();
        // the channels the calls, meetings, messages and voicemail notifications post to
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        for (int channel : new int[] {com.vocalocity.Administration.R.string.notification_channel_calls,
                com.vocalocity.Administration.R.string.notification_channel_msging})
        {
            // A channel that was never created looks up as null, so each non-null result proves it
            // was made.
            assertTrue(manager.getNotificationChannel(app.getString(channel)) != null);
        }
    }
}
