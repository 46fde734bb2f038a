package com.solvidor.timetocall.settings.meetingsettings

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import app.sound.NotificationSoundsSettings
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The meetings' ringtone (what rings for an incoming meeting): the app's stored ringtone
 * (NotificationSoundsSettings, which CallsMediaService plays), its name and the sounds to choose from.
 */
class VoicemailGreetingSettings @Inject constructor(@ApplicationContext context: Context) {
    private val sounds = NotificationSoundsSettings(context)

    fun getRingtoneName(context: Context): String = sounds.getRingtoneName(context, RingtoneManager.TYPE_RINGTONE)

    fun getRingtones(context: Context, type: Int): LinkedHashMap<String, Uri> =
        sounds.buildSoundOptions(context, type, RingtoneManager(context))

    fun saveRingtone(uri: Uri?) = sounds.saveRingtoneUri(uri, RingtoneManager.TYPE_RINGTONE)
}
