package attachment;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * What the attachment lists show of a file: where it is, its MIME type, its kind (a label or the
 * raw extension), its name and its size in bytes. The uri is not kept when the item is serialized.
 */
public class AttachmentItem implements Serializable {

    public transient Uri uri;
    public final String mimeType;
    public final String extension;
    public final String fileName;
    public long fileSize;

    public AttachmentItem(Uri uri, String mimeType, String extension, String fileName) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.extension = extension;
        this.fileName = fileName;
    }

    public void setSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getName() {
        return fileName;
    }

    @NonNull
    @Override
    public String toString() {
        return "AttachmentItem(uri=" + uri + ", mimeType=" + mimeType + ", fileName=" + fileName + ", fileSize=" + fileSize + ")";
    }
}
