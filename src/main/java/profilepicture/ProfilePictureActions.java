/*
 * Callbacks a picture dialog calls for its take, choose and delete options.
 */
package profilepicture;

public interface ProfilePictureActions {
    void onTakePhoto();
    void onChooseFromLibrary();
    void onDeletePhoto();
}
