package app.events;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * On a device each start of the app is a new process with a new event bus. Robolectric creates a new
 * Application for every test in the same JVM, so before each one this drops the process-wide bus of
 * the previous test (AppSingleton.app), and the app's start registers its singletons on a new bus.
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
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
