package com.solvidor.timetocall.settings.voicemailsettings

/**
 * Whether the extension's voicemail is switched off (the provisioning extension record).
 */
class VoicemailDisabledState(var isDisabled: Boolean)
