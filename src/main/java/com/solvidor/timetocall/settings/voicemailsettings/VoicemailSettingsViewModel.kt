/*
 * Holds the state of the voicemail settings screen. It fetches a settings object and a disabled
 * state from the repository, merges them into one editable UI state, and writes the user's edits
 * back before uploading. Two MutableLiveData sources feed a MediatorLiveData. Setters change that
 * state and raise the loading flag, and saveVoicemailSettings copies it back into the fetched
 * objects and uploads both in parallel. Greeting playback and recording keep one player or
 * recorder per greeting in maps, shown through pair LiveData, and network work returns
 * LiveData<Resource<Unit>> that emits loading and then success or error.
 */
package com.solvidor.timetocall.settings.voicemailsettings

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import storage.FileDeletionThread
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType as VoicemailGreeting
import com.solvidor.timetocall.settings.voicemailsettings.VoicemailGreetingPlayer as GreetingPlayer
import com.solvidor.timetocall.settings.voicemailsettings.WavVoicemailRecorder as GreetingRecorder
import java.io.File
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import app.logging.Logger2.LogCategory
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import app.chat.Resource

@HiltViewModel
class VoicemailSettingsViewModel @Inject constructor(
    private val repository: VoicemailSettingsRepository
) : ViewModel() {

    /**
     * The last fetched disabled state; saveVoicemailSettings writes the edited flag into this same
     * object before uploading it.
     */
    private val voicemailDisabledLiveData = MutableLiveData<VoicemailDisabledState>()

    /**
     * The last fetched settings object; saveVoicemailSettings changes it in place, so a load must
     * have finished first or the save copies nothing into it.
     */
    private val voicemailSettingsTypeLiveData = MutableLiveData<VoicemailSettings>()

    /**
     * One player per greeting key; playGreeting stops and removes any existing entry before adding
     * a new one.
     */
    private val players = mutableMapOf<VoicemailGreeting, GreetingPlayer>()
    /**
     * One recorder per greeting key; cancelRecording and uploadVoicemailRecording need an entry
     * for their greeting, or the !! lookup throws.
     */
    private val recorders = mutableMapOf<VoicemailGreeting, GreetingRecorder>()


    /**
     * Holds the greeting with its recorder while recording; cancelRecording and an upload attempt
     * reset it to null.
     */
    private val recordingSelectedLiveData = MutableLiveData<Pair<VoicemailGreeting, GreetingRecorder>>()
    private val playerSelectedLiveData = MutableLiveData<Pair<VoicemailGreeting, GreetingPlayer>>()
    /**
     * Starts false; every setter sets it true, and only an upload where both parts succeed sets it
     * back to false.
     */
    private val loadingLiveData = MutableLiveData(false)

    val uiState: MediatorLiveData<VoicemailSettingsUiState>
    val playerReadOnly: LiveData<Pair<VoicemailGreeting, GreetingPlayer>> = playerSelectedLiveData
    val recordingReadOnly: LiveData<Pair<VoicemailGreeting, GreetingRecorder>> = recordingSelectedLiveData
    val loadingReadOnly: LiveData<Boolean> = loadingLiveData

    init {
        // the UI state is published once both sources have delivered a value
        var lastVoicemailDisabled: VoicemailDisabledState? = null
        var lastVoicemailSettingsType: VoicemailSettings? = null
        // The two locals above are captured by both observer lambdas, so a value from either
        // source rebuilds the state from the latest value of both. For example, if settings arrive
        // first, nothing is published until the disabled state arrives too.
        uiState = MediatorLiveData<VoicemailSettingsUiState>().apply {
            addSource(voicemailDisabledLiveData) { disabledStateData ->
                lastVoicemailDisabled = disabledStateData
                publishUiState(lastVoicemailDisabled, lastVoicemailSettingsType, this)
            }
            addSource(voicemailSettingsTypeLiveData) { settingTypeData ->
                lastVoicemailSettingsType = settingTypeData
                publishUiState(lastVoicemailDisabled, lastVoicemailSettingsType, this)
            }
        }
    }


    // loadVoicemailSettings
    // this function sends 2 requests the get voicemail calls to the back-end, and organizes the response in the livedata
    fun loadVoicemailSettings(): LiveData<Resource<Unit>> = liveData(Dispatchers.Default) {
        emit(Resource.loading(null, "Uploading Settings"))
        // Each fetch runs in its own viewModelScope coroutine on the main dispatcher, which allows
        // setting .value directly; this Default-dispatcher block only starts them and waits for
        // them.
        val loadVoicemailSettingsJobOne = viewModelScope.launch {
            voicemailSettingsTypeLiveData.value = repository.fetchVoicemailSettings()
        }
        val loadVoicemailSettingsJobTwo = viewModelScope.launch {
            voicemailDisabledLiveData.value = repository.fetchVoicemailDisabledState()
        }
        // Both joins finish before the check; error is emitted if either LiveData still holds
        // null, otherwise success.
        loadVoicemailSettingsJobOne.join()
        loadVoicemailSettingsJobTwo.join()
        if (voicemailSettingsTypeLiveData.value == null || voicemailDisabledLiveData.value == null)   {
            emit(Resource.error(null, null))
        } else {
            emit(Resource.success(null))
        }
    }

    // this is to sync the local UI with the values received from the webservice
    // This is reactive mediatorLiveData pattern
    // THis data is also being manipulated by the user interacting with clicks or input text, and when uploading it these manipulations need to be send to webservice
    private fun publishUiState(
        voicemailDisabledState: VoicemailDisabledState?,
        voicemailSettings: VoicemailSettings?,
        data: MediatorLiveData<VoicemailSettingsUiState>
    ) {
        // Nothing is published until both arguments are non-null; the !! reads then throw
        // NullPointerException if any nested settings field is null.
        if (voicemailDisabledState != null && voicemailSettings != null) {
            val voicemailDisabled = voicemailDisabledState.isDisabled
            val greetingEnabled = voicemailSettings.greetingSettings!!.isEnabled!!
            val greetingText = voicemailSettings.greetingSettings!!.greetingText!!
            val email = voicemailSettings.notificationSettings!!.email!!
            val notifyEnabled = voicemailSettings.notificationSettings!!.isNotifyEnabled!!
            val greetingType = voicemailSettings.notificationSettings!!.greetingType!!
            // A fresh state object replaces the previous one, so setter edits made to the old
            // object are lost whenever either source emits again.
            data.value = VoicemailSettingsUiState(
                voicemailDisabled,
                greetingEnabled,
                greetingText,
                email,
                notifyEnabled,
                greetingType
            )
        }
    }





    /**
     * Changes the current state object in place, true giving 1 and false giving 0. Unlike setEmail
     * it does not reassign uiState.value, so the change is seen only when the state is next read,
     * for example by saveVoicemailSettings.
     */
    fun setGreetingType(isCustomGreeting: Boolean) {
        loadingLiveData.value = true
        val customGreetingUiState = uiState.value
        if (customGreetingUiState != null) {
            customGreetingUiState.greetingType = if (isCustomGreeting) 1 else 0
        }
    }

    /**
     * Reassigns the same object to uiState.value so observers are notified; if no state has been
     * published yet, only the loading flag changes.
     */
    fun setEmail(email: String) {
        loadingLiveData.value = true
        val value = uiState.value
        if (value != null) {
            value.email = email
            uiState.value = value
        }
    }

    /**
     * Same in-place update as setGreetingType, for the notify flag.
     */
    fun setNotifyEnabled(notifyEnabled: Boolean) {
        loadingLiveData.value = true
        val newVoicemailSettingsUiState = uiState.value
        if (newVoicemailSettingsUiState != null) {
            newVoicemailSettingsUiState.notifyEnabled = notifyEnabled
        }
    }

    /**
     * Same in-place update as setNotifyEnabled, for transferEnabled.
     */
    fun setTransferEnabled(transferEnabled: Boolean) {
        loadingLiveData.value = true
        val newVoicemailSettingsUiState = uiState.value
        if (newVoicemailSettingsUiState != null) {
            newVoicemailSettingsUiState.transferEnabled = transferEnabled
        }
    }

    /**
     * Stores the argument as voicemailDisabled and reassigns uiState so observers see it.
     */
    fun setOptionEnabled(optionEnabled: Boolean) {
        loadingLiveData.value = true
        val value = uiState.value
        if (value != null) {
            value.voicemailDisabled = optionEnabled
            uiState.value = value
        }
    }




    /**
     * Stops and deletes any earlier player for this greeting, registers a new player on a fresh
     * timestamped path, then downloads into that path. The returned LiveData reports the download,
     * and on success the player is published through playerReadOnly.
     */
    fun playGreeting(greeting: VoicemailGreeting, context: Context): LiveData<Resource<Unit>> {
        Logger.getInstance()
            .log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:onPlayClicked() invoked. Greeting: $greeting")
        stopAndRemovePlayer(greeting)
        val filenamePrefix = greeting.greetingPlaybackFilenamePrefix
        val filename = createPlaybackFilePath(filenamePrefix, context.applicationContext)
        val newPlayer = GreetingPlayer(filename)
        players[greeting] = newPlayer
        return downloadVoicemailGreeting(greeting, newPlayer.filePath, getPlaybacksDirPath(context.applicationContext))
    }

    /**
     * The selection is cleared before the player is closed and its file deleted.
     */
    fun onUserFinishedPlaying(greeting: VoicemailGreeting) {
        Logger.getInstance()
            .log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:onUserFinishedToPlayGreeting() Greeting: $greeting")
        playerSelectedLiveData.value = null
        stopAndRemovePlayer(greeting)
    }


    private fun downloadVoicemailGreeting(
        greeting: VoicemailGreeting,
        playerFilename: String,
        playbackDir: String
    ): LiveData<Resource<Unit>> = liveData(Dispatchers.Default) {
        emit(Resource.loading(null, "Uploading Settings"))
        val downloadedVoicemailGreeting = repository.downloadGreeting(greeting, playerFilename, playbackDir)
        if (downloadedVoicemailGreeting.isSuccessful) {
            // The player is looked up by the greeting in the repository result, so the published
            // pair matches the greeting the repository reports.
            val player = players[downloadedVoicemailGreeting.greeting]
            Logger.getInstance()
                .log(
                    LogCategory.ACTIVITIES,
                    "VoicemailSettingsViewModel:downloadVoicemailGreeting() Download successful. Data: $uiState, Player: $player"
                )
            // postValue is needed because this block runs on Dispatchers.Default, where setting
            // value directly is not allowed.
            playerSelectedLiveData.postValue(downloadedVoicemailGreeting.greeting to player!!)
            emit(Resource.success(null))
        } else {
            Logger.getInstance()
                .log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:downloadVoicemailGreeting() Download failed. Data: $uiState")
            // On failure the player registered by playGreeting is closed and its file deleted.
            stopAndRemovePlayer(downloadedVoicemailGreeting.greeting)
            emit(Resource.error(null, null))
        }
    }

    private fun createPlaybackFilePath(filePrefix: String, context: Context): String {
        // The directory path already ends in "/", so the prefix is appended directly; prefix "p"
        // at time 1000 gives ".../voicemail_greetings_playback/p_1000.raw".
        return getPlaybacksDirPath(context) + filePrefix + "_" + System.currentTimeMillis() + ".raw"
    }


    private fun getPlaybacksDirPath(context: Context): String {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, and the !!
        // then throws.
        val path = context.getExternalFilesDir(null)!!.absolutePath + "/voicemail_greetings_playback/"
        Logger.getInstance()
            .log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:getPlaybacksDirPath() returning path: $path")
        return path
    }

    /**
     * Does nothing if no player is registered for the greeting. Otherwise it removes the entry,
     * closes the player, logs an IOException without rethrowing it so deletion still happens, and
     * then deletes the file on a separate thread.
     */
    private fun stopAndRemovePlayer(greeting: VoicemailGreeting) {
        Logger.getInstance()
            .log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:removeFileAndPlayer() invoked. Greeting: $greeting")
        val player = players[greeting]
        if (player != null) {
            Logger.getInstance().log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:removeFileAndPlayer() Player: $player")
            val fileDeleteThread = FileDeletionThread(File(player.filePath))
            players.remove(greeting)
            try {
                player.close()
            } catch (e: IOException) {
                Logger.getInstance().error(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:removeFileAndPlayer() ", e)
            }
            fileDeleteThread.start()
        }
    }

    /**
     * Builds timestamped .wav and .pcm paths, registers a new recorder for the greeting and
     * publishes it through recordingReadOnly.
     */
    fun recordGreeting(greeting: VoicemailGreeting, context: Context) {
        Logger.getInstance().log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:onRecordClicked() invoked. Greeting: $greeting")
        val pair = createVoicemailFilenames(greeting, context.applicationContext)
        createWavRecorder(greeting, pair[0], pair[1])
        val recorder = recorders[greeting]!!
        recordingSelectedLiveData.value = greeting to recorder
    }

    private fun createVoicemailFilenames(greeting: VoicemailGreeting, context: Context): Array<String> {
        val timeStamp = System.currentTimeMillis()
        // The prefix and timestamp are joined with no separator; prefix "g" at time 1000 gives
        // "<external dir>/g1000", so the files are g1000.wav and g1000.pcm.
        val baseFileName = context.getExternalFilesDir(null)!!
            .absolutePath + "/" + greeting.greetingFilenamePrefix + "" + timeStamp
        val wavFilename = "$baseFileName.wav"
        val pcmFilename = "$baseFileName.pcm"
        Logger.getInstance().log(
            LogCategory.ACTIVITIES,
            "VoicemailSettingsViewModel:createVoicemailFilename() returning filename: $wavFilename, baseFileName: $baseFileName"
        )
        // Index 0 is the wav path and index 1 the pcm path; recordGreeting passes them in that
        // order to createWavRecorder.
        return arrayOf(wavFilename, pcmFilename)
    }

    private fun createWavRecorder(greeting: VoicemailGreeting, wavFilePath: String, pcmFilePath: String) {
        Logger.getInstance().log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:createWavVoicemailRecorder() invoked.")
        recorders[greeting] = GreetingRecorder(wavFilePath, pcmFilePath)
    }

    /**
     * Clears the selection and removes the recorder, throwing if none is registered. It then
     * closes the recorder, logging an IOException, and deletes recorder.filePath on a background
     * thread.
     */
    fun cancelRecording(greeting: VoicemailGreeting) {
        Logger.getInstance().log(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:onUserCanceled() invoked. Greeting: $greeting")
        recordingSelectedLiveData.value = null
        val recorder = recorders.remove(greeting)!!
        try {
            recorder.close()
        } catch (e: IOException) {
            Logger.getInstance().error(LogCategory.ACTIVITIES, "VoicemailSettingsViewModel:onUserCanceled() ", e)
        }
        recorders.remove(greeting)
        FileDeletionThread(File(recorder.filePath)).start()
    }

    /**
     * The recorder must already exist from recordGreeting; the selection is cleared with postValue
     * whether the upload succeeds or fails, and the recorder stays in the map.
     */
    fun uploadVoicemailRecording(greeting: VoicemailGreeting): LiveData<Resource<Unit>> = liveData(Dispatchers.Default) {
        emit(Resource.loading(null, "Uploading recording"))
        val recorder = recorders[greeting]!!
        val operationStatus = repository.uploadRecording(recorder, greeting)
        recordingSelectedLiveData.postValue(null)
        if (operationStatus == OperationStatus.SUCCESS)
            emit(Resource.success(null))
        else
            emit(Resource.error(null, null))
    }

    /**
     * Needs a published uiState or the !! reads throw. It copies the state into the fetched
     * objects in place, skipping null nested settings through ?., and sets the pin only when
     * newPin is non-null; then it uploads.
     */
    fun saveVoicemailSettings(): LiveData<Resource<Unit>> {
        val disabledState = voicemailDisabledLiveData.value
        val settings = voicemailSettingsTypeLiveData.value

        settings?.apply {
            greetingSettings?.isEnabled = uiState.value!!.greetingEnabled
            greetingSettings?.greetingText = uiState.value!!.greetingText
            notificationSettings?.isNotifyEnabled = uiState.value!!.notifyEnabled
            notificationSettings?.email = uiState.value!!.email
            notificationSettings?.greetingType = uiState.value!!.greetingType
            uiState.value!!.newPin?.let { pin = it }
        }
        disabledState?.isDisabled = uiState.value!!.voicemailDisabled

        return uploadVoicemailSettings()
    }

    /**
     * Both statuses start as SUCCESS, so an object that was never loaded is skipped and counts as
     * success. The uploads run as main-dispatcher coroutines, and their statuses are read only
     * after both joins.
     */
    private fun uploadVoicemailSettings(): LiveData<Resource<Unit>> = liveData(Dispatchers.Default) {
        emit(Resource.loading(null, "Uploading Settings"))
        var voicemailSettingsOperationStatus = OperationStatus.SUCCESS
        var voicemailDisabledOperationStatus = OperationStatus.SUCCESS
        val uploadVoicemailSettingsJobOne = viewModelScope.launch {
            voicemailSettingsTypeLiveData.value?.let {
                voicemailSettingsOperationStatus = repository.uploadVoicemailSettings(it)
            }
        }
        val uploadVoicemailSettingsJobTwo = viewModelScope.launch {
            voicemailDisabledLiveData.value?.let {
                voicemailDisabledOperationStatus = repository.uploadVoicemailDisabledState(it)
            }
        }
        uploadVoicemailSettingsJobOne.join()
        uploadVoicemailSettingsJobTwo.join()
        // Success requires both statuses to be SUCCESS; only then is the loading flag cleared, for
        // example a failed disabled-state upload leaves it true and emits error.
        if (voicemailSettingsOperationStatus == OperationStatus.SUCCESS && voicemailDisabledOperationStatus == OperationStatus.SUCCESS) {
            loadingLiveData.postValue(false)
            emit(Resource.success(null))
        } else
            emit(Resource.error(null, null))
    }

    /**
     * Passes the event straight to the repository.
     */
    fun trackEvent(eventType: String, map: Map<String, Any>) {
        repository.trackEvent(eventType, map)
    }

    companion object
}
