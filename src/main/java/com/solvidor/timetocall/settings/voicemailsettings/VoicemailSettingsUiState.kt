package com.solvidor.timetocall.settings.voicemailsettings

/**
 * What the voicemail settings screen shows and edits, before it is saved.
 */
class VoicemailSettingsUiState(
    var voicemailDisabled: Boolean,
    var greetingEnabled: Boolean,
    var greetingText: String,
    var email: String,
    var notifyEnabled: Boolean,
    var greetingType: Int
) {
    var transferEnabled: Boolean = false
    var newPin: String? = null
}
