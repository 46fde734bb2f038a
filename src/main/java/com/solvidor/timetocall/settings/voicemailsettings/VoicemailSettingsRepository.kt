package com.solvidor.timetocall.settings.voicemailsettings

import account.AccountManager
import analytics.AnalyticsReporter
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import app.storage.FileStreamHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvidor.timetocall.network.AppNetworkServices
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The voicemail settings of the signed-in extension on the server: settings, voicemail on/off,
 * and the recorded greetings.
 */
class VoicemailSettingsRepository @Inject constructor() {

    class DownloadResult(val greeting: GreetingType, val isSuccessful: Boolean)

    private val api: VoicemailSettingsAPI
        get() = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(VoicemailSettingsAPI::class.java)

    private val session get() = AccountManager.getInstance().session

    private val token get() = AppNetworkServices.BEARER_PREFIX + session.accessToken

    suspend fun fetchVoicemailSettings(): VoicemailSettings? = call("fetchVoicemailSettings") {
        api.kitStatus(token, session.kitId)
    }

    suspend fun fetchVoicemailDisabledState(): VoicemailDisabledState? = call("fetchVoicemailDisabledState") {
        api.voicemailDisabled(token, session.accountId, session.extension)
    }

    suspend fun uploadVoicemailSettings(settings: VoicemailSettings): OperationStatus =
        status(call("uploadVoicemailSettings") {
            api.updateKitStatus(token, session.kitId, Gson().toJsonTree(settings).asJsonObject)
        })

    suspend fun uploadVoicemailDisabledState(state: VoicemailDisabledState): OperationStatus =
        status(call("uploadVoicemailDisabledState") {
            val body = JsonObject()
            body.addProperty("isDisabled", state.isDisabled)
            api.updateVoicemailDisabled(token, session.accountId, session.extension, body).takeIf { it.isSuccessful }
        })

    suspend fun uploadRecording(recorder: WavVoicemailRecorder, greeting: GreetingType): OperationStatus =
        status(call("uploadRecording") {
            val file = File(recorder.filePath)
            val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("audio/wav".toMediaTypeOrNull()))
            val text = "text/plain".toMediaTypeOrNull()
            api.updateVoicemailGreeting(token, session.kitId, greeting.backendGreetingType, part,
                session.kitId.toRequestBody(text), session.username.orEmpty().toRequestBody(text))
                .takeIf { it.isSuccessful }
        })

    /**
     * Saves the greeting's audio as playerFilename (in playbackDir) for the player.
     */
    suspend fun downloadGreeting(greeting: GreetingType, playerFilename: String, playbackDir: String): DownloadResult {
        val saved = call("downloadGreeting") {
            val response = api.downloadVoicemailGreeting(token, session.kitId, greeting.backendGreetingType)
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val helper = FileStreamHelper()
                helper.createDirectory(File(playbackDir))
                helper.copyStream(body.byteStream(), FileOutputStream(playerFilename)).takeIf { it }
            } else null
        }
        return DownloadResult(greeting, saved == true)
    }

    fun trackEvent(eventType: String, map: Map<String, Any>) {
        AnalyticsReporter.get().reportEvent(eventType, HashMap(map))
    }

    private fun status(result: Any?) = if (result != null) OperationStatus.SUCCESS else OperationStatus.ERROR

    private suspend fun <T> call(name: String, block: suspend () -> T?): T? =
        try {
            block()
        } catch (e: Exception) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsRepository:$name() failed", e)
            null
        }
}
