/*
 * Builds the PUT body: a profile map holding one entry, profilePicture, set to the given image
 * path.
 */
package com.solvidor.timetocall.ProfilePicture;

import java.util.HashMap;
import java.util.Map;

public class UpdateProfilePictureRequestBody{

    public Map<String, String> profile;

    public UpdateProfilePictureRequestBody(String imagePath) {
        this.profile = new HashMap<String, String>();
        profile.put("profilePicture", imagePath);
    }
}
