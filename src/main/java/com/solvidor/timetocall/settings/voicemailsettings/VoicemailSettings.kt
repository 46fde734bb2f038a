package com.solvidor.timetocall.settings.voicemailsettings

/**
 * The extension's voicemail settings as the server keeps them (ucaas extension), read and written
 * whole: the greeting, the new-voicemail notification and the mailbox PIN.
 */
class VoicemailSettings(
    var greetingSettings: GreetingSettings?,
    var notificationSettings: NotificationSettings?,
    var pin: String?
) {
    class GreetingSettings(var isEnabled: Boolean?, var greetingText: String?)

    class NotificationSettings(var email: String?, var isNotifyEnabled: Boolean?, var greetingType: Int?)
}
