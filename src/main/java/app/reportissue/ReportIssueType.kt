/*
 * Holds one issue-type entry that Gson parses from the cached JSON array.
 */
package app.reportissue

import com.google.gson.annotations.SerializedName

data class ReportIssueType(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)
