package imagepick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens the device's image picker for a single image; the picked images come back to the caller's
 * onActivityResult under the given request code and are read with ImagePickerHelper.getImages.
 */
public class ImagePickerLauncher {

    public void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A picked image's path as a Uri: a plain file path becomes a file Uri, a Uri string is parsed. */
    public static Uri toUri(String path) {
        if (path.startsWith("/")) {
            return Uri.fromFile(new File(path));
        }
        return Uri.parse(path);
    }
}
