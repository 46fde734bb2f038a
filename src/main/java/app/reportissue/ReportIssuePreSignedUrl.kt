/*
 * Gson model of an upload URL, a download URL and a key, each read from a JSON field of the same
 * name.
 */
package app.reportissue

import com.google.gson.annotations.SerializedName

data class ReportIssuePreSignedUrl(
    @SerializedName("uploadUrl")
    val uploadUrl: String,
    @SerializedName("downloadUrl")
    val downloadUrl: String,
    @SerializedName("key")
    val key: String
)
