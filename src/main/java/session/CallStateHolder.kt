package session

import com.solvidor.calls.CallsManager

/**
 * The call state screens read before offering actions that a call in progress rules out.
 */
object CallStateHolder {
    class CallState(val isInCall: Boolean)

    val state: CallState
        get() = CallState(CallsManager.getInstance().activeCall != null)
}
