package app.format;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** How lists show a time: today, yesterday, the weekday within the last week, else the date. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatUtilsTest
{
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void recentTimesShowTheDayAndOlderOnesTheDate()
    {
        long now = System.currentTimeMillis();
        // Robolectric's framework clock (DateUtils.isToday) starts apart from the wall clock the app's Calendar reads.
        SystemClock.setCurrentTimeMillis(now);
        assertEquals("Today", TimeFormatUtils.formatTimestamp(now));
        assertEquals("Yesterday", TimeFormatUtils.formatTimestamp(now - DAY));
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now - 3 * DAY), TimeFormatUtils.formatTimestamp(now - 3 * DAY));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(now - 400 * DAY), TimeFormatUtils.formatTimestamp(now - 400 * DAY));
    }
}
