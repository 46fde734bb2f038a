/*
 * POST upload body: profile carries the image name, avatar the image data.
 */
package com.solvidor.timetocall.ProfilePicture;

public class UploadProfilePictureRequestBody {

    public String profile;

    public String avatar;

    public UploadProfilePictureRequestBody(String imageName, String imageData) {
        profile = imageName;
        avatar = imageData;
    }
}
