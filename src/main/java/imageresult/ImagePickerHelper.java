package imageresult;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the images that the picker returned in its result intent: every item of the clip data,
 * else the single data Uri. A null intent gives an empty list.
 */
public class ImagePickerHelper {

    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) {
            return images;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                add(images, clip.getItemAt(i).getUri());
            }
        } else {
            add(images, data.getData());
        }
        return images;
    }

    /** The first picked image, or null when the result holds none. */
    public static Image getImage(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    private static void add(List<Image> images, Uri uri) {
        if (uri != null) {
            // the picker's image path is a file path where the uri names a file (ReportIssueFormFragment loads it as one)
            images.add(new Image(images.size(), uri.getLastPathSegment(), "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString()));
        }
    }
}
