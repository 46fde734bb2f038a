/*
 * Lazily creates one shared SchedulerSupplier on the first getInstance. The method is
 * synchronized, so concurrent first calls get the same DefaultSchedulerSupplier.
 */
package executor;

import java.util.concurrent.ScheduledExecutorService;

public class SchedulerHolder {

    private static SchedulerSupplier INSTANCE = null;

    public interface SchedulerSupplier {
        ScheduledExecutorService createScheduler();
    }

    public synchronized static SchedulerSupplier getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DefaultSchedulerSupplier();
        }
        return INSTANCE;
    }

}
