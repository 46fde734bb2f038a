/*
 * Creates non-daemon, normal-priority threads, each named from a pool counter shared by all
 * factories, the given name and a per-factory thread counter.
 */
package app.threading2;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    public static final AtomicInteger poolNumber = new AtomicInteger(1);
    public final ThreadGroup group;
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;

    public NamedThreadFactory(String threadName) {
        SecurityManager s = System.getSecurityManager();
        // If a security manager is installed, its thread group is used; otherwise the creating
        // thread's group is used.
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        // The first factory made with "io" gets the prefix "1-io-" and names its threads "1-io-1",
        // "1-io-2", and so on.
        namePrefix = "" + poolNumber.getAndIncrement() +
                "-" +
                threadName + "-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0);
        // New threads inherit daemon status and priority from the creating thread, so both are
        // reset here.
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);

        return t;
    }
}
