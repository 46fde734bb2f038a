/*
 * Turns the callback-based call log refresh into a blocking call that returns its outcome.
 * removeMeetings hands a listener to the ConnectionHelper, then blocks the caller on a one-count
 * latch until the listener stores the success flag and counts down, or until 4 seconds pass.
 */
package app.push.listener

import app.calllog.RecentCallsManager
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Removes meetings through the recent calls manager and waits up to 4 seconds for the result. */
public class CallLogSynchronizer {

	public fun removeMeetings(recentCallsManager: ConnectionHelper): Boolean {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "CallLogSynchronizer:removeMeetings()")
		// Starts as false, so a timeout with no callback returns false.
		val result = Ref.BooleanRef().apply {
			element = false
		}
		val latch = CountDownLatch(1)
		recentCallsManager.onRegistrationResult(RemoveMeetingsListener(result, latch))
		// The return value of await is ignored, so a timeout looks the same as a reported failure.
		latch.await(4, TimeUnit.SECONDS) // wait for the listener
		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "CallLogSynchronizer:removeMeetings() - after await")
		return result.element
	}

	private class RemoveMeetingsListener
	constructor(private val result: Ref.BooleanRef, private val latch: CountDownLatch) : RecentCallsManager.RecentCallsCallback {
		override fun onResult(success: Boolean) {
			result.element = success
			latch.countDown()
		}
	}
}
