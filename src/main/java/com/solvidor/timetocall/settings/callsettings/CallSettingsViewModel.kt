/*
 * Keeps the call settings screen's state: two on/off flags and two ringtone choices, one saved as
 * the ringtone and one as the external ringtone. initialize must run first; it loads both flags
 * into LiveData and builds soundsList and both positions from the repository's ringtone map. The
 * toggles flip a flag and write it back at once. The position setters only record a choice, which
 * playRingtone later turns into a shown name and a saved Uri.
 */
package com.solvidor.timetocall.settings.callsettings

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import app.sound.MediaPlayerWrapper
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class CallSettingsViewModel @Inject constructor(
    private val callSettingsRepository: CallSettingsRepository,
    private val mediaPlayerWrapper: MediaPlayerWrapper
) : ViewModel() {

    companion object

    /**
     * Null until loadRingtones runs; its key order fixes the order of soundsList.
     */
    private var ringtonesMap: LinkedHashMap<String, Uri>? = null
    /**
     * Reading this before initialize throws, since it is lateinit.
     */
    lateinit var soundsList: Array<String>
    /**
     * Index into soundsList, or -1 when the stored name is not in the list.
     */
    private var ringtonePosition = 0
    private var alternatePosition = 0
    private val dataCallingEnabled = MutableLiveData<Boolean>()
    private val incomingCallsBlocked = MutableLiveData<Boolean>()
    private val ringtoneNameLive = MutableLiveData<String>()
    private val otherNameLive = MutableLiveData<String>()

    private fun loadRingtones(context: Context) {
        ringtoneNameLive.value = callSettingsRepository.getRingtoneName(context)
        otherNameLive.value = callSettingsRepository.getExternalRingtoneName(context)
        ringtonesMap = callSettingsRepository.getRingtones(context, RingtoneManager.TYPE_RINGTONE)
        // LinkedHashMap keys keep insertion order, so index i names the same ringtone as map entry
        // i; the !! throws if the repository gave no map.
        soundsList = ringtonesMap!!.keys.toTypedArray()
        // With soundsList [A, B, C] and stored name B, this is 1; a name not in the list gives -1.
        ringtonePosition = indexOf(soundsList, callSettingsRepository.getRingtoneName(context))
        alternatePosition = indexOf(soundsList, callSettingsRepository.getExternalRingtoneName(context))
    }

    private fun setSelectedName(name: String, isRingtone: Boolean) {
        if (isRingtone) {
            ringtoneNameLive.value = name
        } else {
            otherNameLive.value = name
        }
    }

    fun toggleIncomingCallsBlocked(context: Context) {
        // The !! throws if initialize has not set the value; the flipped value is then persisted.
        incomingCallsBlocked.value = !incomingCallsBlocked.value!!
        callSettingsRepository.setIncomingCallsBlocked(context, incomingCallsBlocked.value!!)
    }

    /**
     * Needs initialize() first, like toggleIncomingCallsBlocked.
     */
    fun toggleDataCallingEnabled(context: Context) {
        dataCallingEnabled.value = !dataCallingEnabled.value!!
        // LiveData holds "enabled" but the repository stores "disabled": enabled true toggles to
        // false, and setDataCallingDisabled(true) is written.
        callSettingsRepository.setDataCallingDisabled(context, !dataCallingEnabled.value!!)
    }

    fun getIncomingCallsBlocked(): LiveData<Boolean> = incomingCallsBlocked

    fun getOtherName(): LiveData<String> = otherNameLive

    fun getAlternatePosition(): Int = alternatePosition

    fun getRingtoneName(): LiveData<String> = ringtoneNameLive

    fun getRingtonePosition(): Int = ringtonePosition

    fun getDataCallingEnabled(): LiveData<Boolean> = dataCallingEnabled

    /**
     * Linear scan that returns the first exact match, or -1.
     */
    fun indexOf(ringtoneList: Array<String>, ringtoneName: String): Int {
        ringtoneList.forEachIndexed { index, s ->
            if (ringtoneName == s) return index
        }
        return -1
    }

    /**
     * Java callers see this getter as ringtones().
     */
    @JvmName("ringtones")
    fun getRingtonesMap(): LinkedHashMap<String, Uri>? = ringtonesMap

    fun initialize(context: Context) {
        dataCallingEnabled.value = callSettingsRepository.isDataCallingEnabled(context)
        incomingCallsBlocked.value = callSettingsRepository.isIncomingCallsBlocked(context)
        loadRingtones(context)
    }

    fun canPlay(uri: Uri): Boolean = mediaPlayerWrapper.playRingtone(uri)

    /**
     * No range check here; playRingtone skips only negative positions, so a value past the end of
     * soundsList makes it throw.
     */
    fun setAlternatePosition(position: Int) {
        alternatePosition = position
    }

    fun setRingtonePosition(position: Int) {
        ringtonePosition = position
    }

    fun stopPlayback() {
        mediaPlayerWrapper.stopRingtone()
    }

    /**
     * The name shown is updated from the chosen position before playback is requested; with no
     * position chosen (-1, the stored name is not in soundsList) nothing changes.
     */
    fun playRingtone(isRingtone: Boolean) {
        if ((if (isRingtone) ringtonePosition else alternatePosition) < 0) return
        if (isRingtone) {
            setSelectedName(soundsList[ringtonePosition], isRingtone)
            // The Uri is looked up by name, so it is null if the map is missing or lacks that
            // name.
            callSettingsRepository.saveRingtone(ringtonesMap?.get(soundsList[ringtonePosition]), isRingtone)
        } else {
            setSelectedName(soundsList[alternatePosition], isRingtone)
            callSettingsRepository.saveRingtone(ringtonesMap?.get(soundsList[alternatePosition]), isRingtone)
        }
    }

}
