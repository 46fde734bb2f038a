/*
 * Request body whose profile map holds url under the profilePicture key.
 */
package com.solvidor.contacts.network

data class UpdateProfilePictureRequestBody(val url: String) {
    var profile: Map<String, String> = mapOf("profilePicture" to url)
}
