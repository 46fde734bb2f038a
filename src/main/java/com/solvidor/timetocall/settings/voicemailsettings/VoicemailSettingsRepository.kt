/*
 * Each server operation runs inside call, which logs any exception under the operation's name and
 * turns it into null. Fetches return that null to the caller, while uploads pass it through status
 * to get SUCCESS or ERROR. The API service, session and token are looked up again on every use, so
 * each request carries the current session's token, kit, account and extension.
 */
package com.solvidor.timetocall.settings.voicemailsettings

import account.AccountManager
import android.content.Context
import app.voicemail2.VoicemailGreetingDownloadLoader
import app.voicemail2.VoicemailRecordingUploadLoader
import dagger.hilt.android.qualifiers.ApplicationContext
import analytics.AnalyticsReporter
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvidor.timetocall.network.AppNetworkServices
import com.solvidor.timetocall.utils.LoadState as OperationStatus
import javax.inject.Inject

/**
 * The voicemail settings of the signed-in extension on the server: settings, voicemail on/off,
 * and the recorded greetings.
 */
class VoicemailSettingsRepository @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * The greeting is sent back with its outcome, so a caller that downloads several greetings can
     * tell the results apart.
     */
    class DownloadResult(val greeting: GreetingType, val isSuccessful: Boolean)

    private val api: VoicemailSettingsAPI
        get() = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(VoicemailSettingsAPI::class.java)

    private val session get() = AccountManager.getInstance().session

    /**
     * The header value is the bearer prefix followed by the access token of the session current at
     * this moment.
     */
    private val token get() = AppNetworkServices.BEARER_PREFIX + session.accessToken

    suspend fun fetchVoicemailSettings(): VoicemailSettings? = call("fetchVoicemailSettings") {
        api.kitStatus(token, session.kitId)
    }

    suspend fun fetchVoicemailDisabledState(): VoicemailDisabledState? = call("fetchVoicemailDisabledState") {
        api.voicemailDisabled(token, session.accountId, session.extension)
    }

    suspend fun uploadVoicemailSettings(settings: VoicemailSettings): OperationStatus =
        status(call("uploadVoicemailSettings") {
            // The whole settings object is sent as one JSON body. A default Gson leaves out null
            // fields, so unset sections are not sent.
            api.updateKitStatus(token, session.kitId, Gson().toJsonTree(settings).asJsonObject)
        })

    suspend fun uploadVoicemailDisabledState(state: VoicemailDisabledState): OperationStatus =
        status(call("uploadVoicemailDisabledState") {
            val body = JsonObject()
            body.addProperty("isDisabled", state.isDisabled)
            // The takeIf check turns an HTTP error reply into null, so it reports ERROR just as a
            // thrown exception does.
            api.updateVoicemailDisabled(token, session.accountId, session.extension, body).takeIf { it.isSuccessful }
        })

    /**
     * The app's upload loader converts the recording to WAV and posts it.
     */
    suspend fun uploadRecording(recorder: WavVoicemailRecorder, greeting: GreetingType): OperationStatus =
        status(call("uploadRecording") {
            // The loader runs synchronously here, and a result without isSuccess becomes null, so
            // it reports ERROR.
            VoicemailRecordingUploadLoader(context, greeting, recorder).loadInBackground().takeIf { it.isSuccess }
        })

    /**
     * Saves the greeting's audio as playerFilename (in playbackDir) for the player, through the app's download loader.
     */
    suspend fun downloadGreeting(greeting: GreetingType, playerFilename: String, playbackDir: String): DownloadResult {
        val result = call("downloadGreeting") {
            VoicemailGreetingDownloadLoader(context, greeting, playerFilename, playbackDir).loadInBackground()
        }
        // A thrown exception gives a null result, and null compared with true is false, so it
        // counts as a failed download.
        return DownloadResult(greeting, result?.isSuccess == true)
    }

    fun trackEvent(eventType: String, map: Map<String, Any>) {
        AnalyticsReporter.get().reportEvent(eventType, HashMap(map))
    }

    /**
     * Any non-null result counts as success, whatever its value. For example, a fetched object
     * gives SUCCESS and the null from a caught exception gives ERROR.
     */
    private fun status(result: Any?) = if (result != null) OperationStatus.SUCCESS else OperationStatus.ERROR

    private suspend fun <T> call(name: String, block: suspend () -> T?): T? =
        try {
            block()
        } catch (e: Exception) {
            // The caller gets null with no exception, so a failure looks the same as a block that
            // itself returned null.
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsRepository:$name() failed", e)
            null
        }
}
