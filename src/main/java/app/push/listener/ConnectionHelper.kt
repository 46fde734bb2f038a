package app.push.listener

import app.calllog.RecentCallsManager

/** Hands a listener to the call log, which reports through it when its refresh is done. */
interface ConnectionHelper {
	fun onRegistrationResult(listener: RecentCallsManager.RecentCallsCallback)
}
