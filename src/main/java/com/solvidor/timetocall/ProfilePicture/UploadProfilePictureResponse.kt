/*
 * Upload response; Gson maps its JSON url and key fields here.
 */
package com.solvidor.timetocall.profilepicture

import com.google.gson.annotations.SerializedName

data class UploadProfilePictureResponse(
    @SerializedName("url")
    var url: String,
    @SerializedName("key")
    var key: String
)
