package app.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class AppSingleton {
    /**
     * volatile so the unlocked null check never sees a partly built instance.
     */
    private static volatile AppSingleton app;
    private static final Object lockObject = new Object();
    private final Bus bus;

    /**
     * Private constructor:
     *   Initialize configuration data...
     */
    private AppSingleton() {
        bus = new Bus(ThreadEnforcer.ANY);
    }

    /**
     * The synchronized block ensures that multiple threads cannot enter the creating logic
     * at the same time. There can be just one AppSingleton object in the app anyway.
     */
    public static AppSingleton getInstance() {
        // The outer check skips locking once created; the inner one stops a second build by a
        // thread that waited on the lock.
        if (app == null) {
            synchronized (lockObject) {
                if (app == null) {
                    app = new AppSingleton();
                }
            }
        }
        return app;
    }

    public Bus getBus() {
        return bus;
    }

}
