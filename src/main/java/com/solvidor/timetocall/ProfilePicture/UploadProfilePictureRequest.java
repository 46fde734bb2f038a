/*
 * Declares two Retrofit endpoints for a user's profile picture, each sending the Authorization
 * header and putting the user ID in the path. The POST endpoint uploads the image name and data.
 * The PUT endpoint stores an image path on the user's profile. Both calls return an
 * UploadProfilePictureResponse.
 */
package com.solvidor.timetocall.ProfilePicture;

import com.solvidor.timetocall.profilepicture.UploadProfilePictureResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UploadProfilePictureRequest {

    /*
    Sets the profile picture on the user's profile
     */
    @PUT("/contacts/1/userprofile/{userID}")
    Call<UploadProfilePictureResponse> updateProfilePictureRequest(
            @Header("Authorization") String authToken,
            @Path("userID") String userID,
            @Body UpdateProfilePictureRequestBody body
    );

    /*
    Uploads the profile picture of the user
     */
    @POST("/vbc-api/profile/picture/{userID}")
    Call<UploadProfilePictureResponse> uploadProfilePictureRequest(
            @Header("Authorization") String authToken,
            @Path("userID") String userID,
            @Body UploadProfilePictureRequestBody body
    );
}
