/*
 * Turns a message timestamp into a day header for a message list, or returns null when the message
 * falls on the same local day as the one before it. getRelativeDate tries the cases in a fixed
 * order: today, since midnight yesterday, within the past week (weekday name from
 * TimeFormatUtils), same year ("MMM d"), and otherwise a full numeric date. The private helpers
 * build Calendar objects in the default time zone and compare them with the current time.
 */
package app.format;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;

import app.util.DateUtils2;

import java.util.Calendar;

/**
 * Formats timestamps in readable "relative" strings.
 */
public final class RelativeDateFormatter {
    /**
     * The class keeps no state, so this single instance serves every caller.
     */
    public final static RelativeDateFormatter INSTANCE = new RelativeDateFormatter();

    private RelativeDateFormatter() {}

    /**
     * True when the timestamp is at or after the start of the day numberOfDays days back, with
     * hour, minute and second cleared. For example, at Wed 15:00 with numberOfDays 1 the cutoff is
     * Tue 00:00:00, so Tue 08:00 passes and Mon 23:00 fails. There is no upper bound, so later
     * timestamps also pass.
     */
    private boolean isWithinDays(long messageSentTime, int numberOfDays) {
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(messageSentTime);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, 0 - numberOfDays);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);

        return !messageDate.before(yesterday);
    }

    private boolean isSameYear(long timestamp1, long timestamp2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(timestamp1);
        calendar2.setTimeInMillis(timestamp2);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);

        return (year1 == year2);
    }

    /**
     * A previous time of -1 means there is no earlier message, which forces a header.
     */
    public final String getRelativeDate(long previousMessageSentTime, long messageSentTime) {
        String header = null;

        if (previousMessageSentTime == -1 || !DateUtils2.isSameDay(messageSentTime, previousMessageSentTime)) {
            // Today is tested first because isWithinDays(…, 1) is also true for today.
            if (DateUtils.isToday(messageSentTime)) {
                header = SolvidorMobile.getInstance().getString(R.string.general_Today);
            } else {
                long currentSysTime = System.currentTimeMillis();
                // The 1-day check must come before the 7-day one, or yesterday would show a
                // weekday name. A message from six days ago fails the first check and passes the
                // second.
                if (isWithinDays(messageSentTime, 1 /*Yesterday*/))
                    header = SolvidorMobile.getInstance().getString(R.string.general_Yesterday);
                else if (isWithinDays(messageSentTime, 7 /*Week*/))
                    header = TimeFormatUtils.formatDayName(messageSentTime);
                else if (isSameYear(currentSysTime, messageSentTime))
                    header = DateFormat.format("MMM d", messageSentTime).toString();
                else
                    header = DateFormat.format("MM/dd/yyyy" ,messageSentTime).toString();
            }
        }

        return header;
    }
}
