/*
 * Holds the meeting ringtone choice. loadRingtones fills the name LiveData, the ringtone map,
 * soundsList and ringtoneIndex from the repository. setRingtonePosition records a choice made
 * during selection, and saveRingtone persists it and updates the shown name. Before loading,
 * soundsList is empty rather than uninitialized.
 */
package com.solvidor.timetocall.settings.meetingsettings

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.sound.MediaPlayerWrapper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Holds one ringtone choice. ringtoneIndex indexes soundsList, whose order follows the
 * LinkedHashMap keys.
 */
@HiltViewModel
class MeetingSettingViewModel
@Inject
constructor(
    private val meetingSettingsRepository: VoicemailGreetingSettings,
    private val mediaPlayerWrapper: MediaPlayerWrapper
) : ViewModel() {

    companion object

    private var ringtoneIndex = 0
    private val ringtoneNameLive = MutableLiveData<String>()
    private var ringtonesMap = LinkedHashMap<String, Uri>()
    private var soundsList = arrayOf<String>()

    fun getRingtonePosition(): Int {
        return ringtoneIndex
    }

    // Returns the first matching position, or -1.
    fun indexOf(ringtoneList: Array<String>, ringtoneName: String): Int {
        return ringtoneList.indexOf(ringtoneName)
    }

    fun getRingtoneName(): LiveData<String> {
        return ringtoneNameLive
    }

    fun getRingtoneUri(): Uri? {
        // Needs ringtoneIndex within soundsList; -1, or any call before ringtones are loaded,
        // throws an index error.
        return ringtonesMap.get(soundsList[ringtoneIndex])
    }

    fun getSoundsList(): Array<String> {
        return soundsList
    }

    fun loadRingtones(context: Context) {

        ringtoneNameLive.value = meetingSettingsRepository.getRingtoneName(context)

        ringtonesMap = meetingSettingsRepository.getRingtones(context, RingtoneManager.TYPE_RINGTONE)

        soundsList = ringtonesMap.keys.toTypedArray()

        // Same lookup as the shown name: with soundsList [A, B] and stored name B this is 1, and a
        // name not in the list gives -1.
        ringtoneIndex = indexOf(soundsList, meetingSettingsRepository.getRingtoneName(context))
    }

    fun canPlay(uri: Uri): Boolean {
        return mediaPlayerWrapper.playRingtone(uri)
    }

    fun setRingtonePosition(position: Int) {
        ringtoneIndex = position
    }

    fun stopPlayback() {
        mediaPlayerWrapper.stopRingtone()
    }

    fun saveRingtone() {
        // An index of -1 or past the end returns without changing the name or saving; with three
        // sounds, index 3 is ignored.
        if (ringtoneIndex !in soundsList.indices) return
        ringtoneNameLive.value = soundsList[ringtoneIndex]
        // Saves the Uri mapped to the chosen name.
        meetingSettingsRepository.saveRingtone(ringtonesMap[soundsList[ringtoneIndex]])
    }
}
