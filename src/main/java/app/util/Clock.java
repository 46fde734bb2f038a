/*
 * Returns a new Calendar for the current moment on each call.
 */
package app.util;

import java.util.Calendar;

public class Clock {
    public Calendar now() {
        return Calendar.getInstance();
    }
}
