package app.events;

import qc.b_2;
import qc.i_2;

public class AppSingleton {
    /**
     * volatile so the unlocked null check never sees a partly built instance.
     */
    private static volatile AppSingleton app;
    private static final Object lockObject = new Object();
    private final b_2 config;

    /**
     * Private constructor:
     *   Initialize configuration data...
     */
    private AppSingleton() {
        config = new b_2(i_2.a);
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

    public b_2 getConfig() {
        return config;
    }

}
