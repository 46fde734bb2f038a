/*
 * Stand-in for the video compressor library the app calls under the names compressor.* and
 * compressorconfig.* (not served). There is no codec here: compress() copies the source file to the
 * destination and reports start, progress 100 and success, or failure when the copy fails. Only the
 * members VideoAttachment calls are here.
 */
package compressor;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import compressorconfig.CompressConfig;

public final class Compressor {

    private Compressor() {
    }

    public static void compress(Context context, Uri srcUri, String srcPath, String destPath, CompressListener listener, CompressConfig config) {
        listener.onStart();
        try (InputStream in = new FileInputStream(new File(srcPath)); OutputStream out = new FileOutputStream(new File(destPath))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            listener.onFailure(String.valueOf(e.getMessage()));
            return;
        }
        listener.onProgress(100f);
        listener.onSuccess();
    }
}
