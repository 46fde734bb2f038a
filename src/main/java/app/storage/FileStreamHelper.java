package app.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Directory creation and stream copying for downloaded and exported files.
 */
public class FileStreamHelper {

    /**
     * True when the directory exists afterwards.
     */
    public boolean createDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Copies the whole input to the output and closes both; false when the copy failed.
     */
    public boolean copyStream(InputStream in, OutputStream out) {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
