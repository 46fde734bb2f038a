package app.reportissue

import ac.EnumValue

/**
 * One issue type, read with Gson from the cached "issueTypes" JSON array.
 */
data class ReportIssueType(
    @EnumValue("id")
    val id: String,
    @EnumValue("name")
    val name: String
)
