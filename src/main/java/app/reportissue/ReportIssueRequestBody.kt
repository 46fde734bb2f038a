package app.reportissue

import ac.EnumValue
import com.google.gson.JsonObject

/**
 * Body of the issue report call. ReportIssueRepository fills buildType and platform with fixed
 * values.
 */
data class ReportIssueRequestBody(
    @EnumValue("buildType")
    val buildType: String,
    @EnumValue("platform")
    val platform: String,
    @EnumValue("country")
    val country: String,
    @EnumValue("userEmail")
    val userEmail: String,
    @EnumValue("issueType")
    val issueType: String,
    @EnumValue("issueDescription")
    val issueDescription: String?,
    @EnumValue("clientData")
    val clientData: JsonObject,
    @EnumValue("attachments")
    val attachments: List<ReportIssueAttachment>?
)
