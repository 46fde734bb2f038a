/*
 * Implements ConnectionHelper by passing the callback to RecentCallsManager's refreshCallLog.
 */
package app.push.listener

import app.calllog.RecentCallsManager

public class RecentCallsManagerImpl : ConnectionHelper {

	override fun onRegistrationResult(listener: RecentCallsManager.RecentCallsCallback) {
		RecentCallsManager.getInstance().refreshCallLog(listener)
	}
}
