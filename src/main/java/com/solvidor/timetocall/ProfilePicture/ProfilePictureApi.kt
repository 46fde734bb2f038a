/*
 * Retrofit suspend call that POSTs a profile picture body for one user, with the token as the
 * Authorization header, returning the parsed response.
 */
package com.solvidor.timetocall.profilepicture

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ProfilePictureApi {
    @POST("/vbc-api/profile/picture/{userID}")
    suspend fun uploadProfilePictureRequest(
        @Header("Authorization") oauthToken: String,
        @Path("userID") userID: String,
        @Body body: UploadProfilePictureRequestBody
    ): UploadProfilePictureResponse
}
