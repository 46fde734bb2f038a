/*
 * Keeps a meeting's session record current by polling the room service from a single-thread
 * scheduled executor and publishing each successful response, converted to a record, on the
 * inherited event subject. start stores the session id and begins periodic fetches,
 * fetchMeetingRecord adds a one-off fetch, and shutDown stops the executor. Each fetch only
 * enqueues an asynchronous HTTP call, so failures are just logged.
 */
package meeting.session

import androidx.annotation.VisibleForTesting
import app.common.ResponseErrorFormatter
import remoteconfig.RemoteConfigManager
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import com.solvidor.meetings.active.MeetingSynchronizer
import com.solvidor.meetings.network.api.RoomServiceAPI
import com.solvidor.meetings.network.responses.Session
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PollingVelveRexRecordSynchronizer(
    private val roomServiceCommunicator: RoomServiceCommunicator
) : MeetingSynchronizer() {
    private var executor: ScheduledThreadPoolExecutor? = null
    /**
     * When no config manager instance exists, the 5000 ms default is used.
     */
    private var pollIntervalMillis = RemoteConfigManager.getInstance()?.getLong("MEETINGS_GUEST_TIME_BETWEEN_MEETING_RECORD_FETCHES", 5000L, false) ?: 5000L

    override fun fetchMeetingRecord() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer:fetchMeetingRecord()")
        // Requires initMeetingRecordSynchronizer to have run first, otherwise this throws
        // NullPointerException. After shutDown, the rejection handler drops this fetch silently.
        // A one-off fetch 500 ms from now, in addition to the periodic poll.
        executor!!.schedule(Runnable {
            fetchMeetingRecordFromRoomService()
        }, 500, TimeUnit.MILLISECONDS)
    }

    override fun start(sessionId: String) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer:initMeetingRecordSynchronizer()")
        this.sessionId = sessionId
        // A shut-down executor is replaced, so start works again after shutDown; on a live
        // executor each further start adds another periodic task.
        if (executor == null || executor!!.isShutdown) {
            executor = ScheduledThreadPoolExecutor(1, ExecutorRejectionHandler)
        }
        try {
            // The first fetch runs at once; the fixed delay counts from when the runnable returns,
            // right after enqueueing, not after the response.
            executor!!.scheduleWithFixedDelay(Runnable {
                fetchMeetingRecordFromRoomService()
            }, 0, pollIntervalMillis, TimeUnit.MILLISECONDS)
        } catch (ree: RejectedExecutionException) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer:initMeetingRecordSynchronizer() ", ree)
        }
    }

    override fun shutDown() {
        super.shutDown()
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer:shutDown()")
        // By the executor's default policies, periodic polling stops while an already scheduled
        // one-off fetch still runs.
        executor?.shutdown()
    }

    @VisibleForTesting
    fun fetchMeetingRecordFromRoomService() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer:fetchMeetingRecordFromRoomService()")
        // The token is read on every fetch, so each request uses whatever token the communicator
        // holds then.
        val retrofit = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
        val meetingService = retrofit.createService(RoomServiceAPI::class.java)
        val call = meetingService.getMeetingById("bearer " + roomServiceCommunicator.accessToken, sessionId)

        call.enqueue(object : Callback<Session> {
            override fun onFailure(call: Call<Session>, t: Throwable) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer:fetchMeetingRecord() failure error", t)
            }

            override fun onResponse(call: Call<Session>, response: Response<Session>) {
                val session = response.body()
                // Anything short of a 2xx status with a body only logs, and the next poll tries
                // again.
                if (response.isSuccessful && session != null) {
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer:fetchMeetingRecord() success response = $session")
                    val record = session.toSessionRecordWithParticipants()
                    eventSubject.onNext(record)
                } else {
                    LoggerProvider.getLogger().logError(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer:fetchMeetingRecord() error sessionDetails = $session ${ResponseErrorFormatter.formatError(response)}")
                }
            }
        })
    }

    /**
     * Shared by all instances: rejections after shutdown are only logged, while rejections on a
     * live executor are rethrown to the scheduling caller.
     */
    private object ExecutorRejectionHandler : RejectedExecutionHandler {
        override fun rejectedExecution(r: Runnable?, executor: ThreadPoolExecutor?) {
            LoggerProvider.getLogger().logWarning(LogCategory.MEETINGS, "PollingVelveRexRecordSynchronizer rejectedExecution isShutdown()=${executor!!.isShutdown}")
            if (!executor.isShutdown) {
                throw RejectedExecutionException("PollingVelveRexRecordSynchronizer executor")
            }
        }
    }

    companion object {
    }
}
