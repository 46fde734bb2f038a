/*
 * Immutable bus event carrying the saved unread missed-call count, posted after each background
 * refresh finishes.
 */
package app.missedcalls;

import androidx.annotation.NonNull;

public class MissedCallsCount {

    private int count;

    public MissedCallsCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }

    @Override
    public @NonNull String toString() {
        return "MissedCallsNotification(count=" + this.getCount() + ")";
    }
}
