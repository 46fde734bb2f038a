/*
 * Asks ExecutorProvider for a scheduled executor with pool size 1, named by ThreadNames.DEFAULT,
 * on each createScheduler call.
 */
package executor;

import threading.ExecutorProvider;
import threading.ThreadNames;

import java.util.concurrent.ScheduledExecutorService;

final class DefaultSchedulerSupplier implements SchedulerHolder.SchedulerSupplier {

    @Override
    public final ScheduledExecutorService createScheduler() {
        return ExecutorProvider.getInstance().newScheduledExecutor(1, ThreadNames.DEFAULT);
    }

}
