package app.reportissue

import ac.c_2

/**
 * Each field carries a c_2 annotation with a key of the same name.
 */
data class ReportIssuePreSignedUrl(
    @c_2("uploadUrl")
    val uploadUrl: String,
    @c_2("downloadUrl")
    val downloadUrl: String,
    @c_2("key")
    val key: String
)
