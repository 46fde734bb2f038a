/*
 * Holds the request payload for submitting an issue report; Gson writes each field under the name
 * in its annotation. clientData goes in as a raw JSON object, and the description and attachments
 * may be null.
 */
package app.reportissue

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

data class ReportIssueRequestBody(
    @SerializedName("buildType")
    val buildType: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("userEmail")
    val userEmail: String,
    @SerializedName("issueType")
    val issueType: String,
    @SerializedName("issueDescription")
    val issueDescription: String?,
    @SerializedName("clientData")
    val clientData: JsonObject,
    @SerializedName("attachments")
    val attachments: List<ReportIssueAttachment>?
)
