package schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The Rx schedulers the app observes and works on.
 */
public final class SchedulerProvider {

    private SchedulerProvider() {
    }

    /**
     * Runs on the main thread, posted to its looper.
     */
    public static Scheduler mainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return Schedulers.from(mainHandler::post);
    }

    /**
     * For background work, blocking I/O included.
     */
    public static Scheduler io() {
        return Schedulers.io();
    }
}
