/*
 * Pairs a Calendar with an integer that RecentCallsCursor uses as a row position.
 */
package app.calllog;

import android.util.Pair;

import java.util.Calendar;

class CallGroupKey extends Pair<Calendar, Integer> {
    CallGroupKey(Calendar first, Integer second) {
        super(first, second);
    }
}
