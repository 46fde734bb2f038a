package app.format;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils
{
    /**
     * Produces a date in the form of: "Dec 15, 2011" from timestamp
     */
    public static String formatDate(final long timestamp){
        // Uses the device locale for the month name. The other patterns in this class use
        // Locale.US.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        return sdf.format(timestamp);
    }

    /**
     * Format timestamp to user friendly string
     */
    public static String formatTimestamp(final long timestamp){
        // With false, formatTime is never reached, so the null context is never used.
        return formatRelative(timestamp, false, null);
    }

    public static String formatRelative(long timestamp, boolean isDateTimeFormat, Context context) {
        Calendar nowCal = Calendar.getInstance();
        Calendar pastCal = Calendar.getInstance();
        pastCal.setTimeInMillis(timestamp);
        String relative;
        boolean isToday = DateUtils.isToday(timestamp);
        boolean isTomorrow = isTomorrow(timestamp);
        // Index 0 is today and 8 the day before today (isTomorrow). Indexes 1-7 follow
        // Calendar.DAY_OF_WEEK, where 1 is Sunday, so the array needs at least 9 entries.
        String[] genDays = SolvidorMobile.getInstance().getResources().getStringArray(R.array.general_days);
        SimpleDateFormat sdf;

        if (isToday) {
            relative = genDays[0]; // today
            if (isDateTimeFormat) {
                relative = formatTime(timestamp, context);
            }
        } else if (isTomorrow) {
            relative = genDays[8];
        } else if ((nowCal.getTimeInMillis() - timestamp) < DateUtils.WEEK_IN_MILLIS) { // less than 7 days
            int day = pastCal.get(Calendar.DAY_OF_WEEK); // 1 == sunday
            relative = genDays[day];
        } else {
            // Anything older than a week shows "MMM d" within the current year, otherwise
            // "MM/dd/yyyy".
            if (isSameYear(nowCal.getTimeInMillis(), pastCal.getTimeInMillis())) {
                sdf = new SimpleDateFormat("MMM d", Locale.US);
                relative = sdf.format(new Date(timestamp));
            }
            else {
                sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                relative = sdf.format(new Date(timestamp));
            }
        }

        return relative;
    }

    /**
     * Return day name (i.e. Monday) from timestamp
     *
     * @param timestamp
     * @return see above
     */
    public static String formatDayName(final long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        return sdf.format(timestamp);
    }

    public static String formatTime(long timestamp, Context context) {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        return timeFormat.format(new Date(timestamp));
    }

    /**
     * Compares calendar years in the default time zone.
     */
    public static boolean isSameYear(long l1, long l2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(l1);
        c2.setTimeInMillis(l2);

        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        return (year1 == year2);
    }

    private static boolean isTomorrow(long timestamp) {
        boolean result = false;

        // Adds a fixed 86,400,000 ms. The result is true when the shifted time falls today, which
        // matches timestamps from the calendar day before today.
        timestamp += DateUtils.DAY_IN_MILLIS; // add a day
        result = DateUtils.isToday(timestamp); // check if will be "today" in a day

        return result;
    }
}
