package app.events;

import java.util.ArrayList;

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
    private static boolean appCenterMade;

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
            // a new process starts signed out (a sign-out the last test left unfinished is not this one's)
            java.lang.reflect.Field status = com.solvidor.timetocall.model.FlowControlProvider.class.getDeclaredField("currentStatus");
            status.setAccessible(true);
            status.set(com.solvidor.timetocall.model.FlowControlProvider.getInstance(), com.solvidor.timetocall.model.FlowControlProvider.LoginStatus.SIGNED_OUT);
            // a new process has no messaging session yet (the last one was registered on the dropped bus)
            java.lang.reflect.Field messaging = app.messaging.MessagingApiProxy.class.getDeclaredField("instance");
            messaging.setAccessible(true);
            messaging.set(null, null);
            // messaging: nor a messaging manager (its repository's REST clients are built once, against the last test's server)
            java.lang.reflect.Field manager = com.solvidor.messaging.MessagingManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
            // nor a WorkManager: the next use sets one up from this test's Application, with its own database
            for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"})
            {
                java.lang.reflect.Field workManager = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
                workManager.setAccessible(true);
                workManager.set(null, null);
            }
            dropCallsProcessState(); // calls
            // app center: its manager is made once per JVM (a final singleton), and joins the bus when made; a new
            // process makes it anew on the new bus
            Object appCenter = com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager.getInstance();
            if (appCenterMade)
            {
                AppSingleton.getInstance().getBus().register(appCenter);
            }
            appCenterMade = true;
            // contacts: nor the contacts the lookup handed out (from the last test's store)
            java.lang.reflect.Field handedOut = lookup.ContactLookup.class.getDeclaredField("handedOut");
            handedOut.setAccessible(true);
            ((java.util.Map<?, ?>) handedOut.get(lookup.ContactLookup.getInstance())).clear();
            ((java.util.Map<?, ?>) handedOut.get(lookup.ContactLookup.getCompanyDirectory())).clear();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    // calls: the call singletons that register on the bus once per process (with the engine events'
    // receiver of the call manager, on the process-wide local broadcast manager), the last answer time of
    // the incoming screen, the call-quality managers and the VoIP engine's state (a native library's memory is new in a new process)
    private static void dropCallsProcessState() throws ReflectiveOperationException
    {
        Object[][] fields = {
                {"com.solvidor.calls.CallsManager", "instance", null},
                {"app.torsarix.TorsarixApiProxy", "instance", null},
                {"fcm.FcmCallManager", "instance", null},
                {"app.calls.dispatch.CallsMediaService", "instance", null},
                {"com.solvidor.timetocall.calls.IncomingCallActivity", "lastAnswerTimeMs", 0L},
                {"com.solvidor.calls.internal.notes.NotesSyncManagers.UpdloadSyncManager.NotesUploadWorker", "notesDatabase", null},
                {"torsarix.TorsaRixEngine", "callback", null},
                {"torsarix.TorsaRixEngine", "started", false},
                {"torsarix.TorsaRixEngine", "registered", false},
                {"torsarix.TorsaRixEngine", "runningNqtTest", null},
                {"app.jalvoto.JalvoToManager", "instance", null},
                {"solnonor.JalvoToManager", "instance", null},
        };
        ClassLoader loader = NewProcessPerTest.class.getClassLoader();
        java.lang.reflect.Field lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcasts = (androidx.localbroadcastmanager.content.LocalBroadcastManager) lbm.get(null);
        if (broadcasts != null)
        {
            java.lang.reflect.Field receivers = broadcasts.getClass().getDeclaredField("mReceivers");
            receivers.setAccessible(true);
            for (Object r : new ArrayList<>(((java.util.Map<?, ?>) receivers.get(broadcasts)).keySet()))
            {
                // messaging: the dropped messaging manager's bus receivers go with it
                if (r.getClass().getName().equals("com.solvidor.calls.TorsaRixReceiver") || r.getClass().getName().startsWith("com.solvidor.messaging."))
                {
                    broadcasts.unregisterReceiver((android.content.BroadcastReceiver) r);
                }
            }
        }
        for (Object[] f : fields)
        {
            java.lang.reflect.Field field = Class.forName((String) f[0], false, loader).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        Object dispatcher = Class.forName("app.calls.dispatch.CallsDispatcher", true, loader).getMethod("getInstance").invoke(null);
        dispatcher.getClass().getField("mediaService").set(dispatcher, null);
        // the permission handlers (made once per process, registered on its bus) are made anew at the app's start
        Object permissions = Class.forName("com.solvidor.timetocall.permissions.PermissionManager", true, loader).getMethod("getInstance").invoke(null);
        java.lang.reflect.Field handlers = permissions.getClass().getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((java.util.Map<?, ?>) handlers.get(permissions)).clear();
        for (String map : new String[] {"calls", "settings"})
        {
            java.lang.reflect.Field field = Class.forName("torsarix.TorsaRixEngine", false, loader).getDeclaredField(map);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        }
    }
}
