package app.reportissue

import com.google.gson.annotations.SerializedName

/**
 * One uploaded attachment of an issue report: the file's name and the URL it can be downloaded
 * from.
 */
data class ReportIssueAttachment(
    @SerializedName("name")
    val name: String,
    @SerializedName("url")
    val url: String
)
