/*
 * Action that passes its "mode" parameter to SessionRecordingManager as the session recording
 * mode.
 */
package app.actions

import app.actions2.Action
import app.chat.SessionRecordingManager
import app.logging.LoggerProvider

class RecordSessionAction(
    actionId: String?,
    parameters: Map<String, Any?>?,
    triggers: List<String>
) :
    Action<Unit>(actionId, parameters, triggers) {
    private val recorder: SessionRecordingManager = SessionRecordingManager

    override fun execute() {
        if (this.params == null) {
            LoggerProvider.getLogger().error("RecordSessionAction:execute - parameters are null")
            return
        }
        // This expects the value under "mode" to be a String.
        val mode = this.params["mode"] as String
        // An empty mode is treated as no request: a warning is logged and the recording mode is
        // left unchanged.
        if(mode.isEmpty()) {
            LoggerProvider.getLogger().warn("RecordSessionAction:execute - session recording mode is empty")
            return
        }
        recorder.setRecordingMode(mode)
    }

    companion object
}
