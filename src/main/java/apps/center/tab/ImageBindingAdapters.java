/*
 * Data-binding adapter for android:src that takes a drawable resource name, resolves it to an id
 * in the app's package, and clears the image when the name is null.
 */
package apps.center.tab;

import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

public class ImageBindingAdapters {

    @BindingAdapter("android:src")
    public static void setImageSrc(ImageView imageView, String resourceName) {
        if (resourceName == null) {
            imageView.setImageURI(null);
        } else {
            // getIdentifier returns 0 when no drawable has that name.
            imageView.setImageResource(imageView.getResources().getIdentifier(resourceName, "drawable", imageView.getContext().getPackageName()));
        }
    }
}
