/*
 * Two-string body that the profile picture upload call sends.
 */
package com.solvidor.timetocall.profilepicture

data class UploadProfilePictureRequestBody(
    val profile: String,
    val avatar: String
)
