package session

import android.content.ComponentName
import android.content.Intent
import com.solvidor.timetocall.SolvidorMobile
import java.io.Serializable

/**
 * Ends the user's session: the app's sign-out screen signs the account out of the server and this
 * device and restarts at the launcher.
 */
class SessionManager private constructor() {

    /**
     * reason is the sign-out service's SignOutReason, or null for a sign-out the user chose.
     */
    fun logout(reason: Serializable?) {
        val context = SolvidorMobile.getInstance().applicationContext
        val intent = Intent().setComponent(ComponentName(context, "com.solvidor.timetocall.signout.SignOutActivity"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("sign_out_type", reason)
        context.startActivity(intent)
    }

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun get() = instance
    }
}
