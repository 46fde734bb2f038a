package com.solvidor.timetocall.settings.meetingsettings

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import media.MediaPlayerWrapper

/**
 * Holds one ringtone choice. ringtonePosition indexes soundsList, whose order follows the
 * LinkedHashMap keys.
 */
class MeetingSettingViewModel
@Inject
constructor(
    private val meetingSettingsRepository: VoicemailGreetingSettings,
    private val mediaPlayerWrapper: MediaPlayerWrapper
) : ViewModel() {

    companion object

    private var ringtonePosition = 0
    private val ringtoneNameLive = MutableLiveData<String>()
    private var ringtonesMap = LinkedHashMap<String, Uri>()
    private var soundsList = arrayOf<String>()

    fun getRingtonePosition(): Int {
        return ringtonePosition
    }

    fun indexOf(ringtoneList: Array<String>, ringtoneName: String): Int {
        // Returns -1 when the name is absent.
        return ringtoneList.indexOf(ringtoneName)
    }

    fun getRingtoneName(): LiveData<String> {
        return ringtoneNameLive
    }

    fun getRingtoneUri(): Uri? {
        // Throws while the position lies outside soundsList, e.g. -1, or any position before
        // loadRingtones fills the list.
        return ringtonesMap.get(soundsList[ringtonePosition])
    }

    fun getSoundsList(): Array<String> {
        return soundsList
    }

    fun loadRingtones(context: Context) {

        ringtoneNameLive.value = meetingSettingsRepository.getRingtoneName(context)

        ringtonesMap = meetingSettingsRepository.getRingtones(context, RingtoneManager.TYPE_RINGTONE)

        soundsList = ringtonesMap.keys.toTypedArray()

        // Becomes -1 when the saved name is not among the loaded keys.
        ringtonePosition = indexOf(soundsList, meetingSettingsRepository.getRingtoneName(context))
    }

    fun canPlay(uri: Uri): Boolean {
        return mediaPlayerWrapper.canPlay(uri)
    }

    fun setRingtonePosition(position: Int) {
        ringtonePosition = position
    }

    fun stopPlayback() {
        mediaPlayerWrapper.stop()
    }

    fun saveRingtone() {
        // The name is updated before saving, so the observed description shows the new choice.
        ringtoneNameLive.value = soundsList[ringtonePosition]
        meetingSettingsRepository.saveRingtone(ringtonesMap[soundsList[ringtonePosition]])
    }
}
