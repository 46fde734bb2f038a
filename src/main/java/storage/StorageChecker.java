package storage;

import java.io.File;

/**
 * Checks a directory before files are written to it: whether the storage holding it can be
 * written (see StorageAccessHandler) and whether it has free space left.
 */
public class StorageChecker extends StorageAccessHandler {

    public boolean isStorageAccessible(File dir) {
        return isStorageAvailable(dir);
    }

    public boolean hasSpace(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.getUsableSpace() > 0;
    }
}
