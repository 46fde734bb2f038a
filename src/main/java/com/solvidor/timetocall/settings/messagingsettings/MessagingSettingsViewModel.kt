/*
 * Holds the messaging settings state for MessagingFragment as three LiveData values filled from
 * MessagingSettingsRepository. The loaders run inside liveData builders on Dispatchers.IO and
 * publish with postValue, which is safe to call from a background thread. Each returned LiveData
 * emits a loading Resource and then success or error for the caller to display. The capability
 * flags are not cached; they are read from the repository on every access.
 */
package com.solvidor.timetocall.settings.messagingsettings

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.vocalocity.Administration.R
import app.chat.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import app.logging.Logger2
import app.logging.LoggerProvider
import javax.inject.Inject

@HiltViewModel
open class MessagingSettingsViewModel @Inject constructor(
    private val messagingSettingsRepository: MessagingSettingsRepository
) : ViewModel() {
    private val _defaultNumberText = MutableLiveData<String>()
    private val _mediaPolicyText = MutableLiveData<String>()
    private val _muteStatus = MutableLiveData<Boolean>()

    open val defaultNumberText: LiveData<String>
        get() = _defaultNumberText

    open val mediaPolicyText: LiveData<String>
        get() = _mediaPolicyText

    open val muteStatus: LiveData<Boolean>
        get() = _muteStatus

    /**
     * The repository's muted flag is posted whether or not the refresh succeeded; isSuccess is
     * only logged.
     */
    private suspend fun updateMuteStatus() {
        val isSuccess = messagingSettingsRepository.refreshMuteStatus()
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MessagingSettingsViewModel:updateMuteStatus() isSuccess: $isSuccess")
        _muteStatus.postValue(messagingSettingsRepository.isMuted())
    }

    open fun refreshDefaultNumber() {
        _defaultNumberText.postValue(messagingSettingsRepository.getDefaultNumber())
    }

    open fun updateSelectedPolicy(context: Context) {
        // The policy is mapped to its label by enum ordinal, so the array order must match the
        // enum's declaration order: ordinal 1 picks the second string.
        val policies = context.applicationContext.resources.getStringArray(R.array.strings_media_download_policy)
        val selectedPolicy = messagingSettingsRepository.getMediaDownloadPolicy()
        LoggerProvider.getLogger().logMessage("MessagingSettingsViewModel:updateSelectedPolicy(). policy: $selectedPolicy")
        _mediaPolicyText.postValue(policies[selectedPolicy.ordinal])
    }

    /**
     * The liveData block starts when the returned LiveData gains an active observer. The steps run
     * in order: default number, policy, then mute status.
     */
    open fun loadMessagingSettings(context: Context): LiveData<Resource<*>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null, "Loading Settings"))
        refreshDefaultNumber()
        updateSelectedPolicy(context)
        updateMuteStatus()
        emit(Resource.success(null))
    }

    /**
     * The write happens first and is then re-read, so muteStatus shows the stored state even when
     * the write fails. The emitted Resource reflects only the write's result.
     */
    open fun setMuteStatus(muteVal: Boolean): LiveData<Resource<*>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null, "Loading Settings"))
        val result = messagingSettingsRepository.setMuteStatus(muteVal)
        updateMuteStatus()
        if (result) {
            emit(Resource.success(null))
        } else {
            emit(Resource.error(null, null))
        }
    }

    /**
     * Each access queries the repository again.
     */
    open val isNumberSelectable: Boolean
        get() = messagingSettingsRepository.isNumberSelectable()

    open val isSoundSettingAvailable: Boolean
        get() = messagingSettingsRepository.isSoundSettingAvailable()

    open val isMultipleNumbers: Boolean
        get() = messagingSettingsRepository.isMultipleNumbers()

    companion object
}
