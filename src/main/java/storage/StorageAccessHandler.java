package storage;

import android.os.Environment;

import java.io.File;

import javax.inject.Inject;

/**
 * Tells whether the app's external files directory can be written (greetings are recorded and
 * played from there).
 */
public class StorageAccessHandler {

    @Inject
    public StorageAccessHandler() {
    }

    public boolean isStorageAvailable(File dir) {
        return dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))
                && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
