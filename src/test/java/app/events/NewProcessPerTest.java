package app.events;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * On a device each start of the app is a new process with a new event bus. Robolectric creates a new
 * Application for every test in the same JVM, so before each one this drops the process-wide bus of
 * the previous test (AppSingleton.app), and the app's start registers its singletons on a new bus.
 * The same goes for the process-wide state the app's start and sign-in leave behind: FlowControlProvider's
 * locked-phone receiver, the messaging session (MessagingApiProxy) and WorkManager.
 * It also gives the process the default uncaught-exception handler that Android's runtime always has
 * (here: print it), so a handler the app installs on top of it (Crashlytics) hands exceptions on
 * to it instead of exiting the whole test JVM.
 */
public class NewProcessPerTest implements TestEnvironmentLifecyclePlugin
{
    @Override
    public void onSetupApplicationState()
    {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        try
        {
            java.lang.reflect.Field app = AppSingleton.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, null);
            // the sign-in's locked-phone receiver was registered with the previous test's Application
            java.lang.reflect.Field locked = com.solvidor.timetocall.model.FlowControlProvider.class.getDeclaredField("lockedPhoneHandler");
            locked.setAccessible(true);
            locked.set(com.solvidor.timetocall.model.FlowControlProvider.getInstance(), new com.solvidor.timetocall.utils.LockedPhoneHandler());
            // a new process has no messaging session yet (the last one was registered on the dropped bus)
            java.lang.reflect.Field messaging = app.messaging.MessagingApiProxy.class.getDeclaredField("instance");
            messaging.setAccessible(true);
            messaging.set(null, null);
            // nor a WorkManager: the next use sets one up from this test's Application, with its own database
            for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"})
            {
                java.lang.reflect.Field workManager = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
                workManager.setAccessible(true);
                workManager.set(null, null);
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
