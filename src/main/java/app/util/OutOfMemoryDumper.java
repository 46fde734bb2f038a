/*
 * Installs a singleton as the process-wide default uncaught-exception handler, which writes
 * diagnostic files on an out-of-memory crash before passing the crash on. install stores the flags
 * and the target directory in static fields and registers the instance. uncaughtException later
 * reads those fields, so install must run first or nothing is dumped. When dumping applies, the
 * memory map is copied from /proc/self/maps and, if enabled, a heap profile is written, both into
 * the app's external downloads directory. The previously installed handler then receives the
 * crash.
 */
package app.util;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class OutOfMemoryDumper implements Thread.UncaughtExceptionHandler {

    /**
     * Sole instance; the private constructor keeps every install call working on this one object.
     */
    private static final OutOfMemoryDumper instance = new OutOfMemoryDumper();

    /**
     * hook the default handler
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * path of the dump directory
     */
    private static String dumpDirectory;

    /**
     * dump hprof data or not
     */
    private static boolean dumpHprof;

    /**
     * dump memory map or not
     */
    private static boolean dumpMmap;

    private OutOfMemoryDumper() {
        // empty for singleton object
    }

    /**
     * Paths are joined by plain concatenation, so each directory argument must end with a
     * separator. The copy streams in 1024-byte chunks, and any IOException is logged and
     * swallowed.
     */
    private void copyFile(String source_path, String source_name, String dest_path, String dest_name) {
        LoggerProvider.getLogger().logMessage("copy from " + source_path + source_name);
        LoggerProvider.getLogger().logMessage("copy to " + dest_path + dest_name);
        try {
            File file = new File(dest_path);
            if (!file.exists()) {
                file.mkdirs();
            }
            InputStream ins = new FileInputStream(source_path + source_name);
            OutputStream outs = new FileOutputStream(dest_path + dest_name);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = ins.read(buffer)) != -1) {
                outs.write(buffer, 0, len);
            }
            ins.close();
            outs.flush();
            outs.close();
        } catch (IOException e) {
            LoggerProvider.getLogger().error("Failed to dump mmap data. " + e.toString());
            e.printStackTrace();
        }
    }

    private void dumpMemoryMap() {
        if (StringUtils.isEmpty(dumpDirectory)) {
            LoggerProvider.getLogger().logInfo("Failed to dump mmap data. No output path");
            return;
        }
        LoggerProvider.getLogger().logInfo("Creating memory Map file...");
        // Naming the file by the current milliseconds gives each crash its own file.
        String file = "MMAP-" + System.currentTimeMillis() + ".mmap";
        copyFile("/proc/self/", "maps", dumpDirectory, file);
    }

    private void dumpHeapProfile() {
        if (StringUtils.isEmpty(dumpDirectory)) {
            LoggerProvider.getLogger().logInfo("Failed to dump hprof data. No output path");
            return;
        }

        try {
            String file = dumpDirectory + "/OOM-" + System.currentTimeMillis() + ".hprof";
            LoggerProvider.getLogger().logInfo("Dumping hprof data to: " + file);
            Debug.dumpHprofData(file);
        } catch (IOException e) {
            LoggerProvider.getLogger().error("Failed to dump hprof data. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * install the OutOfMemoryDumper
     *
     * @param dumpHprof dump the hprof file
     * @param dumpMmap  dump the memory map file
     * @param context   context
     */
    public static void install(boolean dumpHprof, boolean dumpMmap, Context context) {
        OutOfMemoryDumper.dumpHprof = dumpHprof;
        OutOfMemoryDumper.dumpMmap = dumpMmap;
        // If external storage returns no directory, dumpDirectory keeps its previous value. That
        // value is null before the first successful install, and both dumps then log and skip.
        File sdcard = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (sdcard != null) {
            dumpDirectory = sdcard.getAbsolutePath() + "/";
        }
        instance.registerHandler();
    }

    private void registerHandler() {
        // Repeated installs don't wrap this handler around itself. They only refresh the static
        // settings and keep the first captured default handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof OutOfMemoryDumper)) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        new EmptyMarker();
        LoggerProvider.getLogger().logMessage("OutOfMemoryDumper is ready");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // These three log lines run for every uncaught exception, not just out-of-memory ones.
        LoggerProvider.getLogger().logError(Logger2.LogCategory.CRASHES, "OutOfMemoryDumper:uncaughtException() Uncaught exception: " + ex);
        LoggerProvider.getLogger().logError(Logger2.LogCategory.CRASHES, "OutOfMemoryDumper:uncaughtException() Caused by: " + ex.getCause());
        LoggerProvider.getLogger().logError(Logger2.LogCategory.CRASHES, "OutOfMemoryDumper:uncaughtException() Uncaught exception's stack: " + Arrays.toString(ex.getStackTrace()));

        // is OOM?
        if (ex.getClass().equals(java.lang.OutOfMemoryError.class)
                || ((ex.getCause() != null) && ex.getCause().getClass().equals(java.lang.OutOfMemoryError.class))) {
            // Reached only when the exception or its direct cause is exactly OutOfMemoryError, not
            // a subclass or a deeper cause. The map dump runs whenever either flag is set; only
            // the heap dump also checks its own flag.
            if (dumpHprof || dumpMmap) {
                String state = Environment.getExternalStorageState();
                // Checks the external storage state before writing; when it is not mounted, only
                // an error is logged.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CRASHES, "OutOfMemoryDumper:uncaughtException() create MMap file");
                    dumpMemoryMap();
                    if (dumpHprof) {
                        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CRASHES, "OutOfMemoryDumper:uncaughtException() create Hprof file");
                        dumpHeapProfile();
                    }
                } else {
                    LoggerProvider.getLogger().logError(Logger2.LogCategory.CRASHES,
                            "OutOfMemoryDumper:uncaughtException() " +
                                    "The external storage isn't available. hprof data won't be dumped! " +
                                    "(state=" + state + ")");
                }
            }
        }

        // Forwarding keeps whatever the earlier handler does with a crash; with none captured,
        // this method just returns after logging.
        if (defaultHandler != null) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CRASHES,
                    "OutOfMemoryDumper:uncaughtException() Invoking the original uncaught exception handler");
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
