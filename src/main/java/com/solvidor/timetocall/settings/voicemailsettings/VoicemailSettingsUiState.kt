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
    /** Calls transfer to voicemail while the extension's greeting is enabled: the same value as greetingEnabled. */
    var transferEnabled: Boolean
        get() = greetingEnabled
        set(value) { greetingEnabled = value }
    var newPin: String? = null
}
