/*
 * Action that changes the Loggly logging level from its "level" parameter, and resets the logger
 * when the value is "Ignore".
 */
package app.actions

import app.actions2.Action
import app.logging.LoggerProvider
import com.solvidor.infrastructure.loggly.LogglyLogger

class ChangeLogLevelAction(
    actionId: String?,
    parameters: Map<String, Any?>?,
    triggers: List<String>
) :
    Action<Unit>(actionId, parameters, triggers) {

    override fun execute() {
        if (this.params == null) {
            LoggerProvider.getLogger().error("ChangeLogLevelAction:execute - parameters are null")
            return
        }
        // Only a String level is acted on; a missing key or a non-String value reaches the else
        // branch and is only logged as an error.
        when (val level = this.params["level"]) {
            is String -> {
                when (level) {
                    "Ignore" -> LogglyLogger.reset()
                    else -> LogglyLogger.setLevel(level)
                }
            }
            else -> LoggerProvider.getLogger().error("ChangeLogLevelAction:execute - invalid parameters - level = $level")
        }
    }

    companion object
}
