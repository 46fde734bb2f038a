package storage;

import java.io.File;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Deletes one file off the calling thread (greeting recordings and playback copies).
 */
public class FileDeletionThread extends Thread {
    private final File file;

    public FileDeletionThread(File file) {
        super("FileDeletionThread");
        this.file = file;
    }

    @Override
    public void run() {
        boolean deleted = file.delete();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
                "FileDeletionThread:run() " + file.getAbsolutePath() + " deleted: " + deleted);
    }
}
