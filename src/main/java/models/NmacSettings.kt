package models

import com.google.gson.annotations.SerializedName

/**
 * The extension's never-miss-a-call settings as the nmac endpoint sends and takes them: the chosen
 * type ("sendToVoiceMail", "forwardAllCalls", "followMe", "simultaneousRing") and each type's
 * settings.
 */
data class NmacSettings(
    @SerializedName("choice") var nmacType: String?,
    @SerializedName("settings") var settingsSection: NmacSettingsSection?
)

/** The settings of every type, and the account phone number id shown as caller id on forwarded calls. */
data class NmacSettingsSection(
    @SerializedName("sendToVoicemail") var voiceMail: SendToVoiceMailSetting?,
    var forwardAllCalls: ForwardAllCallsSetting?,
    var followMe: FollowMeSettings?,
    var simultaneousRing: SimultaneousRingSettings?,
    @SerializedName("callerIdOnForwardedCallId") var accountId: Int
)

data class SendToVoiceMailSetting(@SerializedName("afterSeconds") var timeout: Int)

data class ForwardAllCallsSetting(var phoneNumber: String?)

/** The numbers rung in turn, and the extension whose voicemail takes the call after them. */
data class FollowMeSettings(
    @SerializedName("numbersToRing") val rules: List<RingRule>?,
    @SerializedName("voicemailExtension") val callerId: String?
)

/** The numbers rung together, and the seconds after which the call goes to voicemail. */
data class SimultaneousRingSettings(
    @SerializedName("numbersToRing") val rules: List<RingRule>?,
    @SerializedName("sendToVoicemailAfterSeconds") val timeout: Int
)

data class RingRule(
    @SerializedName("phoneNumber") var number: String,
    @SerializedName("ringForSeconds") val timeout: Int
)
