package com.solvidor.timetocall.settings.callsettings

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import app.sound.MediaPlayerWrapper
import app.sound.NotificationSoundsSettings
import com.solvidor.timetocall.SolvidorMobile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import settings.AdministrationSettingsStore
import javax.inject.Inject

/**
 * The call settings screen's values: data calling (the first flag: on unless the store has it
 * disabled), blocked incoming calls (the second flag), the ringtone of internal calls (the one
 * the app rings with) and the ringtone chosen for external calls.
 */
class CallSettingsRepository @Inject constructor() {

    private val store = AdministrationSettingsStore()

    private fun sounds(context: Context) = NotificationSoundsSettings(context)

    private fun prefs(context: Context) = context.getSharedPreferences("CallSettings", Context.MODE_PRIVATE)

    fun isDataCallingEnabled(context: Context) = !store.isDataCallingDisabled(context)

    /** The CallSettingsViewModel hands the inverse of its flag: data calling disabled. */
    fun setDataCallingDisabled(context: Context, dataCallingDisabled: Boolean) =
        store.setDataCallingDisabled(dataCallingDisabled, context)

    fun isIncomingCallsBlocked(context: Context) = store.isIncomingCallsBlocked(context)

    fun setIncomingCallsBlocked(context: Context, blocked: Boolean) = store.setIncomingCallsBlocked(context, blocked)

    fun getRingtones(context: Context, type: Int): LinkedHashMap<String, Uri> =
        sounds(context).buildSoundOptions(context, type, RingtoneManager(context))

    fun getRingtoneName(context: Context): String = sounds(context).getRingtoneName(context, RingtoneManager.TYPE_RINGTONE)

    /** The external calls' ringtone by its name in the ringtone list; the internal one until one is chosen. */
    fun getExternalRingtoneName(context: Context): String {
        val uri = prefs(context).getString("EXTERNAL_RINGTONE_URI", null) ?: return getRingtoneName(context)
        return getRingtones(context, RingtoneManager.TYPE_RINGTONE).entries
            .firstOrNull { it.value.toString() == uri }?.key ?: getRingtoneName(context)
    }

    /** Keeps the chosen ringtone (OK in the ringtone list) for internal or external calls. */
    fun saveRingtone(uri: Uri?, isRingtone: Boolean) {
        val context = SolvidorMobile.getInstance()
        if (uri == null) return
        if (isRingtone) {
            sounds(context).saveRingtoneUri(uri, RingtoneManager.TYPE_RINGTONE)
        } else {
            prefs(context).edit().putString("EXTERNAL_RINGTONE_URI", uri.toString()).apply()
        }
    }

    /** Hands the call settings view model the app's ringtone player. */
    @Module
    @InstallIn(SingletonComponent::class)
    object Bindings {
        @Provides
        fun mediaPlayerWrapper(): MediaPlayerWrapper = MediaPlayerWrapper(SolvidorMobile.getInstance())
    }
}
