/*
 * Ends a session for everyone through the room service, then checks the local meetings database to
 * confirm the user's own room is gone. It publishes true on roomClosedLiveData when the room is
 * gone, and false on failure or timeout. endForAll must come first: it stores the
 * MeetingsHandler2, prepares a one-thread executor, sends the request and registers for the
 * sync-ended broadcast. Each such broadcast queues a database read on the executor. After a
 * successful response, a sync is requested 9 seconds later, and a final read runs 3 seconds after
 * that. shutDown ends every path.
 */
package com.solvidor.meetings.rooms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.InfrastructureManager
import app.common.ResponseErrorFormatter
import app.logging.Logger2.LogCategory
import app.logging.LoggerProvider
import app.meetings.db.MeetingWithParticipants
import app.network.RetrofitFactory
import com.solvidor.meetings.network.api.RoomServiceAPI
import com.solvidor.meetings.network.requests.EndSessionBody
import meetings.MeetingsHandler2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class CloseRoomForAllViewModel  : ViewModel() {

    // Delays the database checks after the room was ended on the server
    private var waitHandler: Handler? = null

    /**
     * Held weakly so the ViewModel does not keep the caller's context alive. shutDown skips
     * unregistering if the context is already gone.
     */
    private var contextReference: WeakReference<Context>? = null

    private var syncExecutor: ThreadPoolExecutor? = null

    private var meetingsHandler: MeetingsHandler2? = null

    /**
     * Before this is set, a room still found in the database just waits for a later read. After it
     * is set, that result ends the flow with false.
     */
    private var dbWaitTimedOut: Boolean = false

    private val roomClosedLiveData = MutableLiveData<Boolean>()

    fun getRoomClosedLiveData(): MutableLiveData<Boolean> {
        return roomClosedLiveData
    }

    private val meetingsUpdatedBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "CloseRoomForAllViewModel:onReceive")

            // A read that finds no room ends the flow with true, even before the final delayed
            // check.
            startGetMyVelveRexTask()
        }
    }

    /**
     * A rejection after shutdown is only logged; otherwise it throws, and
     * startGetMyVelveRexTask catches it.
     */
    private object ExecutorRejectionHandler : RejectedExecutionHandler {
        override fun rejectedExecution(runnable: Runnable?, executor: ThreadPoolExecutor) {
            LoggerProvider.getLogger().logWarning(
                    LogCategory.MEETINGS,
                    "CloseRoomForAllViewModel rejectedExecution isShutdown()=" + executor.isShutdown
            )
            // When the executor is already shut down, the handler returns without throwing, so
            // execute returns normally and the caller counts the task as started.
            if (!executor.isShutdown) {
                throw RejectedExecutionException("CloseRoomForAllViewModel executor")
            }
        }
    }

    private fun initThreadPoolExecutor() {
        LoggerProvider.getLogger().logDebugMessage(
                LogCategory.MEETINGS,
                "CloseRoomForAllViewModel:initThreadPoolExecutor() "
        )

        if (syncExecutor == null || syncExecutor!!.isShutdown) {
            // With no core threads, one thread at most and a one-slot queue, one read runs while
            // at most one waits. An idle thread ends after 3 seconds.
            syncExecutor = ThreadPoolExecutor(
                    0,  // corePoolSize;
                    1,  // maximumPoolSize; One thread available only
                    3L,  // keepAliveTime
                    TimeUnit.SECONDS,
                    ArrayBlockingQueue(1),  // workQueue
                    ExecutorRejectionHandler
            )

        }
    }

    private fun onMyRoomReceivedFromDb(myRoomMeeting: MeetingWithParticipants?){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "CloseRoomForAllViewModel:onMyRoomReceivedFromDB myRoomMeeting = $myRoomMeeting")

        if(myRoomMeeting == null){
            shutDown(true)
        }else if(dbWaitTimedOut){
            shutDown(false)
        }
    }

    private fun shutDown(roomClosed: Boolean){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "CloseRoomForAllViewModel:shutDown() roomClosed = $roomClosed")
        // postValue is used because this can run on the executor's worker thread.
        roomClosedLiveData.postValue(roomClosed)

        contextReference?.let{
            val context = it.get()
            if(context != null){
                LocalBroadcastManager.getInstance(context).unregisterReceiver(meetingsUpdatedBroadcastReceiver)
            }
        }

        contextReference = null

        syncExecutor?.shutdown()

        syncExecutor = null

        // Passing null removes every pending delayed step, so neither the sync request nor the
        // final check runs after the flow has ended.
        waitHandler?.removeCallbacksAndMessages(null)
    }


    /**
     * Returns false when there is no executor (before endForAll or after shutDown), when a read is
     * already waiting, or when execute threw.
     */
    private fun startGetMyVelveRexTask(): Boolean {
        var isGetMyVelveRexTaskStarted = false

        syncExecutor?.let {
            val tasksQueue = it.queue
            LoggerProvider.getLogger().logDebugMessage(
                LogCategory.MEETINGS,
                "CloseRoomForAllViewModel:startGetMyVelveRexTask() Queue: $tasksQueue"
            )
            // Keeps at most one read waiting behind the running one, so a burst of broadcasts
            // leads to a single pending read.
            if (tasksQueue.size < 1) {
                try {
                    it.execute( object : Runnable{
                        override fun run() {
                            Thread.currentThread().name = "CloseRoomForAllViewModel_sync_thread"

                            meetingsHandler?.let { handler ->
                                onMyRoomReceivedFromDb(handler.getMyRoomMeeting())
                            }
                        }
                    })
                    isGetMyVelveRexTaskStarted = true
                } catch (e: RejectedExecutionException) {
                    LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS,"CloseRoomForAllViewModel:startGetMyVelveRexTask() ", e)
                }
            }
        }
        return isGetMyVelveRexTaskStarted
    }


    private fun waitForDbRoomClosed(){

        waitHandler = Handler()

        waitHandler!!.postDelayed({
            LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "CloseRoomForAllViewModel:waitForDBRoomClosed time elapsed")
            
            meetingsHandler?.syncMeetings()

            // The final step: if its read cannot be queued, the flow ends at once with false.
            waitHandler!!.postDelayed({
                dbWaitTimedOut = true

                if(!startGetMyVelveRexTask()){
                    shutDown(false)
                }
            }, 3000)

        }, 9000)
    }

    fun endForAll(sessionId: String, context: Context, meetingsHandler: MeetingsHandler2) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "CloseRoomForAllViewModel:endForAll sessionId = $sessionId")

        this.meetingsHandler = meetingsHandler

        initThreadPoolExecutor()

        val service: RoomServiceAPI = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(RoomServiceAPI::class.java)
        service.endMeetingForAll("bearer " + InfrastructureManager.getInstance().accountData.accessToken, sessionId, EndSessionBody(InfrastructureManager.getInstance().accountData.externalId)).enqueue(object: Callback<Void?> {
            override fun onFailure(call: Call<Void?>, error: Throwable) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.MEETINGS, "CloseRoomForAllViewModel:endForAll failure error", error)
                // Network failures and non-success responses both end with false, without any
                // database check.
                shutDown(false)
            }

            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {

                if(!response.isSuccessful){
                    LoggerProvider.getLogger().logError(LogCategory.MEETINGS, "CloseRoomForAllViewModel:endForAll error ${ResponseErrorFormatter.formatError(response)}" )

                    shutDown(false)
                    return
                }

                LoggerProvider.getLogger().logDebugMessage(LogCategory.MEETINGS, "CloseRoomForAllViewModel:endForAll success" )

                waitForDbRoomClosed()
            }

        })

        contextReference = WeakReference(context)

        // Active from here until shutDown, so broadcasts arriving even before the response already
        // trigger reads.
        LocalBroadcastManager.getInstance(context).registerReceiver(meetingsUpdatedBroadcastReceiver, IntentFilter("MEETINGS_SYNC_ENDED_EVENT"))

    }
}
