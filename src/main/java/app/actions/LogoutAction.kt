/*
 * Action that signs the user out with the Blocked reason when its "reason" parameter equals
 * "blocked".
 */
package app.actions

import app.actions2.Action
import app.logging.LoggerProvider
import com.solvidor.timetocall.model.FlowControlProvider
import com.solvidor.timetocall.signout.SignOutService

class LogoutAction(
    actionId: String?,
    parameters: Map<String, Any?>?,
    triggers: List<String>
) :
    Action<Unit>(actionId, parameters, triggers) {

    override fun execute() {
        if (this.params == null) {
            LoggerProvider.getLogger().error("LogoutAction:execute - parameters are null")
            return
        }
        // Any other reason, or a missing one, makes execute do nothing beyond the null-parameter
        // check above.
        if (this.params["reason"] == "blocked") {
            FlowControlProvider.getInstance()
                .signOut(SignOutService.SignOutReason.Blocked)
        }
    }

}
