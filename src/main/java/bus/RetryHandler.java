package bus;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a posted task after a delay that starts at the initial delay and grows by the step after
 * each post, up to the maximum. Only one task is pending at a time: posting replaces it.
 */
public class RetryHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long initialDelayMillis;
    private final long stepMillis;
    private final long maxDelayMillis;
    private long delayMillis;
    private Runnable pending;

    public RetryHandler(long initialDelayMillis, long stepMillis, long maxDelayMillis) {
        this.initialDelayMillis = initialDelayMillis;
        this.stepMillis = stepMillis;
        this.maxDelayMillis = maxDelayMillis;
        this.delayMillis = initialDelayMillis;
    }

    public synchronized void postTask(Runnable task) {
        stop();
        pending = task;
        handler.postDelayed(task, delayMillis);
        delayMillis = Math.min(maxDelayMillis, delayMillis + stepMillis);
    }

    public synchronized void stop() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public synchronized void resetDelay() {
        delayMillis = initialDelayMillis;
    }

    /** The delay the next posted task will wait. */
    public synchronized long getDelayMillis() {
        return delayMillis;
    }
}
