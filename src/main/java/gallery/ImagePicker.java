package gallery;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the device's image picker for one image; the result comes back to the fragment's
 * onActivityResult under the given request code (read it with ImagePickerHelper.getImage).
 */
public class ImagePicker {

    public void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }
}
