package session

import com.solvidor.timetocall.model.FlowControlProvider
import com.solvidor.timetocall.signout.SignOutService
import java.io.Serializable

/**
 * Ends the user's session: the app's sign-out flow (FlowControlProvider.signOut) shows the sign-out
 * screen while the sign-out service signs the account out of the server and this device, then
 * restarts at the launcher.
 */
class SessionManager private constructor() {

    /**
     * reason is the sign-out service's SignOutReason, or null for a sign-out the user chose.
     */
    fun logout(reason: Serializable?) {
        FlowControlProvider.getInstance().signOut(reason as? SignOutService.SignOutReason)
    }

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun get() = instance
    }
}
