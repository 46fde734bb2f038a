// Robolectric's own shadow of MediaStore.Images.Media answers getBitmap with a made-up blank 100x100 bitmap
// whatever the uri holds; this shadow (tests and Start only, named in their @Config) reads the picture as the
// platform does: the content resolver's stream, decoded by BitmapFactory. Called members only.
package device;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia
{
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException
    {
        try (InputStream input = cr.openInputStream(url))
        {
            return BitmapFactory.decodeStream(input);
        }
    }
}
