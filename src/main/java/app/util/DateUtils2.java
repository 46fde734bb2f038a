/*
 * Date helpers for printing elapsed spans and comparing calendar days.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {
    /**
     * Returns "N/A" when either date is null. Hours are not wrapped at 24, so 3,723,004 ms
     * gives "01:02:03:004".
     */
    public static String formatElapsed(Date start, Date end) {
        if (start == null || end == null) {
            return "N/A";
        }

        // Every field comes from this one difference, so an end before start yields negative
        // fields.
        long millis = end.getTime() - start.getTime();
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        millis = millis % 1000;

        return String.format(Locale.US, "%02d:%02d:%02d:%03d", hours, minutes, seconds, millis);
    }

    public static boolean isSameDay(long time1, long time2) {
        final Calendar day1 = Calendar.getInstance();
        final Calendar day2 = Calendar.getInstance();
        day1.setTimeInMillis(time1);
        day2.setTimeInMillis(time2);
        // Compares year and day-of-year in the default time zone, so 23:59 and 00:01 of the next
        // local day count as different days, though only two minutes apart.
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
    }
}
