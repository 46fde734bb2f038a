/*
 * Loader that writes a given string to a named file in a subfolder of the public Downloads
 * directory and returns the file's Uri. The work runs in loadInBackground through saveTextToFile,
 * which checks the storage state and write permission, creates the folder, replaces any existing
 * file and writes the text. Any failed step logs a warning and yields a null Uri.
 */
package app.loader;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.loader.content.AsyncTaskLoader;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class WriteToFileLoader extends AsyncTaskLoader<Uri> {

    private String content;
    private String fileName;
    private String folderName;

    public WriteToFileLoader(Context context, String content, String fileName, String folderName) {
        super(context);
        this.content = content;
        this.fileName = fileName;
        this.folderName = folderName;
    }

    private File getDownloadFolder() {
        // For a folderName of "logs" the result is the "logs" folder inside the Downloads
        // directory.
        final File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final File file = new File(directory, folderName);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "writeToFileLoader:getExternalStoragePublicFolder() file " + file.toString());
        return file;
    }

    @Override
    public Uri loadInBackground() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "writeToFileLoader:loadInBackground() ");
        return saveTextToFile();
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private Uri saveTextToFile() {

        // Writing needs mounted external storage; any other state returns null before the disk is
        // touched.
        if (!isExternalStorageMounted()) {
            LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "writeToFileLoader:saveTextToFile() external storage isn't writable");
            return null;
        }
        if (!PermissionUtils.isGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "writeToFileLoader:saveTextToFile() no permissions to write to external storage");
            return null;
        }

        final File directory = getDownloadFolder();
        if (!directory.exists()) {
            // mkdirs also creates any missing parent folders; since existence was checked just
            // above, false here means the folder could not be made.
            final boolean isDirectoryCreated = directory.mkdirs();
            if (!isDirectoryCreated) {
                LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "writeToFileLoader:saveTextToFile() failed to create the results folders " + directory.toString());
                return null;
            }
        }

        final File file = new File(directory, fileName);

        // An existing file is deleted first so the new content replaces it; otherwise
        // createNewFile would return false for the existing path.
        if (file.exists()) {
            final boolean isOldFileDeleted = file.delete();
            if (!isOldFileDeleted) {
                LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "writeToFileLoader:saveTextToFile() failed to delete the old file.");
                return null;
            }
        }

        Uri uri = null;
        try {
            final boolean isFileCreated = file.createNewFile();
            // createNewFile returns false instead of throwing when the path already exists, for
            // example if a file appeared after the delete, so uri stays null.
            if (!isFileCreated) {
                LoggerProvider.getLogger().logMessage("writeToFileLoader:saveTextToFile() ");
                LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "writeToFileLoader:saveTextToFile() failed to create a new file " + file);
            } else {
                final FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The writer encodes the text with the platform's default charset.
                final OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
                writer.write(content);
                writer.flush();
                // flush pushes the buffered characters into the stream, and sync then forces them
                // to the device, so the file is complete on disk before its Uri is returned. Both
                // must run before close releases the descriptor.
                fileOutputStream.getFD().sync();
                writer.close();
                // Uri.fromFile yields a file-scheme Uri that points at the file's absolute path.
                uri = Uri.fromFile(file);
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "writeToFileLoader:saveTextToFile() results saved to " + uri.toString());
            }

        } catch (IOException e) {
            LoggerProvider.getLogger().logWarning(LogCategory.ACTIVITIES, "writeToFileLoader:saveTextToFile() error when writing results to file" + e.toString());
        }

        return uri;
    }


}
