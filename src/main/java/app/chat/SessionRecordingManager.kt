/*
 * Stores a session-recording mode string in private shared preferences and turns it into start or
 * reset calls on the recording SDK. Both refresh() and setRecordingMode() send the mode through
 * applyRecordingMode, which uses toRenderingMode to decide: "full" or "wireframe" starts recording
 * with identity details from the current account session, and any other value resets. When no mode
 * is stored, the mode counts as "wireframe", so recording is on by default. clear() removes the
 * stored mode but does not stop a recording that is already running.
 */
package app.chat

import android.content.Context
import android.content.SharedPreferences
import account.AccountManager
import app.logging.Logger2
import app.logging.LoggerProvider
import com.cyvazo.sdk.smartlook.Smartlook
import com.cyvazo.sdk.smartlook.analytics.identify.UserProperties
import com.cyvazo.sdk.smartlook.analytics.video.annotations.RenderingMode
import com.solvidor.api.account.IAccountData
import com.solvidor.timetocall.BuildVariant
import com.solvidor.timetocall.SolvidorMobile

object SessionRecordingManager {

    private const val SESSION_RECORDING_SHARED_PREF = "session_recording_shared_pref"
    private const val SESSION_RECORDING_MODE = "session_recording_mode"

    fun refresh() {
        val recordingMode = getRecordingMode()
        applyRecordingMode(recordingMode)
    }

    /**
     * Returns null whenever the stored mode does not map to a rendering mode, so callers get a URL
     * only while recording is enabled.
     */
    fun getSessionUrl(): String? {
        val isSessionEnabled = isRecordingEnabled(getRecordingMode())
        return if (isSessionEnabled) {
            Smartlook.getDashboardSessionUrl(false)
        } else {
            null
        }
    }

    private fun getRecordingMode(): String {
        val sharedPref = getPreferences()
        // The non-null default makes getString return a String when the key is missing, so the
        // cast holds on a fresh install or after clear().
        return sharedPref.getString(SESSION_RECORDING_MODE, "wireframe") as String
    }

    fun setRecordingMode(mode: String) {
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.GENERAL,
            "SessionRecordingManager:updateRecordingMode mode $mode"
        )
        val sharedPref = getPreferences()
        // apply() writes asynchronously, but the mode is passed on directly below, so the change
        // takes effect without waiting for the write.
        sharedPref.edit().putString(SESSION_RECORDING_MODE, mode).apply()
        applyRecordingMode(mode)
    }

    /**
     * For example, "full" maps to NATIVE and starts recording, while "off" maps to NO_RENDERING
     * and resets it.
     */
    private fun applyRecordingMode(recordingMode: String?) {
        val isSessionEnabled = isRecordingEnabled(recordingMode)
        if (!isSessionEnabled) {
            resetRecording()
        } else if (isSessionEnabled) {
            startRecording(mode = recordingMode)
        }
    }

    fun resetRecording() {
        // Outside QA builds this call does nothing, so a disabled mode leaves any running
        // recording untouched.
        if (BuildVariant.isQa()) {
            LoggerProvider.getLogger().logInfoMessage(
                Logger2.LogCategory.GENERAL,
                "Reset session recording"
            )
            Smartlook.resetSession(true)
            Smartlook.stopRecording()
        }
    }

    private fun startRecording(mode: String?) {
        val renderingMode = mode.toRenderingMode()
        // User properties are set before setup so the new recording carries the current account's
        // identity.
        applyUserProperties()
        Smartlook.setupAndStartRecording(Smartlook.SetupOptionsBuilder("")
            .setRenderingMode(renderingMode)
            .build())
        val dashUrl = Smartlook.getDashboardSessionUrl(true)
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.GENERAL,
            "Start session recording. " +
                    "Rendering Mode is: ${renderingMode.name} " +
                    "| Session URL is: $dashUrl"
        )
    }

    private fun applyUserProperties() {
        // Each of the three account values is applied only when it is non-null; the properties
        // object is sent even if nothing was put into it.
        val accountData: IAccountData = AccountManager.getInstance().session

        // Set user identifier
        accountData.userId?.let {
            Smartlook.setUserIdentifier(it)
        }

        // Set user name
        val properties = UserProperties()
        accountData.username?.let {
            properties.putName(it)
            LoggerProvider.getLogger().logInfoMessage(
                Logger2.LogCategory.GENERAL,
                "session recording set user $it"
            )
        }

        // Set an account id
        accountData.accountId?.let {
            properties.put("Account Id", it, true)
        }

        Smartlook.setUserProperties(properties)
    }

    fun clear() {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.GENERAL,
            "SessionRecordingManager:clear"
        )
        val sharedPref = getPreferences()
        // Only the preference file is cleared; the next getRecordingMode() call returns
        // "wireframe" again.
        sharedPref.edit().clear().apply()
    }

    private fun getPreferences(): SharedPreferences {
        return SolvidorMobile.getInstance().getSharedPreferences(
            SESSION_RECORDING_SHARED_PREF,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Matching is exact and case-sensitive, and null falls to NO_RENDERING.
     */
    private fun String?.toRenderingMode(): RenderingMode {
        return when (this) {
            "full" -> {
                RenderingMode.NATIVE
            }
            "wireframe" -> {
                RenderingMode.WIREFRAME
            }
            else -> RenderingMode.NO_RENDERING
        }
    }

    /**
     * A mode that renders ("full" or "wireframe") records; any other mode resets the recording.
     */
    private fun isRecordingEnabled(recordingMode: String?): Boolean {
        return recordingMode.toRenderingMode() != RenderingMode.NO_RENDERING
    }
}
