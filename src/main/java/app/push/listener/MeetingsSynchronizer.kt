/*
 * Downloads meetings from the room service page by page, stores them in the meetings DB, then
 * refreshes active meetings and reports the outcome on syncResult and through local broadcasts.
 * syncAsynchronously creates the executor only when needed and only for a logged-in account: one
 * thread and a one-slot queue, so at most one sync runs while one more waits. Each page is
 * requested from the last sync time held in MeetingsPreferences, which advances after every stored
 * page. Paging stops when a page has no sessions at or after that time. After shutDown, the next
 * syncAsynchronously builds a fresh executor.
 */
package app.push.listener

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.InfrastructureManager
import app.common.ResponseErrorFormatter
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.meetings.db.MeetingsDBHelper
import app.network.RetrofitFactory
import app.util.Timer
import com.solvidor.api.account.IAccountData
import com.solvidor.meetings.network.api.RoomServiceAPI
import com.solvidor.meetings.network.responses.Session
import meetings.MeetingsPreferences
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

public class MeetingsSynchronizer public constructor(private val meetingsSharedPref: MeetingsPreferences, private val iAccountData: IAccountData, private val activeMeetingsSynchronizer: ActiveMeetingsSynchronizer,
													 private val meetingsDBHelper: MeetingsDBHelper) {

	/**
	 * Emits false on failure or removal, otherwise the active flag from
	 * ActiveMeetingsSynchronizer. A PublishSubject has no replay, so only current subscribers see
	 * each value.
	 */
	public val syncResult: PublishSubject<Boolean> = PublishSubject.create()
	/**
	 * Stays null until the first logged-in sync, and is replaced whenever it is found shut down.
	 */
	private var executor: ThreadPoolExecutor? = null

	/**
	 * Synchronizes all meetings / sessions asynchronously.
	 */
	public fun syncAsynchronously() {

		if (!initSyncMeetingsExecutor()) {
			LoggerProvider.getLogger().logWarning(LogCategory.MEETINGS, "MeetingsSynchronizer:syncAsynchronously(). user is not registered, cannot sync meetings. returning ")
			return
		}

		val executor = executor!!
		val queue: BlockingQueue<Runnable> = executor.getQueue()

		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MeetingsSynchronizer:syncAsynchronously() Queue: $queue")

		// Submits only when nothing is waiting. A running sync with an empty queue still lets one
		// more queue behind it.
		if (queue.size < 1) {
			try {
				val task: Runnable = object : Runnable {
					override fun run() {
						// rename the thread
						Thread.currentThread().setName("MeetingsSyncronizer_sync_thread")
						directSyncMeetings()
					}
				}

				executor.execute(task)

			} catch (e: RejectedExecutionException) {
				LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS, "MeetingsSynchronizer:syncAsynchronously() ", e)
			}
		}
	}

	private object MeetingsRejectionHandler : RejectedExecutionHandler {
		/**
		 * Runs when the thread is busy and the one slot is full. It throws only while the executor
		 * is live, so that rejection reaches the catch in syncAsynchronously. After shutdown the
		 * task is dropped once it has been logged.
		 */
		override fun rejectedExecution(runnable: Runnable, executor: ThreadPoolExecutor) {
			LoggerProvider.getLogger().logWarning(LogCategory.MEETINGS, "MeetingsSynchronizer rejectedExecution isShutdown()=" + executor.isShutdown)
			if (!executor.isShutdown) {
				throw RejectedExecutionException("MeetingsSynchronizer executor")
			}
		}
	}

	public fun removeMeetings() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MeetingsSynchronizer:removeMeetings()")
		// Leaves the executor and the stored last sync time untouched.
		meetingsDBHelper.clearAll()
		syncResult.onNext(false)
	}

	/** Non synchronous method meaning it will force to shut down. */
	public fun shutDown() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MeetingsSynchronizer:shutDown() ")
		// shutdownNow interrupts a running sync and discards a queued one. The caller then blocks
		// for up to 3 seconds, and an interrupt during that wait is logged and swallowed.
		executor?.shutdownNow()

		try {
			executor?.awaitTermination(3, TimeUnit.SECONDS)
		} catch (e: InterruptedException) {
			LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS, "MeetingsSynchronizer:shutDown() exception: ", e)
		}
	}

	private fun initSyncMeetingsExecutor(): Boolean {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MeetingsSynchronizer:initSyncMeetingsExecutor() ")

		if (!iAccountData.isLoggedIn) return false

		val currentExecutor = executor

		// A live executor is reused, so its one-slot limit applies across calls.
		if (currentExecutor != null && !currentExecutor.isShutdown) return true

		val queueCapacity = 1
		val queue: BlockingQueue<Runnable> = ArrayBlockingQueue<Runnable>(queueCapacity)
		val keepAliveTime: Long = 3 // seconds
		// With a core size of 0, the single thread starts on demand and ends after 3 idle seconds.
		val corePoolSize = 0
		val maximumPoolSize = 1

		// rejects further tasks while the executor is still running
		val rejectionHandler: RejectedExecutionHandler = MeetingsRejectionHandler

		this.executor = ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue, rejectionHandler)
		return true
	}

	/** Directly performs the sync using RetroFit - downloads the meetings since the last sync time and stores them into DB.  */
	private fun directSyncMeetings() {

		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MeetingsSynchronizer:directSyncMeetings() - begin")

		val methodTimer = Timer(MeetingsSynchronizer::class.java, "directSyncMeetings")

		try {
			// Built once, so every page of this sync uses the same token.
			val bearerValue: String = "bearer " + iAccountData.accessToken

			do {
				LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MeetingsSynchronizer:directSyncMeetings() - syncing from " + meetingsSharedPref.getLastSyncTime())

				val sessionsQuery = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
						.createService(RoomServiceAPI::class.java)
						.getMeetings(
								bearerValue,
								true,
								40,
								iAccountData.externalId,
								meetingsSharedPref.getLastSyncTime())

				val sessionsResponse = sessionsQuery.execute()

				// Returns inside the try skip the timer log and the end log below.
				if (!sessionsResponse.isSuccessful) {
					LoggerProvider.getLogger().logError(LogCategory.MEETINGS, "MeetingsSynchronizer:syncMeetings() Error while getting sessions, ${ResponseErrorFormatter.formatError(sessionsResponse)}")
					syncResult.onNext(false)
					return
				}

				// Null entries in the body are dropped, while a null body itself ends the sync
				// with false.
				val meetingsBody: List<Session>? = sessionsResponse.body()?.filterNotNull()

				if (meetingsBody == null) {
					LoggerProvider.getLogger().logError(LogCategory.MEETINGS, "MeetingsSynchronizer:syncMeetings() received null body while getting sessions")
					syncResult.onNext(false)
					return
				}

				// Keeps sessions at or after the last sync time. With a time of 1000 and sessions
				// at 990, 1000 and 1200, only 1000 and 1200 remain.
				val filteredMeetings = filterSessionsFrom(meetingsBody, meetingsSharedPref.getLastSyncTime())

				val isInserted = meetingsDBHelper.insertMeetings(filteredMeetings)

				// A failed insert ends the sync with no syncResult emission and no broadcasts.
				if (!isInserted) return

				scheduleNextSync(filteredMeetings)
			} while (filteredMeetings.isNotEmpty())

			// The first-sync flag is cleared only after paging finishes.
			if (meetingsSharedPref.isFirstSync()) meetingsSharedPref.setIsFirstSync(false)

			val hasVelveRex = activeMeetingsSynchronizer.refreshActiveMeetings(bearerValue, meetingsDBHelper)
			syncResult.onNext(hasVelveRex)

			// Only the active event depends on the flag. MEETINGS_SYNC_ENDED_EVENT is sent on
			// every path that gets here.
			if (hasVelveRex) {
				LocalBroadcastManager.getInstance(InfrastructureManager.getInstance().getContext())
						.sendBroadcast(Intent("ACTIVE_MEETINGS_UPDATED_EVENT"))
			}

			LocalBroadcastManager.getInstance(InfrastructureManager.getInstance().getContext())
					.sendBroadcast(Intent("MEETINGS_SYNC_ENDED_EVENT"))

		} catch (ex: Exception) {
			// Catches any exception from requests, the DB or the broadcasts, and emits false.
			LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS, "MeetingsSynchronizer:syncMeetings() exception: Error while getting sessions", ex)
			syncResult.onNext(false)
		}

		methodTimer.logElapsed()

		LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "MeetingsSynchronizer:directSyncMeetings() - end")
	}

	private fun scheduleNextSync(list: List<Session>) {
		// For a latest start time of 1200, the next request starts from 1205. An empty list leaves
		// the time unchanged.
		val latestMeeting: Session? = list.maxByOrNull { it.startTime }
		if (latestMeeting != null) {
			meetingsSharedPref.setLastSyncTime(latestMeeting.startTime + 5)
		}
	}

	private fun filterSessionsFrom(sessionsList: List<Session>, startTime: Long): List<Session> {
		return sessionsList.filter { it.startTime >= startTime }
	}
}
