package schedulers;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The schedulers the app's Rx chains observe on.
 */
public final class RxSchedulers {

    private RxSchedulers() {
    }

    /** Background work that waits on I/O. */
    public static Scheduler observeScheduler() {
        return Schedulers.io();
    }
}
